package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

import ru.ZalteVio.JCP.tools.JCPLogger;

/**
 * The frame is four 36-pixel strips along the edges of the content rectangle, measured from origin
 * 0,0 rather than from the rect's left and top.
 */
public final class BioFrame implements IBioNetObject, IBioObject {
    public static final int BORDER_THICKNESS_WIDTH = 36;
    public static final int BORDER_THICKNESS_HEIGHT = 36;
    // Container of rectangles which represents a border around bio-content (bio-net).
    private Vector rectangles = new Vector();
    /**
     * Container of pair of points.
     * Each pair represents line.
     */
    private Vector lines = new Vector();

    // The border paint.
    private Paint paint = null;

    // Instance of a parent view.
    private IBioAnalysable parentView = null;

    /**
     * Constructor.
     * @param view specify parent view.
     * @param bioContentRect rectangle of bio-content, bio-net rectangle.
     */
    BioFrame(final IBioAnalysable view, final Rect bioContentRect) {
        parentView = view;
        JCPLogger.subTrace("Prepare rectangles and lines.");
        // Create frame: top, bottom, left, right.
        final Rect rectTop = new Rect(0, 0, bioContentRect.right, BioFrame.BORDER_THICKNESS_HEIGHT);
        // The bottom strip is measured up from the content bottom, so it ends exactly at
        // bioContentRect.bottom; a content rect shorter than 72 pixels makes the strips overlap.
        final Rect rectBottom = new Rect(0, bioContentRect.bottom - BioFrame.BORDER_THICKNESS_HEIGHT, bioContentRect.right, bioContentRect.bottom);
        final Rect rectLeft = new Rect(0, 0, BioFrame.BORDER_THICKNESS_WIDTH, bioContentRect.bottom);
        final Rect rectRight = new Rect(bioContentRect.right - BioFrame.BORDER_THICKNESS_WIDTH, 0, bioContentRect.right, bioContentRect.bottom);
        this.rectangles.add(rectTop);
        this.rectangles.add(rectBottom);
        this.rectangles.add(rectLeft);
        this.rectangles.add(rectRight);

        // Prepare lines in order to draw a border around bio-net.
        // Top, bottom, left, right.
        this.lines.add(new PointPair(new Point(rectLeft.right, rectTop.bottom), new Point(rectRight.left, rectTop.bottom)));
        this.lines.add(new PointPair(new Point(rectLeft.right, rectBottom.top), new Point(rectRight.left, rectBottom.top)));
        this.lines.add(new PointPair(new Point(rectLeft.right, rectTop.bottom), new Point(rectLeft.right, rectBottom.top)));
        this.lines.add(new PointPair(new Point(rectRight.left, rectTop.bottom), new Point(rectRight.left, rectBottom.top)));
        this.paint = new Paint();
        paint.setStrokeWidth(2.0f);
    }

    @Override
    public void draw(final Canvas canvas) {
        // When analysis is off nothing is drawn, yet hit() still reports touches on the strips.
        if (this.parentView.isBioAnalysisEnabled() == true) {
            this.paint.setColor(Color.BLACK);
            // Draw the regions of the borders.
            for(final Object rect : rectangles) {
                final Rect itemRect = (Rect) rect;
                canvas.drawRect(itemRect.left, itemRect.top, itemRect.right, itemRect.bottom, this.paint);
            }

            // Emphasize the borders.
            this.paint.setColor(Color.DKGRAY);
            for(final Object item : this.lines) {
                final PointPair points = (PointPair) item;
                canvas.drawLine(points.getFirst().x, points.getFirst().y, points.getSecond().x, points.getSecond().y, paint);
            }
        }
    }

    @Override
    public boolean hit(final Point touchPoint) {
        boolean result = false;
        JCPLogger.subTrace("Hit frame.");
        // Check hit to the frame.
        for(final Object rect : this.rectangles) {
            final Rect rectItem = (Rect) rect;
            // Right and bottom edges are excluded, so a point on a shared edge belongs to only one
            // rectangle.
            if (touchPoint.x >= rectItem.left && touchPoint.x < rectItem.right &&
                    touchPoint.y >= rectItem.top && touchPoint.y < rectItem.bottom) {
                result = true;
                break;
            }
        }
        return result;
    }

}
