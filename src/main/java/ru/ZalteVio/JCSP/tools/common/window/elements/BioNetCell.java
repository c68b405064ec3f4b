package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

import ru.ZalteVio.JCP.tools.JCPLogger;

/**
 * Element of zero nesting. This class representing small rectangle
 * on the drawing surface. Besides of drawing it provides some helpful functionality
 * in order to manage it.
 */
public final class BioNetCell implements IBioBuilder, IBioNetObject {
    public static final int CELL_WIDTH = 16;
    public static final int CELL_HEIGHT = 16;

    // Container of the cell's drawing regions.
    private Vector parts = new Vector();
    // The color of the cell.
    private int cellColor = Color.WHITE;
    // Cell's paint.
    private Paint paint = null;
    // Reference to parent object.
    private BioNetCellBlock parentBlock = null;

    // Indexes of the cell.
    private int cellIndexX = -1;
    private int cellIndexY = -1;

    /**
     * Constructor.
     */
    BioNetCell(final BioNetCellBlock parent, final int idxX, final int idxY) {
        this.parentBlock = parent;
        this.cellIndexX = idxX;
        this.cellIndexY = idxY;
        this.paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(final Canvas canvas) {
        for(final Object part : this.parts) {
            final Rect partRect = (Rect) part;
            // Draw a cell.
            paint.setColor(this.cellColor);
            canvas.drawRect(partRect, paint);

            if (this.parentBlock.isBioAnalysisEnabled() == true) {
                // Draw the border around of the cell.
                paint.setColor(Color.MAGENTA);
                // Top.
                canvas.drawLine(partRect.left, partRect.top, partRect.right, partRect.top, paint);
                // Bottom.
                canvas.drawLine(partRect.left, partRect.bottom, partRect.right, partRect.bottom, paint);
                // Left.
                canvas.drawLine(partRect.left, partRect.top, partRect.left, partRect.bottom, paint);
                // Right.
                canvas.drawLine(partRect.right, partRect.top, partRect.right, partRect.bottom, paint);
            }
        }
    }

    @Override
    public boolean hit(final Point touchPoint) {
        boolean result = false;
        JCPLogger.subTrace("Hit to any part of the cell.");
        for(final Object part : this.parts) {
            final Rect partRect = (Rect) part;
            // The hit is inside of the rectangle, but exclude the last point.
            // Otherwise the mentioned point will belong to two objects this and the next one etc.
            if (touchPoint.x >= partRect.left && touchPoint.x < partRect.right &&
                touchPoint.y >= partRect.top && touchPoint.y < partRect.bottom) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void rebuild() {
        JCPLogger.subTrace("Rebuild a cell.");
        // Parts are cleared first, since rebuild runs again when the padding or region changes and
        // old rectangles would otherwise stay hittable.
        this.parts.clear();
        // Padding, when the last cells in the last column or the last row do not aligned with the screen edge.
        final int paddingToRight = this.parentBlock.getParentBioNet().getDynamicPaddingX();
        final int paddingToBottom = this.parentBlock.getParentBioNet().getDynamicPaddingY();
        // Take into account offsets of the system areas.
        final int netAreaLeftX = this.parentBlock.getParentBioNet().getDrawingRegion().left;
        final int netAreaTopY = this.parentBlock.getParentBioNet().getDrawingRegion().top;
        // With padding 5, region left 0 and index 3, the cell starts at 3*16+5 = 53; the padding
        // shifts the whole grid so the leftover space sits before the first column.
        final int cellLeftX = (cellIndexX * CELL_WIDTH) + paddingToRight + netAreaLeftX;
        final int cellTopY = (cellIndexY * CELL_HEIGHT) + paddingToBottom + netAreaTopY;

        // Check if the cell lies inside or outside of the right or bottom of the device's display.
        boolean horizontalBorder = false;
        boolean verticalBorder = false;
        int rightSideX = cellLeftX + CELL_WIDTH;
        int bottomSideY = cellTopY + CELL_HEIGHT;
        if (rightSideX > this.parentBlock.getParentBioNet().getDrawingRegion().right) {
            horizontalBorder = true;
        }
        if (bottomSideY > this.parentBlock.getParentBioNet().getDrawingRegion().bottom) {
            verticalBorder = true;
        }

        // A truncated cell is shortened by the padding.
        rightSideX = (horizontalBorder == true) ? (rightSideX - paddingToRight) : rightSideX;
        bottomSideY = (verticalBorder == true) ? (bottomSideY - paddingToBottom) : bottomSideY;

        // Rectangle for a cell.
        // It can be truncated by the device's borders.
        final Rect rect = new Rect(cellLeftX, cellTopY, rightSideX, bottomSideY);
        this.parts.add(rect);

        if (horizontalBorder == true) {
            JCPLogger.subTrace("Cell is beyond of the right side.");
            // In order to deal with truncated by display's border cell we need to create
            // special regions which indicate the state of the cell.
            final Rect rectBorderHoriz = new Rect(netAreaLeftX, cellTopY, netAreaLeftX + paddingToRight, bottomSideY);
            this.parts.add(rectBorderHoriz);
        }
        if (verticalBorder == true) {
            JCPLogger.subTrace("Cell is beyond of the bottom side.");
            // In order to deal with truncated by display's border cell we need to create
            // special regions which indicate the state of the cell.
            final Rect rectBorderVert = new Rect(cellLeftX, netAreaTopY, rightSideX, netAreaTopY + paddingToBottom);
            this.parts.add(rectBorderVert);
        }
        if (horizontalBorder == true && verticalBorder == true) {
            JCPLogger.subTrace("Cell is beyond of the left and bottom side.");
            // In order to deal with truncated by display's border cell we need to create
            // special regions which indicate the state of the cell.
            final Rect rectBorderVert = new Rect(netAreaLeftX, netAreaTopY, netAreaLeftX + paddingToRight, netAreaTopY + paddingToBottom);
            this.parts.add(rectBorderVert);
        }
    }

    /**
     * The new colour shows only at the next draw; rebuild is not needed.
     */
    public void setColor(final int color) {
        this.cellColor = color;
    }

}
