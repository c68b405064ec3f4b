/*
 * Fetches this device's push token on a background thread when the fragment is created, and keeps
 * it across recreation through the saved state. onCreate restores a saved token first and starts a
 * fetch only when none was saved. The worker posts its result back to the main thread, so
 * pushToken is only ever written there. Subclasses read pushToken and provide viewState.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * A screen that needs this device's push token (to confirm it with a code that came by push): the
 * token is asked for in the background when the screen is created and kept in pushToken.
 */
public abstract class GetPushTokenFragment extends DataDroidFragment {
    private static final String PUSH_TOKEN = "push_token";
    protected ViewStateWithBtn viewState;
    protected String pushToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pushToken = savedInstanceState.getString(PUSH_TOKEN);
        }
        if (pushToken == null) {
            requestPushToken();
        }
    }

    /**
     * Runs register and storeRegistrationId off the main thread. On any exception the token stays
     * null, and the failure is logged and recorded. Nothing retries until onCreate runs again
     * without a saved token.
     */
    private void requestPushToken() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final String token = FcmRegisterHelper.register();
                FcmRegisterHelper.storeRegistrationId(token);
                // Posting through the main-looper handler keeps the write to pushToken on the UI
                // thread, where subclasses read it.
                handler.post(() -> pushToken = token);
            } catch (Exception e) {
                FakturaLog.e("GetPushTokenFragment", "no push token: " + e.getMessage());
                FakturaApp.crashlytics.recordException(e);
            }
        }, "push-token").start();
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null token is saved as null, so a recreated fragment whose fetch had not finished or
        // had failed fetches again.
        outState.putString(PUSH_TOKEN, pushToken);
    }
}
