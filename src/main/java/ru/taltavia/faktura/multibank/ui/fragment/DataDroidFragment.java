/*
 * Base fragment that sends network requests through a shared request manager and keeps them in a
 * list that survives recreation. It turns server error codes into dialogs, navigation, polling or
 * a 3-D Secure 2.0 method check. Requests enter through sendRequest. Their listeners are detached
 * in onPause and are reattached, or given cached results, in onAttachRequestListeners. Failed
 * requests stay in the list flagged as returned with error, so the repeat button or a retry dialog
 * can run them again. Dialog buttons come back through onPositiveButtonClicked and
 * onCancelButtonClicked; for code 19 a hidden WebView posts method data, and the notification URL
 * or a timeout leads to send3Ds20request, gated by the warning dialog callbacks.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.listener.ActionUserLogListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ActionUserLogRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PingFpsTransferStatusRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PingOnlineConversionStatusRequest;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.Confirm3ds20To;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.Warning;
import ru.taltavia.faktura.multibank.model.freport.FReportParams;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog;
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmedDialog;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.dialog.WarningDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_me2me.FpsMe2MeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment.FpsTransferOrganizationFragment;
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.ILoginFragmentViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.LoginFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.WebViewClientTlsCompat;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkViewModel;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.Constants;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Acts as host for confirm, warning and simple dialogs, so their button and dismiss callbacks for
 * this fragment's requests land in the overrides below.
 */
public abstract class DataDroidFragment extends AnimatedFragment implements ConfirmedDialog.Host, WarningDialogFragment.IWarningDialogListener,
        ConfirmDialog.Listener, ISimpleDialogListener, AbstractSession.AvailableHost, WarningDialogFragment.IWarningShowListener {

    /**
     * Arguments key; when true, getBackStepCountAfterConfirm returns 2 instead of 1.
     */
    public static final String ONE_MORE_BACK_STACK_CONFIRM = "one_more_back_stack_confirm";
    /**
     * Marker searched for in the buttons list of a code 18 response; if it is present, the dialog
     * gets a negative button.
     */
    public static final String CANCEL = "CANCEL";
    /**
     * Sent as the notification address inside the 3DS method data; the WebView client watches for
     * a request to this address with a trailing slash.
     */
    public static final String BACK_URL = "https://android.payments.example";
    /**
     * Bundle key under which requestList is parcelled in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVED_STATE_REQUEST_LIST = "saved_state_request_list";
    private static final String THREE_DS_METHOD_NOTIFICATION_URL = "threeDSMethodNotificationURL";
    private static final String THREE_DS_SERVER_TRANS_ID = "threeDSServerTransID";
    /**
     * Details key holding the payload of a CustomRequestException: a string for code 2 and a
     * Confirm3ds20To for code 19.
     */
    public static final String BUNDLE_DATA = "saved_bundle_data";
    /**
     * Requests that are running, or that failed and wait for a retry; entries leave the list when
     * their cached result is delivered or the user cancels a retry.
     */
    protected ArrayList<Request> requestList;
    protected RequestManager requestManager;
    /**
     * Created with the looper of the thread that builds the fragment; it delays the status ping
     * requests posted for code 17.
     */
    private final Handler handler = new Handler();
    /**
     * Resolved from Koin when the fragment is constructed; only sendFReportData reads it, to take
     * the current login response.
     */
    private final ILoginFragmentViewModel loginFragmentViewModel = KoinJavaComponent.get(ILoginFragmentViewModel.class);
    private WebView webView3ds2;
    private ViewGroup contentLayout;
    /**
     * Set when a 3DS check starts and cleared when the warning dialog is dismissed without
     * confirmation; a non-empty value marks a 3DS check as active for the dialog callbacks.
     */
    private String threeDSServerTransID;
    private String threeDSThreeDSMethodURL;
    /**
     * Set by send3Ds20request and cleared in onWarningDismiss when the user did not confirm; read
     * through isCode19isAlreadyTaken.
     */
    private boolean code19isAlreadyTaken = false;
    /**
     * Null until a result is known: Y when the notification carries the same transaction id, U
     * when it does not, N when the timeout fires first.
     */
    private ThreeDsMethodCompId threeDsMethodCompId;
    /**
     * True while the warnings shown by start3ds20check are on screen; both the notification path
     * and the timeout hold back the request while it is set.
     */
    private boolean isWarningDialogOpen = false;
    /**
     * A new Handler is made for each timer; start3ds20check removes the pending runnable from the
     * previous one before a new check begins.
     */
    private Handler handlerFor3DS;
    /**
     * Set by clickPositiveButton; onWarningDismiss keeps the 3DS state only when it is true.
     */
    private boolean isPositiveButtonClicked = false;
    /**
     * Lets only one of the two paths, notification or timeout, call send3Ds20request for a given
     * check; start3ds20check resets it.
     */
    private boolean isRequestAlreadySent = false;
    private DeepLinkViewModel deepLinkViewModel;
    /**
     * Runs when the 3DS method timeout expires. A missing result is set to N, and the request goes
     * out only if the notification URL has not already triggered it and no warning dialog is
     * waiting for the user.
     */
    private Runnable runnable = () -> {
        // A Y or U result that arrived before the timeout is kept; only a missing result becomes
        // N.
        if (threeDsMethodCompId == null) {
            threeDsMethodCompId = ThreeDsMethodCompId.N;
        }
        if (!isRequestAlreadySent && !isWarningDialogOpen) {
            send3Ds20request();
        }
    };

    /**
     * Subclasses may return null, so every caller here checks the result before use.
     */
    public abstract ViewStateInterface getViewState();

    protected void addProgress() {
        final ViewStateInterface viewState = getViewState();
        if (viewState != null) {
            viewState.setProgressAdd();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the deep link dialog answer stored here is shared with other
        // fragments of the same activity.
        deepLinkViewModel = ViewModelProviders.of(getLifecycleActivity()).get(DeepLinkViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared manager obtained before the saved list is restored, because later lifecycle steps
        // execute requests through it.
        requestManager = RequestManager.from();
        if (savedInstanceState != null) {
            requestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
            if (requestList != null) {
                for (Request request : requestList) {
                    // Parcelled listeners still point at the destroyed fragment instance;
                    // reattaching gives them this one, so callbacks update the new view.
                    if (request.getListener() instanceof FragmentListener) {
                        ((FragmentListener)request.getListener()).reattachContext(this);
                    }
                }
            }
        }
        // The list is null on a fresh start or when the saved bundle lacks the key; every later
        // method relies on it being non-null.
        if (requestList == null) {
            requestList = new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewStateInterface viewState = getViewState();
        View repeatButton = viewState == null ? null : viewState.getRepeatBtn();
        if (repeatButton != null) {
            // Re-executes every request flagged as failed, then adds one progress step even if
            // nothing was re-sent.
            repeatButton.setOnClickListener(v -> {
                for (Request request : requestList) {
                    if (request.isReturnWithError()) {
                        request.setReturnWithError(false);
                        requestManager.execute(request);
                    }
                }
                addProgress();
            });
        }
    }

    @Override
    public void sendRequest(Request request) {
        sendRequest(request, true);
    }

    public void sendRequest(Request request, boolean needShowProgressBar) {
        // A null request or one already in the list (by equals) is ignored, so no second progress
        // step or execution happens.
        if (request != null && !requestList.contains(request)) {
            if (needShowProgressBar) {
                addProgress();
            }
            requestList.add(request);
            requestManager.execute(request);
        }
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode, Bundle data) {
        // -102 comes from the blocked-login dialog's register button and -1 from the timed-block
        // dialog's registration button.
        if (requestCode == -102 || requestCode == -1) {
            EnterModeFragment.goToRegistrationModeFragment(this, data);
        } else if (requestCode == 1) {
            // Retries only the first failed request whose listener type equals the dialog code;
            // the break stops after one.
            for (Request request : requestList) {
                if (request.isReturnWithError()) {
                    if (request.getListener() != null && request.getListener().getType() == requestCode) {
                        request.setReturnWithError(false);
                        requestManager.execute(request);
                        addProgress();
                        break;
                    }
                }
            }
        } else if (requestCode == 18) {
            // The data bundle is the response details set on the code 18 dialog, so it holds the
            // deeplink string parsed here.
            deepLinkViewModel.setPressOkInDialog(true);
            //noinspection ConstantConditions
            Fragment fragment = DeepLinkUtils.getFragmentByLink(Uri.parse(data.getString("deeplink")), getContext());
            if (fragment != null) {
                replaceLastFragment(fragment);
            }
        }
        else {
            // Unknown codes report false so the dialog or a subclass can handle them.
            return false;
        }
        return true;
    }

    @Override
    public boolean onCancelButtonClicked(int requestCode) {
        // Navigates to registration but still returns false for the cancel of the blocked-login
        // dialog.
        if (requestCode == -102) {
            EnterModeFragment.goToRegistrationModeFragment(this, null);
            return false;
        } else if (requestCode == 1) {
            for (Request request : requestList) {
                if (request.isReturnWithError() && request.getListener() != null &&
                        request.getListener().getType() == requestCode) {
                    // Removing the request drops it from later retries; the break right after the
                    // removal keeps the for-each loop from throwing
                    // ConcurrentModificationException.
                    requestList.remove(request);
                    break;
                }
            }
            return true;
        } else if (requestCode == 18) {
            deepLinkViewModel.setPressOkInDialog(false);
            return true;
        }
        return false;
    }

    @Override
    public void onReconfirmClicked(String verificationCode, Request request) {
        // Goes through sendRequest, so nothing is sent if the same request is still in
        // requestList.
        request.setVerificationCode(verificationCode);
        sendRequest(request);
    }

    /**
     * Also true for an empty list, since no request breaks the loop.
     */
    protected boolean containsRequestsOnlyWithError() {
        for (Request request : requestList) {
            if (!request.isReturnWithError()) {
                return false;
            }
        }
        return true;
    }

    protected RequestListener getVerifyListener() {
        return new ConfirmationRequestListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Listener objects travel with the requests and are reattached in onCreate.
        outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, requestList);
        if (getViewState() != null) {
            getViewState().saveState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached but the requests stay listed, so onAttachRequestListeners can
        // reconnect or deliver their results later.
        for (Request request : requestList) {
            requestManager.removeRequestListener(request.getListener());
        }
    }

    /**
     * Running requests get their listener back, finished ones deliver cached data and leave the
     * list, and failed ones stay for a retry.
     */
    public void onAttachRequestListeners() {
        for (int pos = 0; pos < (requestList == null ? 0 : requestList.size()); pos++) {
            Request request = requestList.get(pos);
            if (requestManager.isRequestInProgress(request)) {
                requestManager.addRequestListener(request.getListener(), request);
            } else if (!request.isReturnWithError()) {
                requestManager.callListenerWithCachedData(request.getListener(), request);
                // Removal shifts the next item into the current index, so pos is stepped back;
                // with [A finished, B running], A is removed at 0, pos goes to -1 then 0, and B is
                // checked next.
                pos--;
                requestList.remove(request);
            }
        }
    }

    public void showRequestErrorDialog(String error, int type) {
        showRequestErrorDialog(error, type, R.string.button_retry);
    }

    /**
     * The type becomes the dialog's target code; type 1 makes the retry button re-run the matching
     * failed request in onPositiveButtonClicked.
     */
    public void showRequestErrorDialog(String error, int type, int positiveButton) {
        // No dialog is shown while the fragment is detached from its activity.
        if (getLifecycleActivity() != null) {
            SimpleDialogFragment.createBuilder(this)
                    .setAppTitle()
                    .setPositiveButtonText(positiveButton)
                    .setTargetFragment(this, type)
                    .setMessage(error)
                    .show();
        }
    }

    public void showValidateError(String error) {
        SimpleDialogFragment.createBuilder(this)
                .setTitle(R.string.ab_title)
                .setMessage(error)
                .show();
    }


    @Override
    public int getBackStepCountAfterConfirm() {
        // Returns 1, or 2 when the one-more-back-stack-confirm argument is set.
        return getAdditionalCountBackStackForConfirm() + 1;
    }

    @Override
    public String getConfirmMessage() {
        return getString(R.string.doc_complete);
    }

    public ArrayList<Request> getRequestList() {
        return requestList;
    }

    /**
     * Returns false only when there is no activity or no exception. Any other code is handled,
     * with codes outside the switch shown as a generic error in the view state. type == 2 is
     * passed through to showError.
     */
    public boolean showCustomErrorDialog(CustomRequestException responseException, Request request, int type) {
        final BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null && responseException != null) {
            switch (responseException.getErrorCode()) {
                case 1:
                    //код 1
                    String msg = responseException.getMessage();
                    ConfirmDialog.Builder oneCodeDialog = ConfirmDialog.createBuilder(DataDroidFragment.this)
                            .setTargetFragment(DataDroidFragment.this, 1);
                    // The server text is used only if it is non-empty and SSL validation is off;
                    // otherwise the request's own message, if any; otherwise the dialog's default.
                    if (!TextUtils.isEmpty(msg) && !Request.isSslValidationEnabled()) {
                        oneCodeDialog.setMessage(msg);
                    } else if (request.getConfirmDialogMessage() != null) {
                        oneCodeDialog.setMessage(request.getConfirmDialogMessage());
                    }
                    // The OTP message is read from the request bundle under "otp_key", or null
                    // when the request has no bundle.
                    oneCodeDialog.setOtpMessage(request.getBundle() != null ? (OtpMessage) request.getBundle().getParcelable("otp_key") : null);
                    oneCodeDialog.show().setVerifiedRequest(request);
                    return true;
                case 2:
                    //код 2
                    String responsemsg = responseException.getDetails().getString(BUNDLE_DATA);
                    // The string stored under BUNDLE_DATA in the details goes to the 3DS
                    // confirmation screen together with the request.
                    innerClick(Confirm3DsFragment.newInstance(this, request, responsemsg));
                    return true;

                case 11:
                case 12:
                    //код 11,12
                    innerClick(PushActivateFragment.newInstance(responseException.getDetails()));
                    return true;
                case 3:
                    //код 3
                    activity.onLogout(true, false);
                    return true;
                case -103:
                    // вход заблокирован на время
                    String unlockTime = "";
                    // A missing or zero timeToUnlock leaves unlockTime empty; then a non-empty
                    // server message replaces both prepared texts.
                    if (responseException.getDetails() != null && responseException.getDetails().getInt("timeToUnlock", 0) != 0) {
                        unlockTime = TimeUtils.getMinSecTime(getContext(), responseException.getDetails().getInt("timeToUnlock", 0));
                    }
                    String expressMessage = getString(R.string.login_block_register_allow_express_time, unlockTime);
                    String registrationMessage = getString(R.string.login_block_register_allow_time, unlockTime);
                    if (TextUtils.isEmpty(unlockTime) && !TextUtils.isEmpty(responseException.getMessage())) {
                        expressMessage = responseException.getMessage();
                        registrationMessage = responseException.getMessage();
                    }
                    boolean firstPageIsRegistration = getResources().getBoolean(R.bool.first_page_is_registration);
                    SimpleDialogFragment.Builder blockedBuilder = SimpleDialogFragment.createBuilder(this).setAppTitle();
                    blockedBuilder.setMessage(firstPageIsRegistration ? registrationMessage : expressMessage);
                    // With registration as the first page, the button targets code -1, which
                    // onPositiveButtonClicked routes to registration; otherwise only an OK button
                    // is shown.
                    if (firstPageIsRegistration) {
                        blockedBuilder.setPositiveButtonText(R.string.registration).setTargetFragment(this, -1);
                    } else {
                        blockedBuilder.setNegativeButtonText(R.string.ok);
                    }
                    blockedBuilder.show();
                    return true;
                case -102:
                    // вход заблокирован
                    SimpleDialogFragment.Builder registerBuilder = SimpleDialogFragment.createBuilder(this).setAppTitle();
                    // The express flavor is checked first, then the registration flag; the
                    // register button appears only when both are true.
                    registerBuilder.setMessage(FakturaApp.isExpress()
                            ? R.string.login_block_register_allow_express
                            : getResources().getBoolean(R.bool.first_page_is_registration)
                            ? R.string.login_block_register_allow_with_self_registr
                            : R.string.login_block_register_not_allow);
                    if (FakturaApp.isExpress() && getResources().getBoolean(R.bool.first_page_is_registration)) {
                        registerBuilder.setPositiveButtonText(R.string.register)
                                .setNegativeButtonText(R.string.negative)
                                .setRequestCode(-102)
                                .setTargetFragment(this, -102);
                    }
                    registerBuilder.show();
                    return true;
                case -101:
                    SimpleDialogFragment.Builder messageBuilder = SimpleDialogFragment.createBuilder(this);
                    messageBuilder.setMessage(responseException.getMessage());
                    // Only an FPS me-to-me screen answering a form params request gets a single OK
                    // button targeting code 2133; other screens get a plain message.
                    if (this instanceof FpsMe2MeFragment && request instanceof FormParamsRequest) {
                        messageBuilder.setTargetFragment(this, 2133);
                        messageBuilder.setPositiveButtonText(R.string.ok);
                        messageBuilder.setHideCancelButton(true);
                    }
                    messageBuilder.show();
                    return true;
                case 5:
                case 16:
                    //код 5
                    final ArrayList<Warning> list = responseException.getDetails().getParcelableArrayList("warnings");
                    if (list != null && !list.isEmpty()) {
                        WarningDialogFragment warningDialogFragment = (WarningDialogFragment) WarningDialogFragment.newInstance(list, request, this);
                        showDialog(warningDialogFragment);
                    } else {
                        SimpleDialogFragment.createBuilder(this).setMessage(R.string.server_error_no_code).show();
                    }
                    return true;
                case 17:
                    final Bundle responseDetails = responseException.getDetails();
                    // Missing or zero values stay 0, so the ping is posted with no delay and id 0;
                    // with sleepTime 3000 the ping is sent after 3000 ms.
                    long sleepTime = 0;
                    if (responseDetails != null && responseDetails.getLong("sleepTime", 0) != 0) {
                        sleepTime = responseDetails.getLong("sleepTime", 0);
                    }
                    long id = 0;
                    if (responseDetails != null && responseDetails.getLong("id", 0) != 0) {
                        id = responseDetails.getLong("id", 0);
                    }
                    // FPS transfer screens poll the transfer status by numeric id; each ping goes
                    // through sendRequest, so it adds progress and joins requestList.
                    if (this instanceof FpsFragment || this instanceof FpsTransferOrganizationFragment
                            || this instanceof FpsMe2MeFragment) {
                        PingFpsTransferStatusRequest pingRequest = new PingFpsTransferStatusRequest(id);
                        pingRequest.addListener(new PingFpsTransferStatusRequestListener(this));
                        handler.postDelayed(() -> sendRequest(pingRequest), sleepTime);
                    }
                    String strId = "";
                    if (responseDetails != null && !responseDetails.getString("string_id", "").equals("")) {
                        strId = responseDetails.getString("string_id", "");
                    }
                    // The inner transfer screen stops its timer and polls the conversion status by
                    // the string id after the same delay.
                    if (this instanceof TransferInnerFragment) {
                        ((TransferInnerFragment) this).stopTimer();
                        PingOnlineConversionStatusRequest onlineConversionStatusRequest =
                                new PingOnlineConversionStatusRequest(strId);
                        onlineConversionStatusRequest.addListener(new PingOnlineConversionStatusRequestListener(this));
                        handler.postDelayed(() -> sendRequest(onlineConversionStatusRequest), sleepTime);
                    }
                    return true;
                case 18:
                    final Uri uri = Uri.parse(responseException.getDetails().getString("deeplink"));
                    ArrayList<String> listButton = responseException.getDetails().getStringArrayList("buttons");
                    // True only for a list that is present and empty; that case opens the deeplink
                    // at once, while a missing list shows the dialog.
                    boolean emptyList = listButton != null && listButton.isEmpty();
                    if (emptyList) {
                        Fragment fragment = DeepLinkUtils.getFragmentByLink(uri, getContext());
                        if (fragment != null) {
                            replaceLastFragment(fragment);
                        }
                    } else {
                        SimpleDialogFragment.Builder dialogBuilder = SimpleDialogFragment.createBuilder(this);
                        // The whole details bundle, including the deeplink, is attached so code 18
                        // in onPositiveButtonClicked can open it.
                        dialogBuilder.setMessage(responseException.getMessage())
                                .setPositiveButtonText(R.string.continue_btn)
                                .setRequestCode(18)
                                .setTargetFragment(DataDroidFragment.this, 18)
                                .setHideCancelButton(true)
                                .setData(responseException.getDetails());
                        if (listButton != null && listButton.contains(CANCEL)) {
                            dialogBuilder.setNegativeButtonText(R.string.negative);
                        }
                        dialogBuilder.show();
                    }
                    return true;
                case 19:
                    // A missing payload starts no check, but the error still counts as handled.
                    final Confirm3ds20To confirm3ds20To = responseException.getDetails().getParcelable(BUNDLE_DATA);
                    if (confirm3ds20To != null) {
                        start3ds20check(confirm3ds20To, request);
                    }
                    return true;
                case 9:
                    //Нужно сменить пароль
                    ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) ChangePasswordFragment.fromLogin();
                    activity.innerClick(changePasswordFragment, null);
                    return true;
                case -99:
                    //Удаленный пин код
                    LoginFragment.removeLogin();
                    Session.clearInstanceId();
                    if (request.getUrl().endsWith("json/loginByPin")) {
                        SimpleDialogFragment.createBuilder(this).setMessage(R.string.pin_code_instance_id_not_found).show();
                    } else if (!request.getUrl().endsWith("json/deletePin")) {
                        SimpleDialogFragment.createBuilder(this).setMessage(R.string.common_instance_id_not_found).show();
                    }
                    PinCodeFragment.resetToLoginFragment(activity);
                    return true;
                case -204:
                    // A fixed QR error text is shown and the server message is ignored.
                    final String errorQR = getResources().getString(R.string.qr_error);
                    final ViewStateInterface viewState = getViewState();
                    if (viewState != null) {
                        viewState.showError(errorQR, activity, type == 2);
                    }
                    return true;
                default:
                    break;
            }
            // Codes outside the switch get their text from ErrorHandler, based on the code and the
            // server message.
            final String textError = ErrorHandler.getTextError(getContext(), responseException.getErrorCode(), responseException.getMessage());
            final ViewStateInterface viewState = getViewState();
            if (viewState != null) {
                viewState.showError(textError, activity, type == 2);
            }
            return true;
        }
        return false;
    }

    public boolean isNeedOneMoreBackStack() {
        final Bundle arguments = getArguments();
        // Missing arguments or a missing flag mean false.
        return arguments != null && arguments.getBoolean("one_more_back_stack", false);
    }

    //Запустить 3ds2.0
    private void start3ds20check(Confirm3ds20To confirm3ds20To, Request request) {
        // Resets the result, the sent flag and any pending timeout from an earlier check before
        // the new one begins.
        threeDSServerTransID = confirm3ds20To.getThreeDSServerTransID();
        threeDSThreeDSMethodURL = confirm3ds20To.getThreeDSMethodURL();
        threeDsMethodCompId = null;
        isRequestAlreadySent = false;
        if (handlerFor3DS != null) {
            handlerFor3DS.removeCallbacks(runnable);
        }
        final ArrayList<Warning> warningList = (ArrayList<Warning>) confirm3ds20To.getWarnings();
        if (warningList != null && !warningList.isEmpty()) {
            // While the warnings are shown, the result is only stored; the request waits for
            // clickPositiveButton.
            WarningDialogFragment warningDialogFragment = (WarningDialogFragment) WarningDialogFragment.newInstance(warningList, request, this, false);
            showDialog(warningDialogFragment);
            isWarningDialogOpen = true;
        } else if (getViewState() != null) {
            getViewState().setProgressAdd();
        }
        // The WebView runs JavaScript with DOM storage; its client watches requests for the
        // notification address.
        webView3ds2 = new WebView(getContext());
        webView3ds2.getSettings().setJavaScriptEnabled(true);
        webView3ds2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView3ds2.getSettings().setDomStorageEnabled(true);
        webView3ds2.setWebViewClient(new Confirm3Ds20WebViewClient(getClass().getSimpleName()));
        webView3ds2.setWebChromeClient(new WebChromeClient());
        JSONObject jsonEncoded = new JSONObject();
        try {
            jsonEncoded.put(THREE_DS_METHOD_NOTIFICATION_URL, BACK_URL);
            jsonEncoded.put(THREE_DS_SERVER_TRANS_ID, confirm3ds20To.getThreeDSServerTransID());
        } catch (JSONException e) {
            // A JSONException is only printed, so the encoded data can lack one of the two fields.
            e.printStackTrace();
        }
        // The WebView is added to the content view when that view exists; otherwise it still posts
        // but is never attached.
        if (getView() != null) {
            contentLayout = (ViewGroup) getView().findViewById(R.id.content);
            if (contentLayout != null) {
                contentLayout.addView(webView3ds2);
            }
        }

        // Sent as one form field holding URL-safe Base64 of the JSON, with no line breaks and no
        // padding; 4 input bytes give 6 characters instead of 8 ending in "==".
        String threeDSMethodData =
                "threeDSMethodData=" + new String(Base64.encode(jsonEncoded.toString().getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        webView3ds2.postUrl(confirm3ds20To.getThreeDSMethodURL(), threeDSMethodData.getBytes(Constants.UTF_8));
        // The timeout is multiplied by 1000 to get milliseconds, so 10 gives 10000 ms before the
        // runnable fires.
        startTimer3Ds20((long) (confirm3ds20To.getThreeDSTimeOUT() * 1000));
    }

    private void startTimer3Ds20(Long threeDSTimeOUT) {
        handlerFor3DS = new Handler();
        handlerFor3DS.postDelayed(runnable, threeDSTimeOUT);
    }

    private void close3DsWebView() {
        Activity activity = getLifecycleActivity();
        if (activity != null) {
            // Removal is posted to the UI thread because shouldInterceptRequest, one of its
            // callers, does not run on it.
            activity.runOnUiThread(() -> {
                if (contentLayout != null) {
                    contentLayout.removeView(webView3ds2);
                }
            });
        }
    }

    /**
     * In this class it only sets the two flags, which stop the notification and the timeout from
     * sending a second time.
     */
    protected void send3Ds20request() {
        isRequestAlreadySent = true;
        code19isAlreadyTaken = true;
    }

    private void checkResponse3Ds20() {
        // A known result that was not yet sent goes out now; otherwise, such as when the result is
        // still pending, a progress step is shown on the UI thread while waiting.
        if (threeDsMethodCompId != null && !isRequestAlreadySent) {
            send3Ds20request();
        } else {
            if (getViewState() != null) {
                Activity activity = getLifecycleActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> getViewState().setProgressAdd());
                }
            }
        }
    }

    @Override
    public void clickPositiveButton() {
        // Ignored when no 3DS check is active, so the same dialog used for code 5 warnings does
        // nothing here.
        if (!TextUtils.isEmpty(threeDSServerTransID)) {
            isPositiveButtonClicked = true;
            checkResponse3Ds20();
        }
    }

    @Override
    public void onWarningDismiss() {
        if (!TextUtils.isEmpty(threeDSServerTransID)) {
            close3DsWebView();
            isWarningDialogOpen = false;
            // A progress step is hidden only when a result already exists, because then nothing is
            // still loading for the method check.
            if (threeDsMethodCompId != null && getViewState() != null) {
                getViewState().progressHide();
            }
            // When the user dismissed the dialog without confirming, the whole check is dropped
            // and the pending timeout is cancelled, so neither path can send afterwards.
            if (!isPositiveButtonClicked) {
                threeDsMethodCompId = null;
                code19isAlreadyTaken = false;
                threeDSServerTransID = null;
                threeDSThreeDSMethodURL = null;
                isPositiveButtonClicked = false;
                if (handlerFor3DS != null) {
                    handlerFor3DS.removeCallbacks(runnable);
                }
            }
        }
    }

    @Override
    public void onWarningShow() {
    }

    public boolean isCode19isAlreadyTaken() {
        return code19isAlreadyTaken;
    }

    /**
     * Gives the enum name, "U", "Y" or "N", or null while no result is known.
     */
    public String getThreeDsMethodCompId() {
        return threeDsMethodCompId != null ? threeDsMethodCompId.name() : null;
    }

    public String getThreeDSServerTransID() {
        return threeDSServerTransID;
    }

    public String getThreeDSThreeDSMethodURL() {
        return threeDSThreeDSMethodURL;
    }

    public boolean isNeedOneMoreBackStackConfirm() {
        final Bundle arguments = getArguments();
        return arguments != null && arguments.getBoolean(ONE_MORE_BACK_STACK_CONFIRM, false);
    }

    private int getAdditionalCountBackStackForConfirm() {
        final Bundle arguments = getArguments();
        // Same flag as isNeedOneMoreBackStackConfirm, expressed as 0 or 1 for the back step count.
        return arguments != null && arguments.getBoolean(ONE_MORE_BACK_STACK_CONFIRM, false) ? 1 : 0;
    }

    protected void sendFReportData(FReportParams fReportParams) {
        // Sent without a progress bar, using whatever login response the view model holds at this
        // moment.
        ActionUserLogRequest actionUserLogRequest =
                new ActionUserLogRequest((LoginResponse) loginFragmentViewModel.loginResponseData().getValue(), fReportParams);
        actionUserLogRequest.addListener(new ActionUserLogListener(this, actionUserLogRequest));
        sendRequest(actionUserLogRequest, false);
    }

    @Override
    public String getClickableSpanText() {
        return null;
    }

    @Override
    public void onSpanClick() {
    }

    @Override
    public boolean availableWithoutSession() {
        // Screens built on this class need a session unless a subclass overrides this.
        return false;
    }

    /**
     * Y means the notification carried the same transaction id, U means a different or missing
     * one, and N means the timeout fired first.
     */
    public enum ThreeDsMethodCompId {U, Y, N}

    private class Confirm3Ds20WebViewClient extends WebViewClientTlsCompat {
        public Confirm3Ds20WebViewClient(String tag) {
            super(tag);
        }

        @Override
        protected boolean actionWithUrl(String requestUrl) {
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only a request to exactly this address counts as the method notification; other URLs
            // pass through untouched.
            if (url.equals("https://android.payments.example/")) {
                close3DsWebView();
                // The result is compared with the stored transaction id.
                threeDsMethodCompId = getThreeDsMethodCompId(Uri.parse(url).getQueryParameter("threeDSServerTransID"), threeDSServerTransID);
                // While warnings are open, or after the check was dropped, the result is only
                // stored and not acted on.
                if (!isWarningDialogOpen && !TextUtils.isEmpty(threeDSServerTransID)) {
                    checkResponse3Ds20();
                }
            }

            // Always delegates, so the WebView's normal loading goes on after the check.
            return super.shouldInterceptRequest(view, url);
        }

        private ThreeDsMethodCompId getThreeDsMethodCompId(String threeDSServerTransIDRequest, String threeDSServerTransIDResponse) {
            // A null id from the notification gives U.
            if (threeDSServerTransIDRequest != null && threeDSServerTransIDRequest.equals(threeDSServerTransIDResponse)) {
                return ThreeDsMethodCompId.Y;
            } else {
                return ThreeDsMethodCompId.U;
            }
        }
    }

    protected static class PingFpsTransferStatusRequestListener extends OverContentRequestListener<DataDroidFragment> {

        PingFpsTransferStatusRequestListener(DataDroidFragment fragment) {
            super(fragment);
        }

        /**
         * Removes the failed ping and hides progress unless the code is 17; reusing
         * showCustomErrorDialog makes another 17 schedule the next ping, so polling goes on.
         */
        @Override
        public void onRequestCustomError(Request request, CustomRequestException exception) {
            if (requestList.contains(request)) {
                requestList.remove(request);
                if (getViewState() != null && exception.getErrorCode() != 17) {
                    getViewState().progressHide();
                }
                fragment.showCustomErrorDialog(exception, request, getType());
            }
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The money moved: the finances page is asked again, as after an FPS transfer.
            KoinJavaComponent.get(IAbstractFinancesViewModel.class).updateFinances();
            // Copies the flag into the bundle so the confirmation screen knows about the extra
            // back step.
            bundle.putBoolean("one_more_back_stack", fragment.isNeedOneMoreBackStack());
            fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(bundle, fragment, true), null);
        }
    }

    protected static class PingOnlineConversionStatusRequestListener extends OverContentRequestListener<DataDroidFragment> {

        PingOnlineConversionStatusRequestListener(DataDroidFragment fragment) {
            super(fragment);
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException exception) {
            // Same handling as the FPS ping: code 17 keeps the progress and schedules another
            // conversion status ping through showCustomErrorDialog.
            if (requestList.contains(request)) {
                requestList.remove(request);
                if (getViewState() != null && exception.getErrorCode() != 17) {
                    getViewState().progressHide();
                }
                fragment.showCustomErrorDialog(exception, request, getType());
            }
        }

        @Override
        public void setBundle(Bundle bundle) {
            // On success the confirmation screen is pushed without refreshing finances or copying
            // the back stack flag.
            fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(bundle, fragment, true), null);
        }
    }
}
