/*
 * Keeps the screen's current state (content, progress or empty/error) in the state field and shows
 * the views that belong to it; views missing from the layout are null, and every helper skips
 * them. The set*Show methods change state and visibility together, while the plain show/hide
 * helpers and the progress overlay calls only touch visibility. saveState writes the state and the
 * empty text to a Bundle, and the constructor reads them back before falling back to showProgress,
 * so a recreated screen returns to the same state.
 */
package ru.taltavia.faktura.multibank.ui.view;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * Switches a screen between its states: content, progress, empty (image and text) and error with a
 * repeat button. The views are found by id in the container (content, progress, empty, empty_text,
 * empty_img, empty_button); a state whose view the layout lacks only hides the others.
 */
public class ViewState implements ViewStateInterface {
    private static final String STATE_KEY = "view_state_state";
    private static final String EMPTY_TEXT_KEY = "view_state_empty_text";
    private static final int STATE_CONTENT = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_EMPTY = 2;

    public static final Animation fadeIn = new AlphaAnimation(0f, 1f);
    public static final Animation fadeOut = new AlphaAnimation(1f, 0f);

    static {
        fadeIn.setDuration(200);
        fadeOut.setDuration(200);
    }

    protected final View container;
    protected View content;
    protected View progress;
    protected View empty;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected View repeatBtn;
    /**
     * Starts as progress; setProgressRemove relies on this value to tell whether the progress
     * replaced the content.
     */
    private int state = STATE_PROGRESS;
    private boolean inverse;

    public ViewState(View container, Bundle savedInstanceState, boolean showProgress) {
        this(R.id.content, R.id.progress, R.id.empty, R.id.empty_text, container, savedInstanceState,
                showProgress, 0);
    }

    public ViewState(View container, Bundle savedInstanceState, boolean showProgress, int emptyImageRes) {
        this(R.id.content, R.id.progress, R.id.empty, R.id.empty_text, container, savedInstanceState,
                showProgress, emptyImageRes);
    }

    public ViewState(int contentId, int progressId, int emptyId, int emptyTextId, View container,
                     Bundle savedInstanceState, boolean showProgress, int emptyImageRes) {
        this.container = container;
        content = container.findViewById(contentId);
        progress = container.findViewById(progressId);
        empty = container.findViewById(emptyId);
        emptyText = container.findViewById(emptyTextId);
        emptyImage = container.findViewById(R.id.empty_img);
        repeatBtn = container.findViewById(R.id.empty_button);
        // Done before the state is applied, so an initial or restored empty state already has its
        // image.
        if (emptyImageRes != 0) setEmptyImage(emptyImageRes);

        // A saved state wins over showProgress, and an unknown saved value falls back to progress.
        // An error comes back as a plain empty state with its text, since setErrorShow saves
        // STATE_EMPTY.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            int saved = savedInstanceState.getInt(STATE_KEY);
            if (saved == STATE_EMPTY) {
                setEmptyShowImmediately(savedInstanceState.getString(EMPTY_TEXT_KEY));
            } else if (saved == STATE_CONTENT) {
                setContentShowImmediately();
            } else {
                setProgressShowImmediately();
            }
        } else if (showProgress) {
            setProgressShowImmediately();
        } else {
            setContentShowImmediately();
        }
    }

    /**
     * A state for a list inside a scroll: the progress and empty views are the list's siblings; the
     * list itself stays shown, as its header (e.g. a statement's period) is one of its rows.
     */
    public static ViewState getViewStateForNestedRecycler(RecyclerView recyclerView, Bundle savedInstanceState,
                                                         int emptyImageRes) {
        // View.NO_ID as the content id makes findViewById return null, so content is null: every
        // content step is skipped, getContent falls back to the parent, and showError always takes
        // the full error path.
        View parent = (View) recyclerView.getParent();
        return new ViewState(View.NO_ID, R.id.progress, R.id.empty, R.id.empty_text, parent,
                savedInstanceState, true, emptyImageRes);
    }

    public View getContainer() {
        return container;
    }

    public View getContent() {
        return content != null ? content : container;
    }

    public View getEmptyView() {
        return empty;
    }

    public TextView getEmptyTextView() {
        return emptyText;
    }

    @Override
    public View getRepeatBtn() {
        return repeatBtn;
    }

    public SwipeRefreshLayout settingSwipeRefreshLayout(int id, Bundle savedInstanceState,
                                                        SwipeRefreshLayout.OnRefreshListener listener) {
        return UiUtils.settingSwipeRefreshLayout(container, id, listener);
    }

    private static void show(View v, boolean show) {
        if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets visibility only when it differs from the target, comparing against VISIBLE: an
     * INVISIBLE view stays INVISIBLE when asked to hide and becomes VISIBLE when asked to show.
     */
    private static void fade(View v, boolean show) {
        if (v == null) return;
        boolean visible = v.getVisibility() == View.VISIBLE;
        if (visible == show) return;
        v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setContentShow() {
        // Progress and empty are hidden before the content appears, so two states never show
        // together.
        state = STATE_CONTENT;
        fade(progress, false);
        fade(empty, false);
        fade(content, true);
    }

    public void setContentShowImmediately() {
        state = STATE_CONTENT;
        show(progress, false);
        show(empty, false);
        show(content, true);
    }

    public void setProgressShow() {
        state = STATE_PROGRESS;
        fade(empty, false);
        fade(content, false);
        fade(progress, true);
    }

    public void setProgressShowImmediately() {
        state = STATE_PROGRESS;
        show(empty, false);
        // The content stays visible only when the layout has no progress view, so the screen is
        // not left blank; e.g. a list with no spinner keeps showing its rows.
        show(content, progress == null);
        show(progress, true);
    }

    /**
     * Progress over the content: the content stays as it is.
     */
    @Override
    public void setProgressAdd() {
        // Leaves state as it is, so a later setProgressRemove swaps to the content only when the
        // progress was a full state.
        show(progress, true);
    }

    @Override
    public void setProgressRemove() {
        show(progress, false);
        // a progress that stood in the content's place gives it back
        if (state == STATE_PROGRESS) setContentShow();
    }

    public void setProgressAddImmediately() {
        show(progress, true);
    }

    public void progressShow() {
        show(progress, true);
    }

    @Override
    public void progressHide() {
        // Unlike setProgressRemove, this never changes state or reveals the content.
        show(progress, false);
    }

    public void contentShow() {
        show(content, true);
    }

    public void contentHide() {
        show(content, false);
    }

    public void emptyShow() {
        show(empty, true);
    }

    public void emptyHide() {
        show(empty, false);
    }

    /**
     * Hides the views only; state keeps its last value, which saveState will still write.
     */
    public void hideAll() {
        show(progress, false);
        show(empty, false);
        show(content, false);
    }

    public void hideRepeatButton() {
        show(repeatBtn, false);
    }

    public void setEmptyImage(int resId) {
        if (emptyImage != null) {
            emptyImage.setImageResource(resId);
            // Forces the image visible even when the layout declared it gone.
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyShow(int resId) {
        setEmptyShow(container.getContext().getString(resId));
    }

    public void setEmptyShow(String text) {
        // The repeat button is not touched here; after setErrorShow it stays visible until
        // hideRepeatButton is called.
        state = STATE_EMPTY;
        if (emptyText != null) emptyText.setText(text);
        show(progress, false);
        show(content, false);
        show(empty, true);
        // A layout with only the text view and no empty container still shows the message this
        // way.
        if (empty == null && emptyText != null) emptyText.setVisibility(View.VISIBLE);
    }

    public void setEmptyShowImmediately(String text) {
        setEmptyShow(text);
    }

    /**
     * An error with the repeat button under it.
     */
    public void setErrorShow(String text) {
        setEmptyShow(text);
        show(repeatBtn, true);
    }

    public void setErrorShow(int resId) {
        setErrorShow(container.getContext().getString(resId));
    }

    public void showFpsLogo(boolean show) {
        // Looked up on each call; a layout without fps_logo makes this do nothing.
        View logo = container.findViewById(R.id.fps_logo);
        show(logo, show);
    }

    public void setProgressBarColor(int color) {
        // Only a ProgressBar can be tinted; other progress views keep their colour.
        if (progress instanceof android.widget.ProgressBar) {
            ((android.widget.ProgressBar) progress).setIndeterminateTintList(
                    android.content.res.ColorStateList.valueOf(color));
        }
    }

    public void inverseControls(boolean inverse) {
        // Subclasses read the flag through isInverse; here only the empty text switches between
        // white and black.
        this.inverse = inverse;
        if (emptyText != null) {
            emptyText.setTextColor(ContextCompat.getColor(container.getContext(),
                    inverse ? android.R.color.white : android.R.color.black));
        }
    }

    public void inverseForm(boolean inverse) {
        inverseControls(inverse);
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putInt(STATE_KEY, state);
        // The text is saved as a plain string, so its spans are lost on restore.
        if (emptyText != null && emptyText.getText() != null) {
            outState.putString(EMPTY_TEXT_KEY, emptyText.getText().toString());
        }
    }

    @Override
    public void showError(String error, FragmentActivity activity, boolean critical) {
        // Critical errors, or screens with no content view, replace the screen with the error and
        // the repeat button, using the server_error_code_1 text when the message is empty.
        // Otherwise the progress is hidden and a dialog shows the message over the content, with
        // state left unchanged.
        if (critical || content == null) {
            setErrorShow(TextUtils.isEmpty(error) ? container.getContext().getString(R.string.server_error_code_1) : error);
        } else {
            progressHide();
            if (activity != null && !activity.isFinishing()) {
                SimpleDialogFragment.createBuilder(activity).setMessage(error).show();
            }
        }
    }

    protected boolean isInverse() {
        return inverse;
    }

    protected ViewGroup getParentGroup() {
        // Null when the container is not a ViewGroup, so callers must check before adding views.
        return container instanceof ViewGroup ? (ViewGroup) container : null;
    }
}
