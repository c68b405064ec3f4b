/*
 * Toolbar subclass that manages its own title, subtitle and logo, and offers static helpers for
 * the home button. Every title change goes through the overridden setTitle, which clears the logo
 * and subtitle. In lite mode, with a logged-in main activity, it also upper-cases the title.
 * setAppName either shows a logo with no title or an empty title. The static helpers switch the
 * ActionBar home button between the drawer indicator and an up arrow. animateMenuIcon morphs
 * between them by feeding ValueAnimator values into drawerToggle.onDrawerSlide.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class FakturaToolbar extends Toolbar {

    /**
     * Read once at construction from the has_lite_mode boolean resource; when false, setAppName
     * never shows a logo.
     */
    private boolean canShowLogo;

    public FakturaToolbar(Context context) {
        super(context);
        canShowLogo = isCanShowLogo();
    }

    public FakturaToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        canShowLogo = isCanShowLogo();
    }

    public FakturaToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canShowLogo = isCanShowLogo();
    }

    private boolean isCanShowLogo() {
        return getResources().getBoolean(R.bool.has_lite_mode);
    }


    /**
     * The overridden setTitle clears the subtitle, so the subtitle must be set after the title or
     * it would be wiped.
     */
    public void setTitles(CharSequence title, CharSequence subtitle) {
        setTitle(title);
        super.setSubtitle(subtitle);
    }

    public void setAppName(Drawable drawable) {
        // A null drawable or a disabled logo leaves an empty title and no logo change.
        if (drawable == null || !canShowLogo) {
            super.setTitle(R.string.empty);
        } else {
            setLogo(getResources().getBoolean(R.bool.is_different_logo_in_toolbar)
                    ? getResources().getDrawable(R.drawable.menu_header_logo_toolbar)
                    : drawable);
            // Calls super directly so the override's setLogo(null) does not remove the logo just
            // set.
            super.setTitle(null);
        }
        super.setSubtitle(null);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Routes resource ids through the CharSequence override so the logo reset and lite-mode
        // upper-casing also apply.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        setLogo(null);
        super.setSubtitle(null);
        boolean upTitle = true;

        if (FakturaApp.isLiteMode()) {
            BaseActivity activity = FakturaApp.getInstance().getCurrentBaseActivity();
            // Upper-casing happens only when there is a current activity, it reports
            // loggedAndLiteMode, and the title is non-null; otherwise the title is set unchanged
            // below.
            if (activity != null && ((MainActivity) activity).loggedAndLiteMode() && title != null) {
                super.setTitle(title.toString().toUpperCase());
                upTitle = false;
            }

        }
        if (upTitle) {
            super.setTitle(title);
        }

    }

    public static void changeMenuIcon(boolean backVisible, boolean rootVisible, ActionBarDrawerToggle drawerToggle, ActionBar actionBar) {
        // The drawer indicator shows only when back is hidden and the root is visible; for example
        // backVisible=false, rootVisible=false gives indicator off and up enabled.
        if (backVisible || !rootVisible) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(!rootVisible);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    public static void animateMenuIcon(boolean backVisible, boolean rootVisible, ActionBarDrawerToggle drawerToggle, ActionBar actionBar) {
        // With back visible the icon switches at once, with no animation.
        if (backVisible) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(!rootVisible);
            return;
        }

        // Runs 1 to 0 when returning to the root (arrow back to drawer icon) and 0 to 1 when
        // leaving it; onDrawerSlide(null, offset) draws the matching in-between icon.
        ValueAnimator anim = ValueAnimator.ofFloat(rootVisible ? 1 : 0, rootVisible ? 0 : 1);
        anim.addUpdateListener(valueAnimator -> {
            float slideOffset = (Float) valueAnimator.getAnimatedValue();
            drawerToggle.onDrawerSlide(null, slideOffset);
        });

        // For the root, the indicator is enabled before the animation so the morph is visible;
        // otherwise the static arrow replaces it only once the animation ends.
        if (rootVisible) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_white_arrow_back);
                }
            });
        }

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(AnimUtils.MEDIUM_DURATION);
        anim.start();
    }
}
