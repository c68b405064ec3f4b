/*
 * Touch sensor field in the CSP dialog. Each touch inside a grid cell darkens that cell and sends
 * the coordinates and event time to CSPBio, which returns the number of events collected so far.
 * The progress bar shows that count, and when it reaches the bar's maximum the dialog ends with
 * DIALOG_OK. onSizeChanged must run before touches count, since it creates the frame, drawing
 * region and cells. fill replays one touch per cell for the simulator.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.tools.common.window.CSPBio;
import ru.ZalteVio.JCSP.tools.common.window.IBioHandler;
import ru.ZalteVio.JCSP.tools.common.window.id.IDialogId;

/**
 * Поле биодатчика: пользователь касается клеток сетки, каждое касание (координаты и время)
 * уходит в CSP как энтропия. Когда собрано нужное число событий, окно закрывается.
 */
public final class BioRndView extends TextView implements IBioHandler, IBioAnalysable {

    private final CSPBio bio;
    private final BioNetCellBlock block;
    private BioFrame frame;
    private ProgressBar progressBar;
    /**
     * Created once per view and returned by getBioHandler.
     */
    private final Handler handler = new FillHandler(this);
    /**
     * Size minus the frame borders on each side; set in onSizeChanged and read by the cell block.
     */
    private final Rect drawingRegion = new Rect();
    private int paddingX;
    private int paddingY;
    private boolean analysis = false;

    public BioRndView(Context context, LinearLayout layout, CSPBio bio) {
        super(context);
        this.bio = bio;
        this.block = new BioNetCellBlock(this);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public Handler getBioHandler() {
        return handler;
    }

    public boolean isBioAnalysisEnabled() {
        return analysis;
    }

    public void setBioAnalysisEnabled(boolean enabled) {
        analysis = enabled;
        invalidate();
    }

    /** Высота панелей окна под полем (индикатор и кнопки). */
    public int getValidHeightOffset() {
        return IDialogId.DIALOG_BIO_PROGRESS_BAR_PANEL_HEIGHT + IDialogId.DIALOG_BIO_BUTTON_PANEL_HEIGHT;
    }

    Rect getDrawingRegion() {
        return drawingRegion;
    }

    int getDynamicPaddingX() {
        return paddingX;
    }

    int getDynamicPaddingY() {
        return paddingY;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect content = new Rect(0, 0, w, h);
        frame = new BioFrame(this, content);
        drawingRegion.set(BioFrame.BORDER_THICKNESS_WIDTH, BioFrame.BORDER_THICKNESS_HEIGHT,
            w - BioFrame.BORDER_THICKNESS_WIDTH, h - BioFrame.BORDER_THICKNESS_HEIGHT);
        // Half the leftover width that does not fit whole cells; with the 250 and 40 example, 250
        // % 40 = 10, so paddingX is 5.
        paddingX = Math.max(0, drawingRegion.width() % BioNetCell.CELL_WIDTH) / 2;
        paddingY = Math.max(0, drawingRegion.height() % BioNetCell.CELL_HEIGHT) / 2;
        // Must follow the region and padding updates, because the cells are built from them.
        block.rebuild();
    }

    protected void onDraw(Canvas canvas) {
        block.draw(canvas);
        if (frame != null)
            frame.draw(canvas);
        // The grid is drawn first and the frame over it, with the TextView's own content last.
        super.onDraw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Press and drag both count, so each move event sends another touch to CSP.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            touch((int) event.getX(), (int) event.getY(), event.getEventTime());
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Передать касание в CSP и отметить клетку. */
    private void touch(int x, int y, long time) {
        Point p = new Point(x, y);
        // Touches on the frame and touches outside every cell send nothing to CSP.
        if (frame != null && frame.hit(p))
            return;
        BioNetCell cell = block.cellAt(p);
        if (cell == null)
            return;
        cell.setColor(Color.DKGRAY);
        // The returned count is the running total from CSP, not the number of touches this view
        // has seen.
        long events = CSPBio.onTouchEvent(x, y, time);
        JCPLogger.subTrace("Bio events: " + events);
        if (progressBar != null) {
            progressBar.setProgress((int) Math.min(events, progressBar.getMax()));
            // Once the total reaches the maximum the dialog is closed, and the view is no longer
            // invalidated.
            if (events >= progressBar.getMax()) {
                bio.endDialog(IDialogId.DIALOG_OK);
                return;
            }
        }
        invalidate();
    }

    /** Касания по всем клеткам по очереди (действие симулятора). */
    public void fill() {
        List<BioNetCell> cells = block.getCells();
        long time = System.currentTimeMillis();
        // The bar's maximum limits the loop, so fill stops once enough events should have been
        // sent; with no bar it touches each cell once.
        int max = progressBar != null ? progressBar.getMax() : cells.size();
        for (int i = 0; i < cells.size() && i < max; i++) {
            // Uses the same column count as BioNetCellBlock.rebuild, so index i maps to the cell
            // the block created at that position.
            int col = i % Math.max(1, drawingRegion.width() / BioNetCell.CELL_WIDTH);
            int row = i / Math.max(1, drawingRegion.width() / BioNetCell.CELL_WIDTH);
            // Targets one pixel inside the cell's top-left corner after the padding, and each
            // touch gets a time one millisecond later than the previous one.
            touch(drawingRegion.left + paddingX + col * BioNetCell.CELL_WIDTH + 1,
                drawingRegion.top + paddingY + row * BioNetCell.CELL_HEIGHT + 1, time + i);
        }
    }

}
