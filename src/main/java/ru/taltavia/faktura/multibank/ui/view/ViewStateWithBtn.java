/*
 * Extends ViewState so that one action button follows the state being shown. Each state-change
 * override calls the parent first and then updateBtn, so the button is visible only while content
 * is shown and the screen has not hidden it. The screen's own choice, set with setBtnShow and
 * setBtnHide, is kept in btnVisible. The button is looked up by id in the container, and if no
 * such view exists, every button method does nothing.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A ViewState with the screen's action button (e.g. "Save"), which it shows only with the content.
 */
public class ViewStateWithBtn extends ViewState {
    private final View btn;
    /**
     * The screen's own wish to show the button; updateBtn combines it with whether content is on
     * screen.
     */
    private boolean btnVisible = true;

    public interface Host {
        void onBtnClick();
    }

    public ViewStateWithBtn(View container, Bundle savedInstanceState, boolean showProgress, int btnId, Host host) {
        this(container, savedInstanceState, showProgress, btnId, host, 0);
    }

    public ViewStateWithBtn(View container, Bundle savedInstanceState, boolean showProgress, int btnId, Host host,
                            int emptyImageRes) {
        super(container, savedInstanceState, showProgress, emptyImageRes);
        btn = container.findViewById(btnId);
        // With no view for btnId, btn stays null and no listener is set; at start the button shows
        // only when showProgress is false.
        if (btn != null) {
            btn.setOnClickListener(v -> host.onBtnClick());
            updateBtn(!showProgress);
        }
    }

    public View getBtn() {
        return btn;
    }

    private void updateBtn(boolean contentShown) {
        // Both flags must hold: for example, with btnVisible true while progress is showing,
        // contentShown is false and the button is GONE.
        if (btn != null) btn.setVisibility(btnVisible && contentShown ? View.VISIBLE : View.GONE);
    }

    public void setBtnShow() {
        btnVisible = true;
        // Passes true, so the button appears right away even if progress or the empty state is on
        // screen.
        updateBtn(true);
    }

    public void setBtnHide() {
        btnVisible = false;
        updateBtn(false);
    }

    public void setBtnText(int resId) {
        // Text is set only when the view is a TextView, which includes Button; any other view is
        // left as it is.
        if (btn instanceof TextView) ((TextView) btn).setText(resId);
    }

    public void setBtnText(String text) {
        if (btn instanceof TextView) ((TextView) btn).setText(text);
    }

    @Override
    public void setContentShow() {
        super.setContentShow();
        updateBtn(true);
    }

    @Override
    public void setContentShowImmediately() {
        super.setContentShowImmediately();
        updateBtn(true);
    }

    @Override
    public void contentHide() {
        super.contentHide();
        updateBtn(false);
    }

    @Override
    public void setEmptyShow(String text) {
        super.setEmptyShow(text);
        updateBtn(false);
    }

    @Override
    public void setProgressShowImmediately() {
        super.setProgressShowImmediately();
        updateBtn(false);
    }
}
