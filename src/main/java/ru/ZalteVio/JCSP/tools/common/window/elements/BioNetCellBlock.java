/*
 * Grid of BioNetCell objects covering the drawing region of its BioRndView. rebuild discards and
 * recreates the cells whenever the view's size changes, and draw, cellAt and hit go through the
 * cells in row-major order. The block and its cells reach the view's region, padding and analysis
 * flag through the parent reference.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Сетка клеток поля биодатчика.
 */
public final class BioNetCellBlock implements IBioNetObject {

    private final BioRndView parent;
    private final List<BioNetCell> cells = new ArrayList<BioNetCell>();

    BioNetCellBlock(BioRndView parent) {
        this.parent = parent;
    }

    BioRndView getParentBioNet() {
        return parent;
    }

    boolean isBioAnalysisEnabled() {
        return parent.isBioAnalysisEnabled();
    }

    /** Построить клетки для области рисования поля. */
    void rebuild() {
        cells.clear();
        Rect region = parent.getDrawingRegion();
        // Whole cells only, with at least one in each direction; for example, if the region is 250
        // wide and a cell is 40 wide, there are 6 columns and the remaining 10 pixels are split as
        // padding by the view.
        int columns = Math.max(1, region.width() / BioNetCell.CELL_WIDTH);
        int rows = Math.max(1, region.height() / BioNetCell.CELL_HEIGHT);
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < columns; x++) {
                BioNetCell cell = new BioNetCell(this, x, y);
                cell.rebuild();
                cells.add(cell);
            }
    }

    List<BioNetCell> getCells() {
        return cells;
    }

    public void draw(Canvas canvas) {
        for (BioNetCell cell : cells)
            cell.draw(canvas);
    }

    /** Клетка под точкой касания, или null. */
    BioNetCell cellAt(Point p) {
        // Returns the first cell whose hit test accepts the point, in row-major order.
        for (BioNetCell cell : cells)
            if (cell.hit(p))
                return cell;
        return null;
    }

    public boolean hit(Point touchPoint) {
        return cellAt(touchPoint) != null;
    }
}
