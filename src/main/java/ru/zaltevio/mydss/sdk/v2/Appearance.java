/*
 * Holds the SDK's visual settings as appearance records for images, views, buttons, labels and the
 * toolbar, and applies them to Android widgets through overloaded applyTheme methods. Colors,
 * icons and sizes are stored as resource ids or plain numbers and are resolved against the stored
 * Context only when a theme is applied. In most places a value of zero or below means "leave this
 * property unchanged", so most properties are set behind a > 0 check. Button backgrounds go
 * through setViewBackground, which uses a ripple drawable on API 21 and later and a pressed-state
 * list below that, and scales dp corner radii by the density captured in the constructor.
 * makeDefault builds the default record of each group, and the leaf records expose mostly public
 * fields that applyTheme reads again on every call.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.util.Arrays;

public class Appearance {
    /**
     * Log tag passed to Logger2 when applying a theme to a Toolbar fails.
     */
    private static final String TAG = "Appearance";

    /**
     * Display density used to turn dp values into pixels, for example a corner radius of 16 at
     * density 2.0 becomes 32 px. It falls back to 1.0 when the metrics cannot be read, and then dp
     * values are used as raw pixels.
     */
    private float density;

    /**
     * Nullable per the constructor, yet every applyTheme that resolves a color resource reads it,
     * so theming needs a real Context.
     */
    private final Context context;
    private final Images images;
    private final Views views;
    private final Buttons buttons;
    private final Labels labels;
    private final BaseAppearance baseAppearance;
    /**
     * Progress bar choice flag read through isPlainProgressBarUsed. It starts false and is only
     * changed by usePlainProgressBar.
     */
    private boolean usePlainProgressBar;

    /**
     * Stores the groups as given, with no copying or null checks, and reads the density once.
     * Later changes to the display metrics are not picked up.
     */
    public Appearance(@Nullable final Context context, final Images images, final Views views, final Buttons buttons,
                      final Labels labels, final BaseAppearance baseAppearance) {
        this.context = context;
        this.images = images;
        this.views = views;
        this.buttons = buttons;
        this.labels = labels;
        this.baseAppearance = baseAppearance;
        this.usePlainProgressBar = false;
        // The catch covers a null context as well as any failure while reading resources, so
        // construction itself does not throw for a missing context.
        try {
            this.density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            this.density = 1.0F;
        }
    }

    /**
     * Combines the static default factory of each group. The toolbar defaults come from
     * BaseAppearance.makeDefaultToolbarControllers.
     */
    static Appearance makeDefault(final Context context) {
        return new Appearance(context,
                Images.makeDefaultImages(),
                Views.makeDefaultViews(),
                Buttons.makeDefaultButtons(),
                Labels.makeDefaultLabels(),
                BaseAppearance.makeDefaultToolbarControllers());
    }

    public BaseAppearance getBaseAppearance() {
        return baseAppearance;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public Images getImages() {
        return images;
    }

    public Labels getLabels() {
        return labels;
    }

    public Views getViews() {
        return views;
    }

    /**
     * Selects which kind of progress bar the SDK should use.
     *
     * @param value true - use plain ProgressBar
     */
    public void usePlainProgressBar(boolean value) {
        this.usePlainProgressBar = value;
    }

    public boolean isPlainProgressBarUsed() {
        return this.usePlainProgressBar;
    }

    /**
     * Builds a tint list with the same color for the focused state and the catch-all state, so an
     * EditText keeps one tint whether or not it has focus. The focused row comes first because a
     * ColorStateList returns the first row that matches.
     */
    private ColorStateList getEditTextSelector(final int color) {
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{}
        }, new int[]{
                color, color
        });
    }

    /**
     * Scales each RGB channel by factor while keeping alpha, and rounds and caps each channel at
     * 255. For example, red 200 at factor 0.8 gives 160, and at 1.5 gives 300, which is capped to
     * 255. A factor below zero gives negative channels because there is no lower bound.
     */
    static int manipulateColor(int color, final float factor) {
        final int a = Color.alpha(color);
        final int r = Math.round(Color.red(color) * factor);
        final int g = Math.round(Color.green(color) * factor);
        final int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * Treats -1 as the marker for "no color given". setViewBackground uses it to decide whether to
     * derive a pressed color.
     */
    private static boolean checkColor(final int color) {
        return color != -1;
    }

    /**
     * Keeps -1 as the "no color" marker, replaces 0 with the color parsed from a fully transparent
     * hex string, and passes any other value through unchanged.
     */
    private int prepareColor(final int color) {
        return color == -1 ? -1 :
                color == 0 ? Color.parseColor("#00000000") : color;
    }

    /**
     * cornerRadius is in dp and is multiplied by density here, once, before any strategy runs. The
     * strategies therefore receive pixels.
     */
    private void setViewBackground(final Context context,
                                   final View view,
                                   final int primaryColor,
                                   final int primaryColorPress,
                                   final int cornerRadius,
                                   final Shape shape) {
        // When no pressed color was given (-1), darkens the normal color to 80% per channel. For
        // example, an RGB of (100, 200, 50) gives a pressed color of (80, 160, 40).
        final int backgroundPress = checkColor(primaryColorPress) ? primaryColorPress : Appearance.manipulateColor(primaryColor, 0.8f);

        // RippleDrawable exists only from API 21, so older devices get a StateListDrawable that
        // swaps colors on press instead of showing a ripple.
        BackgroundStrategy strategy = Build.VERSION.SDK_INT >= 21 ?
                new RippleBackground() : new StateListBackground();


        strategy.applyBackground(context, view, primaryColor, backgroundPress, (int) (cornerRadius * density), shape);
    }

    /**
     * A positive backgroundColor is taken as a color resource id. Zero or negative values leave
     * the view's background as it is.
     */
    void applyTheme(final View view, final ViewAppearance viewAppearance) {
        if (view != null && viewAppearance != null) {
            if (viewAppearance.backgroundColor > 0) {
                // WebView receives the resolved color value through setBackgroundColor. Every
                // other view gets the resource set as its background drawable.
                if (view instanceof WebView) {
                    view.setBackgroundColor(context.getResources().getColor(viewAppearance.backgroundColor));
                } else {
                    view.setBackgroundResource(viewAppearance.backgroundColor);
                }
            }
        }
    }

    /**
     * Tints the existing EditText background instead of replacing it, so the platform underline
     * drawable keeps its shape and only changes color.
     */
    @SuppressWarnings("deprecation")
    void applyTheme(final EditText editText, final ViewAppearance viewAppearance) {
        if (editText != null && viewAppearance != null) {
            if (viewAppearance.backgroundColor > 0) {
                int colorValue = ContextCompat.getColor(context, viewAppearance.backgroundColor);
                // The framework setter exists from API 21. ViewCompat covers older devices.
                if (Build.VERSION.SDK_INT >= 21) {
                    editText.setBackgroundTintList(getEditTextSelector(colorValue));
                } else {
                    ViewCompat.setBackgroundTintList(editText, getEditTextSelector(colorValue));
                }
            }
        }
    }

    /**
     * Resolves the resource to a color int because CardView draws its own rounded background and
     * needs a color, not a drawable resource.
     */
    void applyTheme(final CardView cardView, final ViewAppearance viewAppearance) {
        if (cardView != null && viewAppearance != null) {
            if (viewAppearance.backgroundColor > 0) {
                @ColorInt int colorValue = ContextCompat.getColor(context, viewAppearance.backgroundColor);
                cardView.setCardBackgroundColor(colorValue);
            }
        }
    }

    /**
     * Recolors the indeterminate drawable with SRC_IN, which keeps the drawable's shape and alpha
     * but replaces its color. Determinate progress drawables are left untouched.
     */
    void applyTheme(final ProgressBar progressBar, final ViewAppearance viewAppearance) {
        if (progressBar != null && viewAppearance != null && viewAppearance.backgroundColor > 0) {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(context, viewAppearance.backgroundColor), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Strategy for building a pressable background. Both implementations receive colors as
     * resolved ints and the corner radius already in pixels.
     */
    abstract static class BackgroundStrategy {
        public abstract void applyBackground(Context context, View view, int primaryColor, int primaryColorPress, int cornerRadius, Shape shape);

        /**
         * Starts from a rounded rectangle and switches to the given shape when one is passed, so
         * an OvalShape overrides the corner radius entirely.
         */
        public static ShapeDrawable createShapeDrawable(final @ColorInt int color,
                                                        final int cornerRadius, Shape shape) {

            // RoundRectShape takes eight values, an x and a y radius for each of the four corners,
            // so filling them all gives equal rounding on every corner.
            float[] radii = new float[8];
            // Negative radii are clamped to 0. This is how the default keyboard button, with
            // radius -1, ends up with square corners before its OvalShape replaces the rectangle.
            Arrays.fill(radii, cornerRadius < 0 ? 0 : cornerRadius);

            RoundRectShape r = new RoundRectShape(radii, null, null);
            ShapeDrawable mDrawable = new ShapeDrawable(r);
            if (shape != null) mDrawable.setShape(shape);

            mDrawable.getPaint().setColor(color);

            return mDrawable;
        }
    }

    /**
     * Background that shows a ripple on touch. It is chosen by setViewBackground only when SDK_INT
     * is 21 or higher.
     */
    static class RippleBackground extends BackgroundStrategy {

        @Override
        public void applyBackground(final Context context, final View view, final int primaryColor,
                                    final int primaryColorPress, final int cornerRadius,
                                    final Shape shape) {
            view.setBackground(createDrawable(context, primaryColor, primaryColorPress, cornerRadius, shape));
        }

        /**
         * Repeats the version check so the method can also be called directly on older devices,
         * where it returns a flat shape in the normal color with no press feedback.
         */
        public Drawable createDrawable(final Context context,
                                       final int primaryColor,
                                       final int primaryColorPress,
                                       final int cornerRadius,
                                       final Shape shape) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The second shape is the mask, which limits the ripple to the same shape as the
                // content, so rounded and oval buttons do not ripple past their edges.
                return new RippleDrawable(createColorStates(primaryColor, primaryColorPress),
                        BackgroundStrategy.createShapeDrawable(primaryColor, cornerRadius, shape),
                        BackgroundStrategy.createShapeDrawable(primaryColor, cornerRadius, shape));
            } else {
                return BackgroundStrategy.createShapeDrawable(primaryColor, cornerRadius, shape);
            }
        }


        /**
         * ColorStateList returns the first row that matches, so pressed, focused and activated
         * each give the pressed color, and the final empty row catches every other state and gives
         * the normal color.
         */
        private ColorStateList createColorStates(int primaryColor, int primaryColorPressed) {
            return new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_activated},
                    new int[]{}
            }, new int[]{
                    primaryColorPressed,
                    primaryColorPressed,
                    primaryColorPressed,
                    primaryColor
            });
        }
    }

    /**
     * Pre-ripple background that swaps between two solid shapes when the view is pressed.
     */
    static class StateListBackground extends BackgroundStrategy {

        @Override
        public void applyBackground(final Context context, final View view, final int primaryColor,
                                    final int primaryColorPress, final int cornerRadius,
                                    final Shape shape) {
            view.setBackground(createDrawable(context, primaryColor, primaryColorPress, cornerRadius, shape));
        }

        public Drawable createDrawable(final Context context,
                                       final int primaryColor,
                                       final int primaryColorPress,
                                       final int cornerRadius,
                                       final Shape shape) {
            // The pressed state has to be added before the empty state set. The empty set matches
            // any state, so if it came first the pressed drawable would never be chosen.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed}, BackgroundStrategy.createShapeDrawable(primaryColorPress, cornerRadius, shape));
            sld.addState(new int[]{}, BackgroundStrategy.createShapeDrawable(primaryColor, cornerRadius, shape));

            return sld;
        }
    }

    /**
     * Applies text color, typeface and size. Each part is skipped when its value is unset, so the
     * view keeps whatever it had for that part.
     */
    void applyTheme(final TextView textView, final LabelAppearance labelAppearance) {
        if (textView != null && labelAppearance != null) {
            if (labelAppearance.color > 0) {
                textView.setTextColor(ContextCompat.getColor(context, labelAppearance.color));
            }

            // Writes the Regular default back into the shared LabelAppearance object, so after the
            // first call the record itself no longer holds null. The switch below depends on this,
            // because switching on a null enum throws.
            if (labelAppearance.fontWeight == null) {
                labelAppearance.fontWeight = Appearance.LabelAppearance.FontWeight.Regular;
            }

            // Loads a typeface from a file path. Here only Regular maps to NORMAL, so Medium and
            // Bold both render as BOLD.
            if (labelAppearance.font != null) {
                textView.setTypeface(Typeface.createFromFile(labelAppearance.font), labelAppearance.fontWeight == LabelAppearance.FontWeight.Regular ? Typeface.NORMAL : Typeface.BOLD);
            } else {
                switch (labelAppearance.fontWeight) {
                    case Medium:
                        // Medium is selected by a font family name read from a string resource
                        // with NORMAL style, not by a bold flag.
                        String family = context.getString(R.string.font_fontFamily_medium);
                        textView.setTypeface(Typeface.create(family, Typeface.NORMAL));
                        break;
                    case Regular:
                    case Bold:
                        textView.setTypeface(Typeface.DEFAULT, labelAppearance.fontWeight == LabelAppearance.FontWeight.Bold ? Typeface.BOLD : Typeface.NORMAL);
                        break;
                }
            }
            // Size is in scaled pixels (sp), so it follows the user's font scale. A size of 0 or
            // less keeps the current size.
            if (labelAppearance.size > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelAppearance.size);
            }
        }
    }

    /**
     * Tints the image with a color resource through setColorFilter. A resource of 0 or below
     * leaves any existing filter in place, unlike the ImageAppearance overload.
     */
    void applyTheme(final ImageView imageView, final int resource) {
        if (imageView != null && resource > 0) {
            imageView.setColorFilter(ContextCompat.getColor(context, resource));
        }
    }

    /**
     * The icon is replaced only when a positive drawable id is given. The tint, by contrast, is
     * always written: a non-positive iconTint, such as the -1 used by most defaults, clears any
     * earlier filter.
     */
    void applyTheme(final ImageView imageView, final ImageAppearance imageAppearance) {
        if (imageView != null && imageAppearance != null) {
            if (imageAppearance.icon > 0) {
                imageView.setImageResource(imageAppearance.icon);
            }
            if (imageAppearance.iconTint > 0) {
                imageView.setColorFilter(ContextCompat.getColor(context, imageAppearance.iconTint));
            } else {
                imageView.setColorFilter(null);
            }
        }
    }

    /**
     * The whole button appearance is skipped when its label appearance is null, including the
     * background. A ButtonAppearance made with the no-arg constructor therefore changes nothing.
     */
    void applyTheme(final TextView textView, final ButtonAppearance buttonAppearance) {
        if (textView != null && buttonAppearance != null && buttonAppearance.appearance != null) {
            if (buttonAppearance.backgroundColor > 0) {
                final Context ctx = this.context;
                // The pressed color is sent as -1 when no pressed resource is set, which makes
                // setViewBackground derive it from the normal color.
                setViewBackground(ctx,
                        textView,
                        prepareColor(ContextCompat.getColor(ctx, buttonAppearance.backgroundColor)),
                        buttonAppearance.backgroundColorPressed > 0 ? ContextCompat.getColor(ctx, buttonAppearance.backgroundColorPressed) : -1,
                        buttonAppearance.cornerRadius,
                        buttonAppearance.shape);
            }
            // Calls the LabelAppearance overload to style the text on the same view that received
            // the background.
            applyTheme(textView, buttonAppearance.getAppearance());
        }
    }

    /**
     * Background and label go to separate views, for a container that holds a text child. A null
     * textView is ignored by the label overload, so only the background is applied.
     */
    void applyTheme(final View view, final TextView textView, final ButtonAppearance buttonAppearance) {
        if (view != null && buttonAppearance != null && buttonAppearance.appearance != null) {
            if (buttonAppearance.backgroundColor > 0) {
                final Context ctx = this.context;
                setViewBackground(ctx,
                        view,
                        prepareColor(ContextCompat.getColor(ctx, buttonAppearance.backgroundColor)),
                        buttonAppearance.backgroundColorPressed > 0 ? ContextCompat.getColor(ctx, buttonAppearance.backgroundColorPressed) : -1,
                        buttonAppearance.cornerRadius,
                        buttonAppearance.shape);
            }
            applyTheme(textView, buttonAppearance.getAppearance());
        }
    }

    /**
     * The image is tinted with the label color of the button appearance rather than with a
     * background color. A label color of 0 or below leaves the tint unchanged.
     */
    void applyTheme(final ImageView imageView, final ButtonAppearance buttonAppearance) {
        if (imageView != null && buttonAppearance != null && buttonAppearance.appearance != null) {
            if (buttonAppearance.backgroundColor > 0) {
                final Context ctx = this.context;
                setViewBackground(ctx,
                        imageView,
                        prepareColor(ContextCompat.getColor(ctx, buttonAppearance.backgroundColor)),
                        buttonAppearance.backgroundColorPressed > 0 ? ContextCompat.getColor(ctx, buttonAppearance.backgroundColorPressed) : -1,
                        buttonAppearance.cornerRadius,
                        buttonAppearance.shape);
            }
            if (buttonAppearance.getAppearance() != null) {
                applyTheme(imageView, buttonAppearance.getAppearance().color);
            }
        }
    }

    /**
     * Dots are tinted with backgroundColor, not with the label color, and the pressed color is not
     * read here. The label size is reused as the dot's width and height in dp; for example, the
     * default 12 at density 3.0 gives a 36 px square.
     */
    void applyThemeForDots(final ImageView imageView, final ButtonAppearance buttonAppearance) {
        if (imageView != null && buttonAppearance != null && buttonAppearance.appearance != null) {
            applyTheme(imageView, buttonAppearance.backgroundColor);
            if (buttonAppearance.appearance.size > 0) {
                // Needs layout params to be present already, which means the view has to be inside
                // a layout or have had params set before this call.
                final ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = (int)(buttonAppearance.appearance.size * density);
                params.height = (int)(buttonAppearance.appearance.size * density);
                imageView.setLayoutParams(params);
            }
        }
    }

    /**
     * Only the check mark tint is set, using the background color of the appearance. On devices
     * below API 21 the call does nothing, and the label is never applied.
     */
    void applyTheme(final CheckBox checkBox, final ButtonAppearance buttonAppearance) {
        if (checkBox != null && buttonAppearance != null && buttonAppearance.appearance != null) {
            if (buttonAppearance.backgroundColor > 0) {
                if (Build.VERSION.SDK_INT >= 21) {
                    checkBox.setButtonTintList(ColorStateList.valueOf(prepareColor(ContextCompat.getColor(context, buttonAppearance.backgroundColor))));
                }
            }
        }
    }

    /**
     * Sets the toolbar background, then styles direct children only. Nested views are not visited.
     */
    void applyTheme(final Toolbar toolbar, final ToolbarAppearance toolbarAppearance) {
        if (toolbar != null && toolbarAppearance != null) {
            if (toolbarAppearance.toolbarTintColor > 0) {
                toolbar.setBackgroundResource(toolbarAppearance.toolbarTintColor);
            }

            try {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    final View child = toolbar.getChildAt(i);
                    // Every TextView child gets the title style, because the toolbar exposes no
                    // dedicated title view here.
                    if (child instanceof TextView && toolbarAppearance.title != null) {
                        applyTheme((TextView) child, toolbarAppearance.title);
                    }
                    // TextView children get the same background as the toolbar so they blend with
                    // it. ImageView children, such as navigation icons, are tinted with tintColor
                    // instead.
                    if (child instanceof TextView && toolbarAppearance.toolbarTintColor > 0) {
                        child.setBackgroundResource(toolbarAppearance.toolbarTintColor);
                    } else if (child instanceof ImageView && toolbarAppearance.tintColor > 0){
                        applyTheme((ImageView)child, toolbarAppearance.tintColor);
                    }
                }
            } catch (Exception e) {
                // Failures are logged and swallowed, so a bad resource id in the toolbar
                // appearance leaves the toolbar partly styled instead of crashing the screen.
                Logger2.logErrorWithThrowable(TAG, "Caught exception while applying theme to ToolBar", e);
            }
        }
    }

    /**
     * Immutable set of image appearances, one per image slot the SDK themes. The appearance
     * objects themselves stay mutable through their public fields.
     */
    public static class Images {
        private final ImageAppearance passedInputImage;
        private final ImageAppearance keyboardRemove;
        private final ImageAppearance keyboardFingerprint;
        private final ImageAppearance operationInfoIcon;
        private final ImageAppearance dotsForOperations;
        private final ImageAppearance scannerBackButton;

        public Images(ImageAppearance passedInputImage, ImageAppearance keyboardRemove, ImageAppearance keyboardFingerprint, ImageAppearance operationInfoIcon, ImageAppearance dotsForOperations, ImageAppearance scannerBackButton) {
            this.passedInputImage = passedInputImage;
            this.keyboardRemove = keyboardRemove;
            this.keyboardFingerprint = keyboardFingerprint;
            this.operationInfoIcon = operationInfoIcon;
            this.dotsForOperations = dotsForOperations;
            this.scannerBackButton = scannerBackButton;
        }

        /**
         * Every default except the back button uses a tint of -1, so applying them clears any
         * color filter. The back button is tinted with a white color resource.
         */
        static Images makeDefaultImages() {
            return new Images(
                    new ImageAppearance(R.drawable.dsssdk_ic_pwd_success, -1),
                    new ImageAppearance(R.drawable.dsssdk_ic_reset, -1),
                    new ImageAppearance(R.drawable.dsssdk_ic_fingerprint, -1),
                    new ImageAppearance(R.drawable.dsssdk_ic_question, -1),
                    new ImageAppearance(R.drawable.dsssdk_ic_menu, -1),
                    new ImageAppearance(R.drawable.dsssdk_ic_back, R.color.dsssdk_color_white)
            );
        }

        public ImageAppearance getDotsForOperations() {
            return dotsForOperations;
        }

        public ImageAppearance getKeyboardFingerprint() {
            return keyboardFingerprint;
        }

        public ImageAppearance getKeyboardRemove() {
            return keyboardRemove;
        }

        public ImageAppearance getOperationInfoIcon() {
            return operationInfoIcon;
        }

        public ImageAppearance getPassedInputImage() {
            return passedInputImage;
        }

        public ImageAppearance getScannerBackButton() {
            return scannerBackButton;
        }
    }

    /**
     * Button appearances by role. The constructor is package-private, so outside code reaches
     * these only through the defaults and changes them through the public fields of each
     * ButtonAppearance.
     */
    public static class Buttons {
        private final ButtonAppearance primary;
        private final ButtonAppearance secondary;
        private final ButtonAppearance modalPrimary;
        private final ButtonAppearance modalSecond;
        private final ButtonAppearance modal;
        private final ButtonAppearance dots;
        private final ButtonAppearance keyboard;
        private final ButtonAppearance documentSnippet;
        private final ButtonAppearance checkBoxes;
        private final ButtonAppearance selectedDocuments;
        private final ButtonAppearance forgotPIN;

        Buttons(final ButtonAppearance primary,
                final ButtonAppearance secondary,
                final ButtonAppearance modalPrimary,
                final ButtonAppearance modalSecond,
                final ButtonAppearance modal,
                final ButtonAppearance dots,
                final ButtonAppearance keyboard,
                final ButtonAppearance documentSnippet,
                final ButtonAppearance checkBoxes,
                final ButtonAppearance selectedDocuments,
                final ButtonAppearance forgotPIN) {
            this.primary = primary;
            this.secondary = secondary;
            this.modalPrimary = modalPrimary;
            this.modalSecond = modalSecond;
            this.modal = modal;
            this.dots = dots;
            this.keyboard = keyboard;
            this.documentSnippet = documentSnippet;
            this.checkBoxes = checkBoxes;
            this.selectedDocuments = selectedDocuments;
            this.forgotPIN = forgotPIN;
        }

        /**
         * Arguments follow the constructor order: primary, secondary, modalPrimary, modalSecond,
         * modal, dots, keyboard, documentSnippet, checkBoxes, selectedDocuments, forgotPIN. Corner
         * radii are in dp. The keyboard entry leaves the pressed color as -1 so it is derived at
         * 80% of white, and its -1 radius is clamped to 0 before the OvalShape replaces the
         * rectangle. The dots entry has label color -1 and a null weight, because
         * applyThemeForDots reads only its background color and label size.
         */
        static Buttons makeDefaultButtons() {
            return new Buttons(
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_white, 14, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_btn_green_normal,
                                    R.color.dsssdk_color_btn_green_press,
                                    16,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_green_secondary, 14, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_white,
                                    R.color.dsssdk_color_dark_grey,
                                    2,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_green, 14, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_white,
                                    R.color.dsssdk_color_dark_grey,
                                    4,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_grey, 14, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_white,
                                    R.color.dsssdk_color_dark_grey,
                                    4,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_dark_black, 16, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_white,
                                    R.color.dsssdk_color_dark_grey,
                                    0,
                                    null),
                    new ButtonAppearance(new LabelAppearance(-1, 12, null, null),
                                    R.color.dsssdk_color_grey,
                                    R.color.dsssdk_color_green,
                                    -1,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_keyboard, 28, LabelAppearance.FontWeight.Regular, null),
                                    R.color.dsssdk_color_white,
                                    -1,
                                    -1,
                                    new OvalShape()
                                    ),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_text_btn_more_details, 14, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_light_grey,
                                    R.color.dsssdk_color_light_grey,
                                    16,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_white, 14, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_btn_green_normal,
                                    R.color.dsssdk_color_btn_green_press,
                                    16,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_dark_grey, 12, LabelAppearance.FontWeight.Medium, null),
                                    R.color.dsssdk_color_super_light_grey,
                                    R.color.dsssdk_color_super_light_grey,
                                    14,
                                    null),
                    new ButtonAppearance(new LabelAppearance(R.color.dsssdk_color_black, 14, LabelAppearance.FontWeight.Medium, null),
                            R.color.dsssdk_color_transparent,
                            R.color.dsssdk_color_transparent,
                            14,
                            null)
                            );
        }

        public ButtonAppearance getForgotPIN() {
            return forgotPIN;
        }

        public ButtonAppearance getPrimary() {
            return primary;
        }

        public ButtonAppearance getCheckBoxes() {
            return checkBoxes;
        }

        public ButtonAppearance getDocumentSnippet() {
            return documentSnippet;
        }

        public ButtonAppearance getDots() {
            return dots;
        }

        public ButtonAppearance getKeyboard() {
            return keyboard;
        }

        public ButtonAppearance getModal() {
            return modal;
        }

        public ButtonAppearance getModalPrimary() {
            return modalPrimary;
        }

        public ButtonAppearance getModalSecond() {
            return modalSecond;
        }

        public ButtonAppearance getSecondary() {
            return secondary;
        }

        public ButtonAppearance getSelectedDocuments() {
            return selectedDocuments;
        }
    }

    /**
     * Text styles by role. The no-arg constructor leaves every slot null, and applyTheme skips
     * null label appearances.
     */
    public static class Labels {
        private LabelAppearance h1;
        private LabelAppearance h2;
        private LabelAppearance subtitle;
        private LabelAppearance key;
        private LabelAppearance value;
        private LabelAppearance modalTitle;
        private LabelAppearance modalDescription;
        private LabelAppearance error;
        private LabelAppearance editText;
        private LabelAppearance scannerError;
        private LabelAppearance sliderTitle;

        public Labels() {
        }

        public Labels(LabelAppearance h1, LabelAppearance h2, LabelAppearance subtitle, LabelAppearance key, LabelAppearance value, LabelAppearance modalTitle, LabelAppearance modalDescription, LabelAppearance error, LabelAppearance editText, LabelAppearance scannerError, LabelAppearance sliderTitle) {
            this.h1 = h1;
            this.h2 = h2;
            this.subtitle = subtitle;
            this.key = key;
            this.value = value;
            this.modalTitle = modalTitle;
            this.modalDescription = modalDescription;
            this.error = error;
            this.editText = editText;
            this.scannerError = scannerError;
            this.sliderTitle = sliderTitle;
        }

        /**
         * Arguments follow the constructor order: h1, h2, subtitle, key, value, modalTitle,
         * modalDescription, error, editText, scannerError, sliderTitle. Sizes are in sp.
         */
        static Labels makeDefaultLabels() {
            return new Labels(
                    new LabelAppearance(android.R.color.black, 18, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(R.color.dsssdk_color_dark_black, 14, LabelAppearance.FontWeight.Medium, null),
                    new LabelAppearance(R.color.dsssdk_color_grey, 12, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(R.color.dsssdk_color_primaryDark, 12, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(android.R.color.black, 16, LabelAppearance.FontWeight.Medium, null),
                    new LabelAppearance(R.color.dsssdk_color_dark_black, 20, LabelAppearance.FontWeight.Medium, null),
                    new LabelAppearance(R.color.dsssdk_color_dark_black, 16, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(R.color.dsssdk_color_red, 12, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(R.color.dsssdk_color_dark_black, 20, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(R.color.dsssdk_color_white, 16, LabelAppearance.FontWeight.Regular, null),
                    new LabelAppearance(R.color.dsssdk_color_dark_grey, 16, LabelAppearance.FontWeight.Medium, null)
            );
        }

        public LabelAppearance getEditText() {
            return editText;
        }

        public LabelAppearance getError() {
            return error;
        }

        public LabelAppearance getH1() {
            return h1;
        }

        public LabelAppearance getH2() {
            return h2;
        }

        public LabelAppearance getKey() {
            return key;
        }

        public LabelAppearance getModalDescription() {
            return modalDescription;
        }

        public LabelAppearance getModalTitle() {
            return modalTitle;
        }

        public LabelAppearance getScannerError() {
            return scannerError;
        }

        public LabelAppearance getSliderTitle() {
            return sliderTitle;
        }

        public LabelAppearance getSubtitle() {
            return subtitle;
        }

        public LabelAppearance getValue() {
            return value;
        }
    }

    /**
     * Background colors by view role. The no-arg constructor leaves every slot null, and these are
     * ignored by applyTheme.
     */
    public static class Views {
        private ViewAppearance main;
        private ViewAppearance camera;
        private ViewAppearance modal;
        private ViewAppearance documentPreview;
        private ViewAppearance slideUpView;
        private ViewAppearance progressBar;
        private ViewAppearance editText;
        private ViewAppearance loader;

        public Views() {
        }

        public Views(ViewAppearance main, ViewAppearance camera, ViewAppearance modal, ViewAppearance documentPreview, ViewAppearance slideUpView, ViewAppearance progressBar, ViewAppearance editText, ViewAppearance loader) {
            this.main = main;
            this.camera = camera;
            this.modal = modal;
            this.documentPreview = documentPreview;
            this.slideUpView = slideUpView;
            this.progressBar = progressBar;
            this.editText = editText;
            this.loader = loader;
        }

        /**
         * Arguments follow the constructor order: main, camera, modal, documentPreview,
         * slideUpView, progressBar, editText, loader. Each value is a color resource id.
         */
        static Views makeDefaultViews() {
            return new Views(
                    new ViewAppearance(R.color.dsssdk_color_white),
                    new ViewAppearance(android.R.color.black),
                    new ViewAppearance(R.color.dsssdk_color_white),
                    new ViewAppearance(R.color.dsssdk_color_super_light_grey),
                    new ViewAppearance(R.color.dsssdk_color_white),
                    new ViewAppearance(R.color.dsssdk_color_black),
                    new ViewAppearance(R.color.dsssdk_color_black),
                    new ViewAppearance(R.color.dsssdk_color_transparent)
            );
        }

        public ViewAppearance getCamera() {
            return camera;
        }

        public ViewAppearance getDocumentPreview() {
            return documentPreview;
        }

        public ViewAppearance getEditText() {
            return editText;
        }

        public ViewAppearance getLoader() {
            return loader;
        }

        public ViewAppearance getMain() {
            return main;
        }

        public ViewAppearance getModal() {
            return modal;
        }

        public ViewAppearance getProgressBar() {
            return progressBar;
        }

        public ViewAppearance getSlideUpView() {
            return slideUpView;
        }
    }

    /**
     * icon is a drawable resource id and iconTint is a color resource id. With the no-arg
     * constructor both are 0, so the icon is kept and any tint is cleared.
     */
    public static class ImageAppearance {
        public int icon;
        public int iconTint;

        ImageAppearance(int icon, int iconTint) {
            this.icon = icon;
            this.iconTint = iconTint;
        }

        public ImageAppearance() {
        }
    }

    /**
     * Text style record: color is a color resource id, size is in sp, and font is a typeface file
     * path used in place of the built-in families when set.
     */
    public static class LabelAppearance {
        public enum FontWeight {
            Regular,
            Medium,
            Bold
        }

        public int color;
        public float size;
        /**
         * The initializer covers only the no-arg constructor. The four-arg constructor may store
         * null, which applyTheme later replaces with Regular.
         */
        public FontWeight fontWeight = FontWeight.Regular;
        public String font;

        public LabelAppearance(int color, float size, LabelAppearance.FontWeight fontWeight, String font) {
            this.color = color;
            this.size = size;
            this.fontWeight = fontWeight;
            this.font = font;
        }

        public LabelAppearance() {
        }
    }

    /**
     * The single value serves as a background resource for plain views, a resolved color for
     * WebView and CardView, and a tint for EditText and ProgressBar, depending on which applyTheme
     * overload receives it.
     */
    public static class ViewAppearance {
        //Background or tint
        public int backgroundColor;


        public ViewAppearance(final int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public ViewAppearance() {
        }
    }

    /**
     * backgroundColor and backgroundColorPressed are color resource ids, and 0 or below means
     * "unset". cornerRadius is in dp. A non-null shape replaces the rounded rectangle.
     */
    public static class ButtonAppearance {
        private LabelAppearance appearance;
        public int backgroundColor;
        public int backgroundColorPressed;
        public int cornerRadius;
        public Shape shape;

        ButtonAppearance(LabelAppearance appearance, int backgroundColor, int backgroundColorPressed, int cornerRadius, Shape shape) {
            this.appearance = appearance;
            this.backgroundColor = backgroundColor;
            this.backgroundColorPressed = backgroundColorPressed;
            this.cornerRadius = cornerRadius;
            this.shape = shape;
        }

        public LabelAppearance getAppearance() {
            return appearance;
        }

        public ButtonAppearance() {
        }
    }

    /**
     * Holds the toolbar appearance and a status bar color. The default status bar color is -1.
     */
    public static class BaseAppearance {
        private ToolbarAppearance main;
        public int statusBarColor;

        public BaseAppearance(ToolbarAppearance main, int statusBarColor) {
            this.main = main;
            this.statusBarColor = statusBarColor;
        }

        /**
         * The default toolbar has a black 18 sp Medium title, a white background, and black
         * tinting for icon children.
         */
        static BaseAppearance makeDefaultToolbarControllers() {
            return new BaseAppearance(
                    new ToolbarAppearance(new LabelAppearance(R.color.dsssdk_color_black, 18, LabelAppearance.FontWeight.Medium, null), R.color.dsssdk_color_white, R.color.dsssdk_color_black),
                    -1
            );
        }

        public ToolbarAppearance getMain() {
            return main;
        }

        public BaseAppearance() {
        }
    }

    /**
     * toolbarTintColor is a background resource for the toolbar and its TextView children.
     * tintColor is a color resource for its ImageView children. 0 or below skips either one.
     */
    public static class ToolbarAppearance {
        private LabelAppearance title;
        public int toolbarTintColor;
        public int tintColor;

        public ToolbarAppearance(LabelAppearance title, int toolbarTintColor, int tintColor) {
            this.title = title;
            this.toolbarTintColor = toolbarTintColor;
            this.tintColor = tintColor;
        }

        public LabelAppearance getTitle() {
            return title;
        }

        public ToolbarAppearance() {
        }
    }
}
