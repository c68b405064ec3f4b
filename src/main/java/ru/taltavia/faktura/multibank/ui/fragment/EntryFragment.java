/*
 * Gives the fragments shown before login access to the app's shared preferences, which hold the
 * user's id and first name. onCreate caches the preferences, a progress dialog view state and the
 * full-screen background flag. The class also acts as the permission host, asking for
 * READ_PHONE_STATE.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.ui.view.ProgressDialogViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.network.AbstractSession;

/**
 * Extended BeforeLoginDataDroidFragment with some useful methods for fragments, that shown before user login
 */
public abstract class EntryFragment extends BeforeLoginDataDroidFragment
        implements FullScreen, PermissionUtils.Host, AbstractSession.ResetHost {


    public static final String HAS_PIN_CODE = "has_user_pin_code?";
    /**
     * Preference keys used only by the accessors below.
     */
    private static final String USER_FIRST_NAME_KEY = "unfrsik";
    private static final String USER_ID_KEY = "unfidrsik";
    protected boolean fullScreenBg;
    protected SharedPreferences prefs;
    protected ProgressDialogViewState viewState;

    /**
     * Writes to the application preferences with apply(), so the disk write happens
     * asynchronously. This static setter works without a fragment instance.
     */
    public static void setUserId(String userId) {
        FakturaApp.getPrefs().edit()
                .putString(USER_ID_KEY, userId)
                .apply();
    }

    public static String getUserId() {
        return FakturaApp.getPrefs().getString(USER_ID_KEY, "");
    }

    public static void setUserFirstName(String firstName) {
        FakturaApp.getPrefs().edit()
                .putString(USER_FIRST_NAME_KEY, firstName)
                .apply();
    }

    /**
     * Reads through the prefs cached in onCreate, so it must not be called earlier; it returns
     * null when no name is stored.
     */
    protected String getUserFirstName() {
        return prefs.getString(USER_FIRST_NAME_KEY, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may keep their own view state and override getViewState.
        viewState = new ProgressDialogViewState(getLifecycleActivity());
        prefs = FakturaApp.getPrefs();
        fullScreenBg = FakturaApp.hasFullscreenBg();
    }

    @Override
    public boolean availableWithoutSession() {
        // Subclasses decide this by overriding noNeedResetWhenResumeAndSessionExpired.
        return noNeedResetWhenResumeAndSessionExpired();
    }

    @Override
    public boolean isFullScreen() {
        // Reads the flag fresh each time instead of using the fullScreenBg field cached in
        // onCreate.
        return FakturaApp.hasFullscreenBg();
    }

    @Override
    public void setTitle() {
        showAppNameInToolbar();
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * @return {@link Manifest.permission#READ_PHONE_STATE}
     */
    @Override
    public String getPermission() {
        return Manifest.permission.READ_PHONE_STATE;
    }

    @Override
    public int getDeniedText() {
        return R.string.perm_enter;
    }

    @Override
    public Fragment getFragment() {
        // Lets PermissionUtils request the permission through this fragment.
        return this;
    }
}
