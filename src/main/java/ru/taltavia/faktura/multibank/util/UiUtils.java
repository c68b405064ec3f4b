/*
 * Static Android UI helpers shared across screens: cached color values, keyboard and toast
 * control, context unwrapping, building layouts in code, background and text styling, toolbar
 * offset handling, HTML text conversion, and filling info blocks inside scroll views. The color
 * constants are resolved once, when the class is initialized, through getColor(int), which reads
 * FakturaApp.getAppContext(), so that context must be available before the class is first used.
 * Toolbar handling runs from checkToolbarPadding into adjustToolbarPadding and getWindowTopMargin.
 * The applied state is kept on the BaseActivity through hasTopMargin and setHasTopMargin, so a
 * repeated call with the same state does nothing. The class holds no mutable state of its own.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.InfoBlock;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView;
import ru.taltavia.faktura.network.Constants;

public class UiUtils {

    /**
     * These values are computed once at class initialization and are final ints, so they do not
     * change if resources are later reloaded for another configuration; TRANSPARENT is also the
     * marker value that getBankLogo compares against.
     */
    public static final int ACCENT_COLOR = getColor(R.color.accent_color);
    public static final int ERROR_COLOR = getColor(R.color.app_red);
    public static final int PRIMARY_TEXT = getColor(R.color.primary_text);
    public static final int ACCENT_TEXT = getColor(R.color.accent_text);
    public static final int SECONDARY_TEXT = getColor(R.color.secondary_text);
    public static final int LIGHT_GRAY = getColor(R.color.light_gray);
    public static final int LIGHT_ACCENT_TEXT = getColor(R.color.schedule_fact_text);
    public static final int TOOLBAR_BG_COLOR = getColor(R.color.toolbar_bg);
    public static final int TOOLBAR_BG_DARK_COLOR = getColor(R.color.toolbar_bg_dark);
    public static final int DIVIDER_COLOR = getColor(R.color.divider_item);
    public static final int TRANSPARENT = getColor(android.R.color.transparent);
    public static final int TEMPLATE_OTHERS_COLOR = getColor(R.color.template_others);
    public static final int EMPTY_TEXT_COLOR = getColor(R.color.helper_text);
    public static final int WHITE_20 = getColor(R.color.white_A20_color_filter);
    public static final int PFM_BG_COLOR = getColor(R.color.pfm_bg);

    /**
     * Closing anchor tag that isHaveLinkInString searches for.
     */
    private static final String LINK_TEMPLATE = "</a>";

    /**
     * Hides the soft keyboard using the window token of whichever view has focus; it does nothing
     * when the activity is null or no view is focused, because there is then no token to pass.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inm != null) {
                    inm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Variant for when the view is already known, for example after focus has moved elsewhere;
     * only the view's window token is used.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            InputMethodManager inm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inm != null) {
                inm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Focus is requested before showSoftInput because the input method attaches to the focused
     * view; SHOW_IMPLICIT lets the system decline to show the keyboard.
     */
    public static void showKeyboard(Activity activity, TextView view) {
        if (activity != null && view != null) {
            InputMethodManager inm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inm != null) {
                view.requestFocus();
                inm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(FakturaApp.getAppContext(), colorId);
    }

    /**
     * Parses a hex RGB string and forces full opacity by OR-ing 0xff000000, so "1a2b3c" becomes
     * 0xff1a2b3c. A shorter string keeps its numeric value, so "fff" gives 0xff000fff. Any alpha
     * in the first two of eight digits is overwritten. A leading '#' or an eight-digit value of
     * "80000000" or more makes parseInt throw; the exception is recorded and defaultColor is
     * returned, as it is for null or empty input.
     */
    public static int getColor(String colorString, int defaultColor) {
        if (TextUtils.isEmpty(colorString)) {
            return defaultColor;
        } else {
            int color;
            try {
                color = Integer.parseInt(colorString, 16);
            } catch (NumberFormatException e) {
                FakturaApp.crashlytics.recordException(e);
                return defaultColor;
            }
            return color | 0xff000000;
        }
    }

    /**
     * Finds the layout under rootView, applies the four-color spinner scheme and attaches the
     * listener. When the id is not found it returns null without error, so callers must check the
     * result.
     */
    public static SwipeRefreshLayout settingSwipeRefreshLayout(View rootView, int id, SwipeRefreshLayout.OnRefreshListener listener) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(id);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.hce_color_0, R.color.hce_color_1,
                    R.color.hce_color_2, R.color.holo_red_dark);

            swipeRefreshLayout.setOnRefreshListener(listener);
        }

        return swipeRefreshLayout;
    }

    /**
     * Resolves a drawable name to its resource id at runtime, in the package given in the call;
     * returns 0 for an empty name and, as getIdentifier does, for a name that is not found.
     */
    public static int getImage(String imageName) {
        if (!TextUtils.isEmpty(imageName)) {
            return FakturaApp.getAppContext().getResources().getIdentifier(imageName, "drawable", "ru.taltavia.faktura.avtogradbank");
        }

        return 0;
    }

    /**
     * Turns a file name into resource-name form, so "Card-Logo.png" becomes "card_logo". Returns
     * null when the first byte is an ASCII digit, since resource names cannot start with one. Null
     * or empty input is returned unchanged.
     */
    public static String formatResourceName(String imageName) {
        if (!TextUtils.isEmpty(imageName)) {
            byte[] b = imageName.getBytes(Constants.UTF_8);

            if (Character.isDigit(b[0])) {
                return null;
            }

            imageName = imageName.replace(".png", "").replaceAll("-", "_").toLowerCase();
        }

        return imageName;
    }

    /**
     * Shows a long toast centered vertically; it is silently skipped when context is null.
     */
    public static void showCenterToast(Context context, int resId) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    public static void showCenterToast(Context context, String message) {
        if (context != null) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Peels off nested ContextWrapper layers, such as a ContextThemeWrapper around an activity,
     * until it reaches an Activity. Returns null when the chain ends at a context that is not a
     * wrapper, or when context is null.
     */
    public static Activity getActivity(Context context) {
        Context tempContext = context;

        while (tempContext instanceof ContextWrapper) {
            if (tempContext instanceof Activity) {
                return (Activity)tempContext;
            }

            tempContext = ((ContextWrapper)tempContext).getBaseContext();
        }

        return null;
    }

    /**
     * Creates a detached container that fills its parent's width and wraps its height; its params
     * assume a LinearLayout parent.
     */
    public static LinearLayout getVerticalLL(Context context) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        return container;
    }

    /**
     * Sizing is the same as getVerticalLL; margin is in pixels and is applied as the top margin
     * only.
     */
    public static LinearLayout getHorizontalLL(Context context, int margin) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin;

        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);

        return container;
    }

    /**
     * height is in pixels; the width fills the parent.
     */
    public static View getSpace(Context context, int height) {
        Space space = new Space(context);
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return space;
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own padding, so the
     * four values are saved first and restored afterwards.
     */
    public static void setBackgroundResource(View view, int backgroundResource) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackgroundResource(backgroundResource);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Drawable variant that preserves padding in the same way.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackground(drawable);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Below API 23 only the deprecated overload that takes a Context exists; from API 23 on, the
     * single-argument form is used.
     */
    public static void setStyleCompat(TextView view, int styleId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setTextAppearance(view.getContext(), styleId);
        } else {
            view.setTextAppearance(styleId);
        }
    }

    /**
     * The computed flag is true, so space is reserved below the toolbar, unless the fragment
     * implements FullScreen and its isFullScreen() returns true. A null fragment or activity
     * leaves the layout untouched.
     */
    public static void checkToolbarPadding(BaseActivity activity, Fragment fragment) {
        if (fragment != null && activity != null) {
            boolean fullScreen = !(fragment instanceof FullScreen && ((FullScreen)fragment).isFullScreen());
            adjustToolbarPadding(activity, fullScreen);
        }
    }

    /**
     * Returns early when the activity already has the requested state. With padding, content_frame
     * gets a top margin equal to the toolbar area and the toolbar gets an opaque color. Without
     * it, the margin is 0 and the toolbar is transparent so content shows behind it. The new state
     * is stored last so that the next call can compare against it.
     */
    private static void adjustToolbarPadding(BaseActivity activity, boolean padding) {
        if (activity == null || activity.hasTopMargin() == padding) {
            return;
        }

        int topMargin;
        int colorId;

        if (padding) {
            topMargin = getWindowTopMargin(activity);

            // The dark toolbar color is used only for a MainActivity whose loggedAndLiteMode()
            // returns true.
            colorId = activity instanceof MainActivity && ((MainActivity) activity).loggedAndLiteMode()
                    ? R.color.toolbar_bg_dark
                    : R.color.toolbar_bg;
        } else {
            topMargin = 0;
            colorId = android.R.color.transparent;
        }

        View contentFrame = activity.findViewById(R.id.content_frame);

        // When the layout has no content_frame the margin is skipped, but the toolbar color and
        // the stored state are still updated; the cast assumes the frame's params support margins.
        if (contentFrame != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();

            params.setMargins(0, topMargin, 0, 0);
        }

        activity.getToolbar().setBackgroundColor(ContextCompat.getColor(activity, colorId));
        activity.setHasTopMargin(padding);
    }

    /**
     * Uses the toolbar's measured height. Before layout that height is 0, so it falls back to the
     * status bar height plus the toolbar height from Metrics, using FakturaApp.getContext() when
     * activity is null.
     */
    public static int getWindowTopMargin(BaseActivity activity) {
        int topMargin = activity == null ? 0 : activity.getToolbar().getHeight();

        if (topMargin == 0) {
            Context context = activity != null ? activity : FakturaApp.getContext();
            topMargin = Metrics.getStatusBarHeight(context) + Metrics.getToolbarBarHeight(context);
        }

        return topMargin;
    }

    /**
     * The button must already have layout params, for example from inflation or from being added
     * to a parent, because its height is set through them to 72 dp converted to pixels.
     */
    public static void makeBtnDark(Button button) {
        button.setAllCaps(true);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setBackgroundResource(R.drawable.bg_square_btn_dark);

        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.height = Metrics.dpToPx(72);
        button.setLayoutParams(params);
    }

    /**
     * Inflates a button row without attaching it. Only if contentView sits in a RelativeLayout
     * does it add the button pinned to the bottom of container and place contentView above it,
     * using the button's id. If contentView has other params, the button is configured and
     * returned but not added. When contentView is null it returns null without inflating anything.
     */
    public static View addGreenBtnToRelativeLayout(
            ViewGroup container,
            View contentView,
            int titleId,
            int imageId,
            View.OnClickListener clickListener
    ) {
        if (contentView == null) {
            return null;
        }

        View btnView = LayoutInflater.from(container.getContext()).inflate(R.layout.btn_with_image, container, false);
        ((TextView) btnView.findViewById(R.id.text)).setText(titleId);

        // An imageId of 0 means no image, and the layout's own image is kept.
        if (imageId != 0) {
            ((ImageView) btnView.findViewById(R.id.image)).setImageResource(imageId);
        }

        ViewGroup.LayoutParams rootLayoutParams = contentView.getLayoutParams();
        if (rootLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(btnView, layoutParams);

            ((RelativeLayout.LayoutParams) rootLayoutParams).addRule(RelativeLayout.ABOVE, btnView.getId());
        }

        btnView.setOnClickListener(clickListener);
        return btnView;
    }

    /**
     * Replaces every newline with <br> so that line breaks survive HTML parsing; null or empty
     * input is returned as is.
     */
    public static String convertAsHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        return text.replaceAll("\n", "<br>");
    }

    /**
     * Returns null rather than an empty Spanned for null or empty text. On API 24 and later,
     * FROM_HTML_MODE_LEGACY keeps the block spacing of the older one-argument call.
     */
    public static Spanned getHtmlFromString(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(text);
        } else {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    /**
     * Returns true when text contains "</a>" anywhere, as in "read <a>terms</a>". An opening tag
     * with no closing tag gives false.
     */
    public static Boolean isHaveLinkInString(String text) {
        if (text == null) {
            return false;
        } else if (text.lastIndexOf(LINK_TEMPLATE) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks up from view, starting with view itself, and returns the first non-null tag for tagId.
     * It stops at the root, whose parent is not a View, and returns null when no view on the way
     * has the tag.
     */
    public static Object getTagByView(View view, int tagId) {
        while (view.getTag(tagId) == null && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }

        return view.getTag(tagId);
    }

    /**
     * duration is passed straight to Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(Context context, int messageId, int duration) {
        if (context != null) {
            Toast.makeText(context, messageId, duration).show();
        }
    }

    /**
     * Unlike showToast, this never drops the message: a null context falls back to
     * FakturaApp.getContext().
     */
    public static void showRequiredToast(Context context, int messageId, int duration) {
        if (context == null) {
            context = FakturaApp.getContext();
        }

        Toast.makeText(context, messageId, duration).show();
    }

    /**
     * Builds a colored card background when bgColor differs from TRANSPARENT; otherwise it loads
     * defaultLogo unchanged. mutate() gives this drawable its own state, so the color filter does
     * not spread to other uses of card_bg_border. When layer 0 is itself a LayerDrawable, only its
     * layer 1 is tinted and the other layers are left alone; otherwise the whole drawable is
     * tinted. SRC_IN keeps each shape and fills it with bgColor.
     */
    public static Drawable getBankLogo(Context context, int bgColor, int defaultLogo) {
        Drawable logo;

        if (bgColor != TRANSPARENT) {
            logo = context.getResources().getDrawable(R.drawable.card_bg_border).mutate();

            Drawable colorDrawable;
            Drawable tintedDrawable = logo;
            if (logo instanceof LayerDrawable && (colorDrawable = ((LayerDrawable) logo).getDrawable(0)) instanceof LayerDrawable) {
                tintedDrawable = ((LayerDrawable) colorDrawable).getDrawable(1);
            }

            tintedDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        } else {
            logo = context.getResources().getDrawable(defaultLogo);
        }

        return logo;
    }

    /**
     * Renders the launcher drawable into an ARGB bitmap at its intrinsic size. Because it draws
     * rather than casts, it works for any drawable type, not just bitmap drawables.
     */
    public static Bitmap getAppIcon(Context context) {
        Drawable adaptiveIcon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        Bitmap mBitmap = Bitmap.createBitmap(adaptiveIcon.getIntrinsicWidth(), adaptiveIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        adaptiveIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        adaptiveIcon.draw(canvas);
        return mBitmap;
    }

    /**
     * In the pressed state, normalDrawable is shown with an oval overlay on top; in every other
     * state it is shown alone. The empty state set matches everything, so it must be added after
     * the pressed entry, or the pressed entry would never match. selectionColor is a color
     * resource id, which createSelectedDrawable resolves.
     */
    public static Drawable createSelectableDrawable(Context context, Drawable normalDrawable, int selectionColor) {
        if (context == null) return null;

        StateListDrawable drawable = new StateListDrawable();
        Drawable[] layers = new Drawable[2];
        layers[0] = normalDrawable;
        layers[1] = createSelectedDrawable(context, selectionColor);
        LayerDrawable selectedDrawable = new LayerDrawable(layers);
        drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    private static Drawable createSelectedDrawable(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ContextCompat.getColor(context, color));
        return drawable;
    }

    /**
     * Only when FakturaApp.isExpress() is true does it show the bots container, raise it above its
     * siblings and wire both icons. Each icon's tag must hold the target string passed to
     * ActionUtils.actionView, and both icon views must exist inside the container. Returns null
     * when not in that mode or when the container is absent.
     */
    public static View checkBots(View view) {
        View linearLayout = null;
        if (FakturaApp.isExpress()) {
            linearLayout = view.findViewById(R.id.bots);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.bringToFront();
                View.OnClickListener onClickListener = (v) ->
                        ActionUtils.actionView(v.getContext(), v.getTag().toString());

                ImageView iv = linearLayout.findViewById(R.id.viber);
                iv.setOnClickListener(onClickListener);
                iv.setImageDrawable(createSelectableDrawable(view.getContext(), iv.getDrawable(), R.color.transparent_divider));

                iv = linearLayout.findViewById(R.id.telegram);
                iv.setOnClickListener(onClickListener);
                iv.setImageDrawable(createSelectableDrawable(view.getContext(), iv.getDrawable(), R.color.transparent_divider));
            }
        }
        return linearLayout;
    }

    /**
     * Checks direct children only, scanning from last to first, so with duplicate ids the most
     * recently added child wins; returns null when no child matches.
     */
    public static View getChildById(ViewGroup container, int id) {
        View viewById = null;
        int count = container.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child.getId() == id) {
                viewById = child;
                break;
            }
        }
        return viewById;
    }

    /**
     * Every view passed must be non-null.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * colorId is handed to setTextColor as is, so it must be a resolved color value such as
     * PRIMARY_TEXT, not a resource id.
     */
    public static void setTextColor(int colorId, TextView... views) {
        for (TextView view : views) {
            view.setTextColor(colorId);
        }
    }

    /**
     * Runs once per scroll view: the tag_has_infoblock tag is checked at the start and set at the
     * end, so later calls add nothing twice. Both bottom_block and top_block must exist inside the
     * scroll view.
     */
    public static void setInfoBlock(InfoBlock infoBlock, ScrollView scrollView) {

        if (infoBlock != null && scrollView != null && scrollView.getTag(R.id.tag_has_infoblock) == null) {
            HideEmptyTextView tv = scrollView.findViewById(R.id.bottom_block);
            tv.addHtmlText(infoBlock.getBottomInfoBlock(), false);

            //добавляем view в начало списка
            tv = scrollView.findViewById(R.id.top_block);
            //если был добавлен хотя бы 1 элемент, тогда скроллим вверх
            if (tv.addHtmlText(infoBlock.getTopInfoBlock(), true)) {
                scrollView.smoothScrollTo(0, 0);
            }
            scrollView.setTag(R.id.tag_has_infoblock, new Object());
        }
    }

    /**
     * Same run-once logic as setInfoBlock, for a NestedScrollView and under the same tag id.
     */
    public static void setInfoBlockForNestedScrollView(InfoBlock infoBlock, NestedScrollView scrollView) {
        if (infoBlock != null && scrollView != null && scrollView.getTag(R.id.tag_has_infoblock) == null) {
            HideEmptyTextView tv = scrollView.findViewById(R.id.bottom_block);
            tv.addHtmlText(infoBlock.getBottomInfoBlock(), false);

            //добавляем view в начало списка
            tv = scrollView.findViewById(R.id.top_block);
            //если был добавлен хотя бы 1 элемент, тогда скроллим вверх
            if (tv.addHtmlText(infoBlock.getTopInfoBlock(), true)) {
                scrollView.smoothScrollTo(0, 0);
            }
            scrollView.setTag(R.id.tag_has_infoblock, new Object());
        }
    }

    /**
     * Replaces both blocks on every call, ignoring the tag. It still sets the tag, so a later
     * setInfoBlockForNestedScrollView call on the same view does nothing.
     */
    public static void rewriteInfoBlockForNestedScrollView(InfoBlock infoBlock, NestedScrollView scrollView) {
        if (infoBlock != null && scrollView != null) {
            HideEmptyTextView tv = scrollView.findViewById(R.id.bottom_block);
            // The trailing space is appended every time. When the block is null, the text becomes
            // a single space.
            tv.setHtmlText((infoBlock.getBottomInfoBlock() == null ? "" : infoBlock.getBottomInfoBlock()) + " ", null, false);

            //добавляем view в начало списка
            tv = scrollView.findViewById(R.id.top_block);
            tv.setHtmlText((infoBlock.getTopInfoBlock() == null ? "" : infoBlock.getTopInfoBlock()) + " ", null, true);

            scrollView.setTag(R.id.tag_has_infoblock, new Object());
        }
    }
}
