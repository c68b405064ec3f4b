/*
 * Shows a dialog that gathers touch input on a BioRndView field, with a horizontal progress bar
 * and a Cancel button beneath it. The constructor only passes the theme and message up to
 * CSPDialog and keeps the progress maximum. The layout is built later, in onCreate(Bundle), which
 * Android runs when the dialog is first shown. fill() drives the dialog without a user by finding
 * the field through its id 10 and sending a fixed message number to its handler. The native
 * onTouchEvent takes a point and a timestamp and returns a long.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.tools.common.window.elements.BioRndView;

/**
 * CSP Bio dialog window
 */
public final class CSPBio extends CSPDialog {

    /**
     * Upper bound for the progress bar, copied into it in onCreate.
     */
    private int maxProgress = 0;

    /**
     * Bio dialog constructor
     */
    public CSPBio(int iMaxProgress, String message){
        super(android.R.style.Theme_Black_NoTitleBar,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                message,
                iMaxProgress,
                true);
        // Set only after super returns, which is safe because onCreate(Bundle) reads it at show
        // time, not during construction.
        maxProgress = iMaxProgress;
    }

    public static native long onTouchEvent(int x, int y, long Timestamp);

    @Override
    public void fill() {
        // Fill coordinates
        JCPLogger.trace("fill() DIALOG_BIO : prepare coordinates.");
        // Returns null until onCreate has set the content view, because id 10 is assigned there,
        // so fill() does nothing before the dialog is shown.
        TextView w = (TextView) findViewById(10);
        if(w != null)
        {
            // All must do is to call by sending message with predifined number 43981.
            JCPLogger.trace("fill() DIALOG_BIO : send simulated touch event.");
            ((IBioHandler)w).getBioHandler().sendEmptyMessage(43981);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JCPLogger.subTrace("Bio message: ", userMessage);
        // Runs the AlertDialog setup first, so the setContentView call at the end replaces the
        // layout it installs.
        super.onCreate(savedInstanceState);
        final LinearLayout l2progress = new LinearLayout(getContext());
        final ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // -1 is MATCH_PARENT in both directions.
        progress.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        progress.setPadding(0, 5, 0, 5);
        progress.setMax(maxProgress);
        progress.setProgress(0);
        // Random field for get and process touch events
        BioRndView BioRnd = new BioRndView(getContext(), mainLayout, this);
        // Subscribe to layout events
        ViewTreeObserver vto = BioRnd.getViewTreeObserver();
        // The listener gets this dialog and the field, so it can react once the layout has been
        // measured.
        vto.addOnGlobalLayoutListener(new BioLayoutListener(this, BioRnd));
        // Full width, starting at zero height.
        BioRnd.setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
        // Gives the field the bar it advances as input arrives.
        BioRnd.setProgressBar(progress);
        BioRnd.setTypeface(null, Typeface.BOLD);
        BioRnd.setId(10);
        BioRnd.setGravity(Gravity.CENTER);
        BioRnd.setText(dialogResource.getString("BioRnd"));
        l2progress.addView(BioRnd);

        final LinearLayout l3progress = new LinearLayout(getContext());
        // Bar row is full width and 30 pixels tall.
        l3progress.setLayoutParams(new ViewGroup.LayoutParams(-1, 30));
        l3progress.addView(progress);
        // Set 130 height for buttons
        buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, 130));
        final Button btnCancel = new Button(getContext());
        btnCancel.setText(dialogResource.getString("Cancel"));
        btnCancel.setTextSize(12);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(new BioCancelClickListener(this));
        buttonLayout.addView(btnCancel);

        // Appended after the title that CSPDialog.init already placed first in mainLayout, so the
        // order is title, field, bar, buttons.
        mainLayout.addView(l2progress);
        mainLayout.addView(l3progress);
        mainLayout.addView(buttonLayout);
        setContentView(mainLayout);
        JCPLogger.subTrace("onCreate() end.");
    }
}
