/*
 * Runs the QR payment flow: it takes a QR payload from the camera scanner, from a gallery image or
 * from a deep link argument, sends it as a form-parameters request and replaces itself with the
 * form that the reply points to. On the first start that is not a deep link it shows a one-time
 * onboarding screen. After that screen, or directly when onboarding is already done,
 * PermissionUtils.safeCalledAction starts the permission step with this fragment as PageHost,
 * which supplies the permission, the denied text and the action() and showDenied() steps. The
 * isNeedInternalStorage flag switches both the permission and what action() opens. Decoded text
 * goes through onDecoded and FormRequestListener to goToPay, and error code -101 is shown as an
 * empty state in place.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.MlCodeScaner;
import ru.taltavia.faktura.barcode.DecodeCallback;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.QrFormParamsRequest;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.QrFormParams;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.IntroDialog;
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingFragment;
import ru.taltavia.faktura.multibank.ui.fragment.select_service_fragment.ServiceSelectFragment;
import ru.taltavia.faktura.multibank.ui.view.FakturaToolbar;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class PayByQrCodeFragment extends DataDroidFragment
        implements PermissionUtils.PageHost,
        QrScannerFragment.QrDecoderCallbackWithInfo,
        IntroDialog.Host,
        View.OnClickListener,
        DecodeCallback {

    /**
     * Argument key for the type code; setTitle and the help dialog compare it with the value set
     * by newPayInstance, and any other value, including null, is treated as transfer.
     */
    private static final String TYPE = "qr_type";
    private static final String LINK = "link";

    private String type;
    private ViewState viewState;
    /**
     * When true, getPermission asks for storage read and action() opens the gallery picker instead
     * of the scanner; only the storage menu item sets it, and onViewCreated resets it.
     */
    private boolean isNeedInternalStorage;
    private View permissionError;
    /**
     * Set by onDecoded when the payload contains the nspk host; read only in the -101 branch to
     * show the FPS logo.
     */
    public boolean isNspk;
    /**
     * True only for newVerifyLinkInstance: onboarding and scanner are skipped, and goToPay then
     * accepts only an FPS_TRANSFER_ORG form type.
     */
    private boolean isDeeplink;

    @NonNull
    public static Fragment newPayInstance() {
        Fragment fragment = new PayByQrCodeFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, "sfrst_cwqrpayhk");
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    public static Fragment newTransferInstance() {
        Fragment fragment = new PayByQrCodeFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, "sfrst_cwtranfer");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts no TYPE, so type stays null; the title is blank anyway because isDeeplink is set.
     */
    public static Fragment newVerifyLinkInstance(String link) {
        Fragment fragment = new PayByQrCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_deeplink", true);
        args.putString(LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setTitle() {
        if (isDeeplink)
            setTitle(R.string.empty);
        else
            setTitle("sfrst_cwqrpayhk".equals(type) ? R.string.qr_pay : R.string.qr_transfer);
    }

    @Override
    public int getMenu() {
        return R.menu.menu_question;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_get_permission, container, false);
        viewState = new ViewState(v, savedInstanceState, false);
        permissionError = v.findViewById(R.id.permission_error);
        TextView textView = permissionError.findViewById(R.id.text);
        textView.setText(getDeniedText());
        permissionError.findViewById(R.id.btn).setOnClickListener(this);

        Bundle arguments = getArguments();
        // Type is null when there are no arguments.
        type = arguments != null ? arguments.getString(TYPE) : null;
        isDeeplink = arguments.getBoolean("is_deeplink", false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts in camera mode, so a storage choice from an earlier view does not
        // carry over.
        isNeedInternalStorage = false;

        // Onboarding depends on a preferences flag that showOnBoarding sets and never runs for a
        // deep link; a deep link decodes its stored link at once, otherwise the permission step
        // starts immediately.
        if (!FakturaApp.getPrefs().getBoolean("qr_pay_on_boarding_already_show_key", false) && !isDeeplink) {
            showOnBoarding();
        } else {
            if (isDeeplink) onDecoded(getArguments().getString(LINK));
            else
                PermissionUtils.safeCalledAction(this);
        }
    }


    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_qr_pay", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any menu inflated earlier and shows the storage menu, whose internal_storage item
        // both selection handlers below treat the same way.
        menu.clear();
        inflater.inflate(R.menu.menu_storage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.internal_storage) {
            isNeedInternalStorage = true;
            PermissionUtils.safeCalledAction(this);
            return true;
        } else return false;

    }

    /**
     * Coming back with the denied panel shown, for example from the settings page opened by
     * onClick, a camera permission granted meanwhile reopens the scanner without asking again;
     * storage mode waits for the menu item.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (permissionError.getVisibility() == View.VISIBLE) {
            if (PermissionUtils.permissionGranted(getContext(), getPermission()) && !isNeedInternalStorage)
                action();
        }
    }


    @Override
    public boolean onOptionsItemSelected(int item) {
        if (item == R.id.notifications_help) {
            // The help screens follow the type, so a null type shows the transfer screens.
            if ("sfrst_cwqrpayhk".equals(type)) {
                showDialog(IntroDialog.newQrPayScreens(null));
            } else {
                showDialog(IntroDialog.newQrTransferScreens(null));
            }
            return true;
        } else     if (item == R.id.internal_storage) {
            isNeedInternalStorage = true;
            PermissionUtils.safeCalledAction(this);
            return true;
        } else
            return false;

    }

    /**
     * Retry button on the denied panel: while the system still allows a rationale the permission
     * is asked again, otherwise the app's permission settings page is opened.
     */
    @Override
    public void onClick(View v) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getLifecycleActivity(), getPermission())) {
            PermissionUtils.safeCalledAction(this);
        } else {
            ActionUtils.goToPermissionSettings(getLifecycleActivity());
        }
    }

    @Override
    public void onClosePromo() {
        PermissionUtils.safeCalledAction(this);
    }

    @Override
    public void showDenied() {
        // Hides the content before showing the panel; onResume uses the panel's visibility to tell
        // that permission was denied.
        viewState.hideAll();
        permissionError.setVisibility(View.VISIBLE);
    }


    @Override
    public void action() {
        // Request code 20 is matched in onActivityResult; in camera mode the denied panel is
        // hidden and the scanner is opened with this fragment as its decode callback.
        if (isNeedInternalStorage)
            ActionUtils.chooseGalleryFile(this, 20);
        else {
            permissionError.setVisibility(View.GONE);
            innerClick(QrScannerFragment.newInstance(this, true));
        }

    }

    @Override
    public String getPermission() {
        // Permission and denied text follow the same flag; the panel text is set only once, in
        // onCreateView.
        if (isNeedInternalStorage)  return Manifest.permission.READ_EXTERNAL_STORAGE;
        else
            return Manifest.permission.CAMERA;
    }

    @StringRes
    @Override
    public int getDeniedText() {
        if (isNeedInternalStorage)  return R.string.perm_qr_internal;
        else
            return R.string.perm_qr;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Logs the result to analytics before PermissionUtils continues with the request code and
        // results.
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onDecoded(String link) {
        isNspk = link.contains("https://qr.nspk.ru/");
        Request request = new QrFormParamsRequest(link).addListener(new FormRequestListener(this));
        sendRequest(request);
    }

    @Override
    public void onError(String message) {
        // The decoder message is dropped and replaced by error code -204, which
        // showCustomErrorDialog passes on to the base handler because only -101 is handled here.
        showCustomErrorDialog(new CustomRequestException(-204), null, 0);
    }

    /**
     * Picks the next screen: a ServiceSelectFragment when there are services or alternative form
     * types, else the form fragment of the order form type; with null params or no type, f stays
     * null and the server-error empty state is shown.
     */
    private void goToPay(@Nullable QrFormParams qrFormParams) {
        Bundle args = getArguments();
        boolean fromPayment = false;
        // The flag from the arguments is forwarded both to ServiceSelectFragment and to the next
        // screen's bundle.
        if (args != null) {
            fromPayment = getArguments().getBoolean("is_from_payment_for_services", false);
        }

        Fragment f = null;
        if (qrFormParams != null) {
            List services = new ArrayList<>(qrFormParams.getServices());
            List<Order.Type> alternative = new ArrayList<>(qrFormParams.getAlternativeOrderFormTypes());
            // Example: 2 services and 0 alternatives open the selection screen; 0 and 0 fall
            // through to the single form type.
            if (services.size() != 0 || alternative.size() != 0)
                f = ServiceSelectFragment.newInstance(services, alternative, fromPayment);

            if (f == null) {
                if (qrFormParams.getOrderFormType() != null)
                    f = qrFormParams.getOrderFormType().getFormFragment();
            }
        }


        // For a deep link, anything but an FPS_TRANSFER_ORG form type ends on
        // DeepLinkErrorFragment; for example, type CREDIT_PAYMENT with no services gives false for
        // hasNotFpsAccounts and so the error screen.
        if (isDeeplink) {
            boolean hasNotFpsAccounts = qrFormParams != null
                    && qrFormParams.getOrderFormType() != null
                    && qrFormParams.getOrderFormType() == Order.Type.FPS_TRANSFER_ORG;

            if (qrFormParams == null
                    || qrFormParams.getOrderFormType() == null
                    || !hasNotFpsAccounts)
                f = new DeepLinkErrorFragment();
        }

        if (f == null) {
            viewState.setEmptyShow(R.string.server_error_code_1);
        } else {
            Bundle bundle = f.getArguments();
            // An arguments bundle is created when the target has none, so the params can be
            // attached to it.
            if (bundle == null) {
                f.setArguments(bundle = new Bundle());
            }

            boolean hasNotFpsAccounts = qrFormParams != null
                    && qrFormParams.getOrderFormType() != null
                    && qrFormParams.getOrderFormType() == Order.Type.FPS_TRANSFER_ORG;

            if (isDeeplink) {
                if (qrFormParams == null
                        || qrFormParams.getOrderFormType() == null
                        || !hasNotFpsAccounts)
                    f = new DeepLinkErrorFragment();
            }

            // The params travel under "fp"; one_more_back_stack is added only outside a deep link.
            bundle.putParcelable("fp", qrFormParams);
            if (!isDeeplink) bundle.putBoolean("one_more_back_stack", true);
            bundle.putBoolean("is_from_payment_for_services", fromPayment);
            replaceLastFragment(f);
        }
    }

    /**
     * Static listener that reaches the fragment through its base class; setBundle passes the
     * parsed params, possibly null, to goToPay.
     */
    protected static class FormRequestListener extends InsteadOfContentRequestListener<PayByQrCodeFragment> {
        FormRequestListener(PayByQrCodeFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            QrFormParams fp = bundle.getParcelable("json/qrFormParams");
            fragment.goToPay(fp);
        }
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException exception, @Nullable Request request, int SuspendedRequestType) {

        // Error -101 becomes an empty state with the server message and the nothing-found image,
        // plus the FPS logo for nspk payloads; returning true keeps the base dialog from showing.
        if (exception.getErrorCode() == -101) {
            viewState.setEmptyImage(R.drawable.ic_nothing_found);
            viewState.setEmptyShow(exception.getMessage());
            if (isNspk) viewState.showFpsLogo(true);
            if (!isDeeplink) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    List<Fragment> fragments = fm.getFragments();
                    // The last entry of getFragments is taken as the screen on top.
                    Fragment lastFragment = fragments.get(fragments.size() - 1);
                    if (lastFragment instanceof QrScannerFragment) {
                        // When the scanner is on top it is popped so the empty state shows, and
                        // the toolbar background and white back icon are set again.
                        fm.popBackStackImmediate();
                        BaseActivity ba = (BaseActivity) getLifecycleActivity();
                        if (ba != null) {
                            FakturaToolbar toolbar = ba.getToolbar();
                        toolbar.setBackgroundColor(ContextCompat.getColor(ba, R.color.toolbar_bg));
                            Drawable icon = toolbar.getNavigationIcon();
                            if (icon != null)
                                icon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));
                        }
                    }
                }
            }
            return true;
        }
        return super.showCustomErrorDialog(exception, request, SuspendedRequestType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 20 comes from chooseGalleryFile; the picked image goes to MlCodeScaner with this
        // fragment as its DecodeCallback.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {


                MlCodeScaner ml = new MlCodeScaner();
                ml.initScanerForImage(this);
                ml.decodeImage(data.getData(), getContext());

            }
        }
    }

    /**
     * Вводный экран при запуске процесса оплаты.
     */
    private void showOnBoarding() {
        // The onboarding button leaves onboarding through onBackPressed and then starts the
        // permission step.
        OnBoardingFragment onBoardingFragment = OnBoardingFragment.newInstance(
                R.drawable.ic_qr_onboarding, R.string.qr_onboarding_title,
                new ArrayList<>(Arrays.asList(R.string.qr_onboarding_description_1, R.string.qr_onboarding_description_2, R.string.qr_onboarding_description_3)),
                R.string.qr_onboarding_button_text, () -> {
                    onBackPressed();
                    PermissionUtils.safeCalledAction(this);
                }, true);

        SharedPreferences prefs = FakturaApp.getPrefs();

        // The flag is stored before the screen opens, so onboarding appears only once.
        if (!prefs.getBoolean("qr_pay_on_boarding_already_show_key", false)) {
            prefs.edit().putBoolean("qr_pay_on_boarding_already_show_key", true).apply();
            innerClick(onBoardingFragment);
        }

    }
}
