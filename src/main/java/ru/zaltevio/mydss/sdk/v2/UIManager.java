/*
 * A static bridge between the SDK's flow managers and its screens, with two channels. Activities
 * register as UIListener to get error and close notices, which every notify method delivers under
 * the list's lock. Each show method first installs a single UIResponseListener and then starts an
 * activity that reports its result through getResponseListener(). That callback stores the result
 * in the shared options and advances the matching manager's step, or reports an error code and
 * clears the options. The loader methods register a one-shot CloseLoaderReceiver before starting
 * UILoaderActivity, and the receiver finishes the current activity only after notifyClose has set
 * loaderClosing.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

/**
 * Class for the communication between SDK and UI
 */
class UIManager {

    private static final String TAG = "UIManager";
    /**
     * The UUID is generated once, when the class loads, so the action name differs on each process
     * run and CloseLoaderReceiver's filter matches only this exact string.
     */
    protected static final String closeLoaderAction = "ru.zaltevio.mydss.sdk.v2.ACTION_CLOSE_LOADER_" + UUID.randomUUID().toString();
    /**
     * Set by notifyClose and cleared when a loader starts and after the receiver has run;
     * CloseLoaderReceiver finishes the activity only while it is true.
     */
    protected static boolean loaderClosing = false;

    // --- UIResponse
    private static List<UIListener> listeners = new ArrayList<>();
    /**
     * Callbacks for the notify methods; each notification goes to every registered listener in
     * registration order.
     */
    protected interface UIListener {
        void error(DSSError error);
        void error(DSSNetworkError error);
        void close(boolean success);
    }

    /**
     * Recreates the list only if it is null and returns the same instance otherwise. The add,
     * remove and notify methods all lock on this object, so they share one monitor as long as the
     * list is not replaced.
     */
    protected static List<UIListener> getListeners() {
        if (UIManager.listeners == null) {
            UIManager.listeners = new ArrayList<>();
        }
        return UIManager.listeners;
    }

    /**
     * Null is ignored and a listener already present is not added again, so a listener registered
     * twice still gets one callback per notification.
     */
    protected static void addListener(UIListener listener) {
        synchronized (getListeners()) {
            if (listener != null && !getListeners().contains(listener)) {
                getListeners().add(listener);
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that is not registered changes nothing.
     */
    protected static void removeListener(UIListener listener) {
        synchronized (getListeners()) {
            if (listener != null) {
                getListeners().remove(listener);
            }
        }
    }

    /**
     * Delivers the network error to each listener by index while holding the list's lock, skipping
     * null entries.
     */
    protected static void notifyError(DSSNetworkError error) {
        synchronized (getListeners()) {
            List<UIListener> listeners = getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                UIListener listener = listeners.get(i);
                if (listener != null) {
                    listener.error(error);
                }
            }
        }
    }

    /**
     * Same delivery loop as the network overload, but calls the DSSError variant of error().
     */
    protected static void notifyError(DSSError error) {
        synchronized (getListeners()) {
            List<UIListener> listeners = getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                UIListener listener = listeners.get(i);
                if (listener != null) {
                    listener.error(error);
                }
            }
        }
    }

    /**
     * Behaves exactly like notifyError(DSSNetworkError): every non-null listener gets
     * error(DSSNetworkError).
     */
    protected static void notifyNetworkError(DSSNetworkError error) {
        synchronized (getListeners()) {
            List<UIListener> listeners = getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                UIListener listener = listeners.get(i);
                if (listener != null) {
                    listener.error(error);
                }
            }
        }
    }

    protected static void notifyClose(boolean success) {
        // Set before the listeners run, so a close-loader broadcast received from now on is
        // allowed to finish the current activity.
        loaderClosing = true;
        synchronized (getListeners()) {
            List<UIListener> listeners = getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                UIListener listener = listeners.get(i);
                if (listener != null) {
                    listener.close(success);
                }
            }
        }
    }
    // --- ~UIResponse


    protected interface UIResponseListener {
        /**
         * Implementations in this class read the result from o[0] (and o[1] for a created
         * password); a null or too-short array is handled as a cancel.
         */
        void response(Object... o);
    }

    /**
     * A single slot: each show method overwrites it and a forced loader start clears it, so only
     * the callback of the most recently opened screen receives responses.
     */
    private static UIResponseListener responseListener;
    public static UIResponseListener getResponseListener() {return responseListener;}


    /**
     * A new instance is registered for each loader start. onReceive always unregisters itself and
     * resets loaderClosing in finally, even when finishing the activity throws, so each instance
     * handles at most one broadcast.
     */
    static class CloseLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logDebug(TAG, "Received broadcast intent: " + intent.getAction());
            try {
                if (closeLoaderAction.equals(intent.getAction())) {
                    // Finishing happens only if notifyClose ran after this loader started and some
                    // SDK activity is current; otherwise the broadcast just consumes the receiver.
                    if (loaderClosing && UIDSSActivity.getActivity() != null) {
                        UIDSSActivity.getActivity().finish();
                    }
                }
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Exception when receiving broadcast intent: ", e);
            } finally {
                // Uses the same MyDss context that the start methods registered with, because a
                // receiver must be unregistered through the context it was registered on.
                MyDss.getInstance().getContext().unregisterReceiver(this);
                loaderClosing = false;
            }
        }
    }

    /**
     * With force set, clears the previous screen's response callback so it cannot handle later
     * results. The receiver is registered and loaderClosing is reset before UILoaderActivity
     * starts, so a close requested during an earlier flow cannot end the new loader. startActivity
     * returns at once, so the step call below runs while the loader screen is still opening.
     */
    protected static void startDevicesLoader(boolean force, Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        if(force) {responseListener = null;} // reset listener

        // register one-time receiver
        MyDss.getInstance().getContext().registerReceiver(new CloseLoaderReceiver(), new IntentFilter(closeLoaderAction));
        // Reset after registration: if a previous notifyClose had left it true, the new receiver
        // would finish the activity on the first broadcast.
        loaderClosing = false;

        Intent intent = new Intent(context, UILoaderActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // operation methods are continued by DSSOperationsManager, the rest by DSSUsersManager
        if(method == DSSUsersManager.Method.ConfirmOperation ||
           method == DSSUsersManager.Method.SignDocuments ||
           method == DSSUsersManager.Method.SignOfflineDocuments) {
            DSSOperationsManager.step(method, DSSUsersManager.Flow.LOADER, options);
        } else if(method == DSSUsersManager.Method.CreateUserWithInitQR ||
                method == DSSUsersManager.Method.AcceptAccountChanges) {
            // do nothing
        } else {
            DSSUsersManager.step(method, DSSUsersManager.Flow.LOADER, options);
        }
    }

    /**
     * Registers the receiver and opens the loader in the same order as startDevicesLoader, but
     * calls no step method; method and options are not read here.
     */
    protected static void startLoader(boolean force, Context context, final DSSDevicesManager.Method method, final DSSDevicesManager.Options options) {
        if(force) {responseListener = null;} // reset listener

        // register one-time receiver
        MyDss.getInstance().getContext().registerReceiver(new CloseLoaderReceiver(), new IntentFilter(closeLoaderAction));
        loaderClosing = false;

        Intent intent = new Intent(context, UILoaderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The callback casts o[0] to DSSDevicesManager.Action, stores it and runs the FINISH step. Any
     * exception, including a wrong type in o[0], reports code 1, clears the device options and
     * sends notifyClose(false). An empty response reports code 16 and clears the options without a
     * close notice. The device data goes to the screen as the "data" extra.
     */
    protected static void showAwaitingDevice(Context context, final DSSDevicesManager.Method method, final DSSDevicesManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    try {
                        options.action = (DSSDevicesManager.Action) o[0];
                        DSSDevicesManager.step(method, DSSDevicesManager.Flow.FINISH, options);
                    } catch (Exception x) {
                        Logger2.logErrorWithThrowable(TAG, "Caught exception while attaching a device", x);
                        Utilities.reportError(options.callback, 1);
                        DSSDevicesManager.initOptions(null);
                        notifyClose(false);
                    }
                }
                else {
                    Utilities.reportError(options.callback, 16);
                    DSSDevicesManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIShowAwaitingDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", options.deviceData);
        context.startActivity(intent);
    }

    /**
     * Reads the SDK's own context instead of taking one, passes each flag as a boolean extra under
     * its own key and installs no response callback, so any previous responseListener stays in
     * place.
     */
    protected static void showSecurityWarnings(boolean warning_is_development_mode, boolean warning_is_rooted,
                                               boolean warning_no_antivirus, boolean warning_spy_apps) {
        Logger2.logDebug(TAG, "--- showSecurityWarnings invoked");
        Context context = MyDss.getInstance().getContext();
        Intent intent = new Intent(context, UISecurityWarningsActivity.class);
        intent.putExtra("warning_is_development_mode", warning_is_development_mode);
        intent.putExtra("warning_is_rooted", warning_is_rooted);
        intent.putExtra("warning_no_antivirus", warning_no_antivirus);
        intent.putExtra("warning_spy_apps", warning_spy_apps);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A DSSError in o[0] is dispatched to the callback as is and ends the flow. Any other value is
     * stored as the password, with null kept as null, and continues with the PASSWORD step. When
     * passwordRequested is set, both the error path and the cancel path reset options.user first.
     */
    protected static void showPasswordPrompt(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    if(o[0] instanceof DSSError) {
                        if(options.passwordRequested) options.user.reset();
                        Utilities.dispatchError(options.callback, (DSSError)o[0]);
                        DSSUsersManager.initOptions(null);
                    } else {
                        options.setPassword(o[0] != null ? o[0].toString() : null);
                        DSSUsersManager.step(method, DSSUsersManager.Flow.PASSWORD, options);
                    }
                }
                else {
                    if(options.passwordRequested) options.user.reset();
                    Utilities.reportError(options.callback, 16);
                    DSSUsersManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIPinActivity.class);
        // The purpose enum is passed as its ordinal, so the screen has to map it back using the
        // same enum order.
        intent.putExtra("data", UIPinActivity.Purpose.EnterPassword.ordinal());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Needs at least two values: the password text in o[0] and a ProtectionItem in o[1]. A
     * response with only one element, such as response("1234"), takes the cancel path and reports
     * code 16.
     */
    protected static void showCreatePassword(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {

                if(o != null && o.length > 1) {
                    options.setValues(o[0] != null ? o[0].toString() : null, (ProtectionItem)o[1]);
                    DSSUsersManager.step(method, DSSUsersManager.Flow.CREATE_PASSWORD, options);
                }
                else {
                    if(options.passwordRequested) options.user.reset();
                    Utilities.reportError(options.callback, 16);
                    DSSUsersManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UICreatePasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares UIPinActivity with the password prompt and differs only in the purpose ordinal. The
     * code's text is stored in activatingCode and the flow continues with the ACTIVATE step.
     */
    protected static void showActivation(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    options.activatingCode = o[0].toString();
                    DSSUsersManager.step(method, DSSUsersManager.Flow.ACTIVATE, options);
                }
                else {
                    if(options.passwordRequested) options.user.reset();
                    Utilities.reportError(options.callback, 16);
                    DSSUsersManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIPinActivity.class);
        intent.putExtra("data", UIPinActivity.Purpose.ActivationCode.ordinal());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * On a result, runs the SHOW_PROFILE step and then clears the user options as soon as that
     * step returns, so nothing further in this flow can read them.
     */
    protected static void showProfile(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    options.operationResult = (DSSOperationsManager.OperationResult)o[0];
                    DSSUsersManager.step(method, DSSUsersManager.Flow.SHOW_PROFILE, options);
                    DSSUsersManager.initOptions(null);
                }
                else {
                    Utilities.reportError(options.callback, 16);
                    DSSUsersManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIViewProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The result is continued by DSSOperationsManager with the users manager's SHOW_OPERATION
     * flow. On cancel, code 16 goes to options.callback if set, otherwise to
     * approveRequestNetworkCallback wrapped in an ApproveRequest. The method ordinal tells the
     * screen which operation kind to show.
     */
    protected static void showOperationResult(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    options.operationResult = (DSSOperationsManager.OperationResult)o[0];
                    DSSOperationsManager.step(method, DSSUsersManager.Flow.SHOW_OPERATION, options);
                    DSSUsersManager.initOptions(null);
                }
                else {
                    if(options.callback != null) {
                        Utilities.reportError(options.callback, 16);
                    }
                    else if(options.approveRequestNetworkCallback != null) {
                        options.approveRequestNetworkCallback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSError(16)));
                    }
                    DSSUsersManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIViewOperationActivity.class);
        intent.putExtra("data", method.ordinal());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The response type decides the outcome, tried by successive casts: a DSSUser runs the FINISH
     * step and clears the options; a DSSError is dispatched; a DSSNetworkError is reported as a
     * network error; anything else reports code 1. A null or missing value also reports code 1,
     * and every failure path sends notifyClose(false) without clearing the options.
     */
    protected static void showNewDevice(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    if(o[0] == null) {
                        Utilities.reportError(options.callback, 1);
                        notifyClose(false);
                    } else {
                        try {
                            options.user = (DSSUser)o[0];
                            DSSUsersManager.step(method, DSSUsersManager.Flow.FINISH, options);
                            DSSUsersManager.initOptions(null);
                        } catch (ClassCastException e) {
                            // user add operation has failed
                            try {
                                Utilities.dispatchError(options.callback, (DSSError)o[0]);
                                notifyClose(false);
                            }
                            catch (ClassCastException ee) {
                                try {
                                    Utilities.reportNetworkError(options.callback, (DSSNetworkError)o[0]);
                                    notifyClose(false);
                                }
                                catch (ClassCastException eee) {
                                    Utilities.reportError(options.callback, 1);
                                    notifyClose(false);
                                }
                            }
                        }
                    }
                }
                else {
                    Utilities.reportError(options.callback, 1);
                    notifyClose(false);
                }
            }
        };

        Intent intent = new Intent(context, UINewDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // DSSUser travels as a serializable extra, and UINewDeviceActivity reads it back from
        // "data".
        intent.putExtra("data", options.user);
        context.startActivity(intent);
    }

    /**
     * The scanned text in o[0] is cast to String and becomes options.qr before the devices
     * manager's SCANNER step. The screen title comes from a string resource passed as "data".
     */
    protected static void showDeviceScanner(Context context, final DSSDevicesManager.Method method, final DSSDevicesManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    options.qr = (String)o[0];
                    DSSDevicesManager.step(method, DSSDevicesManager.Flow.SCANNER, options);
                }
                else {
                    Utilities.reportError(options.callback, 16);
                    DSSDevicesManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIScannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", context.getString(R.string.dsssdk_title_scan_qr_from_added_device));
        context.startActivity(intent);
    }

    /**
     * Same as showDeviceScanner but for the users flow and with no title extra. On cancel,
     * options.user is reset when a password was requested.
     */
    protected static void showScanner(Context context, final DSSUsersManager.Method method, final DSSUsersManager.Options options) {
        responseListener = new UIResponseListener() {
            @Override
            public void response(Object... o) {
                if(o != null && o.length > 0) {
                    options.qr = (String)o[0];
                    DSSUsersManager.step(method, DSSUsersManager.Flow.SCANNER, options);
                }
                else {
                    if(options.passwordRequested) options.user.reset();
                    Utilities.reportError(options.callback, 16);
                    DSSUsersManager.initOptions(null);
                }
            }
        };

        Intent intent = new Intent(context, UIScannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
