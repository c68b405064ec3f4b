/*
 * Hosts a full-screen camera code scanner and hands each decoded string back to the fragment that
 * opened it, which is held as the target fragment. onCreateView builds the scanner inside the
 * layout and starts the timer, and the resume, pause and destroy callbacks are forwarded to that
 * scanner. A result goes to a QrDecoderCallback's onDecoded or, for a ChildHost, into the
 * BarcodeControl found by the target request code; the screen then closes unless the host is
 * PayByQrCodeFragment. Gallery images picked from the menu are decoded by a second scanner that
 * reports through the same callbacks. Both onDecoded and onError send an analytics event built
 * from the menu-press flags and the elapsed time.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.HashMap;

import ru.taltavia.faktura.MlCodeScaner;
import ru.taltavia.faktura.barcode.DecodeCallback;
import ru.taltavia.faktura.common.ActivityHost;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.forms.BarcodeControl;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class QrScannerFragment extends BaseFragment implements FullScreen, DecodeCallback, BackInterface, ActivityHost {

    /**
     * A message equal to this value is reported to analytics under its own outcome key, ahead of
     * the success or error keys.
     */
    public static final String NOT_DECODED = "not_decoded";
    /**
     * Request code for the gallery picker; onActivityResult only decodes results that carry it.
     */
    private static final int REQ_CODE_QR_IMAGE = 20;
    private final String QR_SCANNER = "qr_scaner";
    private final String DECODED_SUCCESS = "decoded_success";
    private final String DECODED_ERROR = "decoded_error";
    private final String TIME_DECODING = "time_decoding";
    private final String PRESS_FLASH = "press_flash";
    private final String PRESS_HELP = "press_help";
    private final String INTERNAL_STORAGE = "internal_storage";
    private final String SCAN_CAMERA = "scan_camera";

    private MlCodeScaner codeScanner;
    /**
     * Menu-press flags are set once and never cleared, so every analytics event describes the
     * whole time this fragment has been open.
     */
    private boolean pressInternalStorage = false;
    private boolean pressFlash = false;
    private boolean pressHelp = false;
    /**
     * Set in onCreateView; the elapsed seconds since then are sent with each analytics event.
     */
    private Long timeStart;
    /**
     * Read from getTargetFragment in onCreateView, so it is null until the view has been created.
     */
    private Fragment callback;
    /**
     * Set by the first analytics event and exposed through isHasSendedAnalytics.
     */
    private boolean hasSendedAnalytics = false;

    public QrScannerFragment() {
    }


    /**
     * The request code also serves as the view id that onDecoded asks a ChildHost for, so a
     * ChildHost caller passes the id of its barcode control.
     */
    public static Fragment newInstance(Fragment callback, int requestCode) {
        QrScannerFragment fragment = new QrScannerFragment();
        fragment.setTargetFragment(callback, requestCode);
        return fragment;
    }

    /**
     * Uses a fixed request code of 42; the "opk_one_prod" argument is only set when true, so
     * otherwise the fragment has no arguments bundle.
     */
    public static Fragment newInstance(Fragment callback, boolean isOneProduct) {
        QrScannerFragment fragment = new QrScannerFragment();
        fragment.setTargetFragment(callback, 42);
        if (isOneProduct) {
            Bundle args = new Bundle();
            args.putBoolean("opk_one_prod", true);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        codeScanner = new MlCodeScaner();
        RelativeLayout rl = root.findViewById(R.id.parent_rel);
        // The fragment is passed to initScaner, so camera results return through onDecoded and
        // onError.
        codeScanner.initScaner(rl, this, this, FakturaApp.crashlytics);
        callback = getTargetFragment();
        timeStart = Calendar.getInstance().getTimeInMillis();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setColorArrowBack();
    }

    /**
     * Tints the back arrow with accent_color; a missing resource is only logged and leaves the
     * default arrow in place.
     */
    private void setColorArrowBack() {
        try {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            int white = getResources().getColor(R.color.accent_color);
            upArrow.setColorFilter(white, PorterDuff.Mode.SRC_ATOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                AppCompatActivity activity = (AppCompatActivity) getLifecycleActivity();
                if (activity != null) {
                    ActionBar bar = activity.getSupportActionBar();
                    if (bar != null) {
                        bar.setHomeAsUpIndicator(upArrow);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.empty);
    }

    @Override
    public void onDecoded(final String decodedText) {
        // Analytics are sent before the activity check, so the event is recorded even if the
        // fragment is already detached.
        sendAnalyticsEvent(true, decodedText);
        Activity activity = getLifecycleActivity();
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (callback instanceof QrDecoderCallback) {
                    ((QrDecoderCallback) callback).onDecoded(decodedText);
                } else if (callback instanceof ChildHost) {
                    // Looks the control up by the target request code, e.g. newInstance(host, 7)
                    // makes the decoded text the default value of child view 7.
                    View c = ((ChildHost) callback).getChildById(getTargetRequestCode());
                    if (c instanceof BarcodeControl) {
                        ((BarcodeControl) c).setDefValue(decodedText);
                    }
                }
                // A PayByQrCodeFragment host keeps the scanner open; any other host gets the
                // one-product back handling and then a back press that closes this screen.
                if (!(callback instanceof PayByQrCodeFragment)) {
                    oneProductBackBehaviour();
                    onBackPressed();
                }
            });
    }

    @Override
    public void onError(String decodedText) {
        // An empty error text is replaced with the scanner-initialisation message before the toast
        // and the analytics event.
        if (decodedText.isEmpty())
            decodedText = getContext().getString(R.string.qr_scanner_init_error);
        UiUtils.showCenterToast(getContext(), decodedText);
        sendAnalyticsEvent(false, decodedText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        // The gallery entry appears only when the selected bank allows QR payment.
        if (BanksHelper.getSelectedBank() != null && BanksHelper.getSelectedBank().getSettings().isQrPayEnabled()) {
            inflater.inflate(R.menu.menu_storage, menu);
        }
        if (codeScanner.isFlashSupported()) {
            inflater.inflate(R.menu.menu_cs_flash, menu);
        }
        // A host that adds info can contribute its own menu resource; 0 means it adds none.
        if ((callback instanceof QrDecoderCallbackWithInfo) && ((QrDecoderCallbackWithInfo) callback).getMenu() != 0) {
            inflater.inflate(((QrDecoderCallbackWithInfo) callback).getMenu(), menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.cs_flash_btn);
        if (item != null) {
            // The icon and title follow the current flash state, so the menu must be invalidated
            // after each toggle.
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setTitle(codeScanner.getFlashEnabledText());
            item.setIcon(getFlashEnabledResource());
        }
    }

    private int getFlashEnabledResource() {
        // The icon shows the action a press will take: with the flash on, the "off" icon is shown.
        return codeScanner.isFlashEnabled() ? R.drawable.ic_cs_flash_off : R.drawable.ic_cs_flash_on;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cs_flash_btn) {
            pressFlash = true;
            codeScanner.setFlashEnabled(!codeScanner.isFlashEnabled());
            // Invalidating triggers onPrepareOptionsMenu, which refreshes the flash item's title
            // and icon.
            invalidateOptionsMenu();
            return true;
        }
        // The gallery is opened only for ChildHost hosts, and the method does not return here, so
        // the item still reaches the host check below.
        if (item.getItemId() == R.id.internal_storage && callback instanceof ChildHost) {
            pressInternalStorage = true;
            ActionUtils.chooseGalleryFile(this, REQ_CODE_QR_IMAGE);
        }
        if (item.getItemId() == R.id.notifications_help) {
            pressHelp = true;
        }
        // A QrDecoderCallbackWithInfo host decides the result for every item except flash,
        // including the gallery and help items.
        if (callback instanceof QrDecoderCallbackWithInfo)
            return ((QrDecoderCallbackWithInfo) callback).onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        codeScanner.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        codeScanner.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        codeScanner.onDestroy();
    }

    @Override
    public boolean customBackBehaviour() {
        return oneProductBackBehaviour();
    }

    public void sendAnalyticsEvent(boolean success, String decodedText) {
        hasSendedAnalytics = true;
        // The same data goes out twice, as a Bundle and as a map with matching nesting.
        Analytics.sendAnalyticsEvent(QR_SCANNER, createAnalyticsBundle(success, decodedText), createAnalyticsMap(success, decodedText));
    }

    /**
     * Nesting is source, then outcome, then details, e.g. a camera success gives {scan_camera:
     * {decoded_success: {time_decoding, host_fragment, message, press_flash, press_help}},
     * host_fragment}.
     */
    private HashMap<String, Object> createAnalyticsMap(boolean success, String decodedText) {
        HashMap<String, Object> input = new HashMap<>();
        input.put(TIME_DECODING, TimeUtils.differenceSec(timeStart, Calendar.getInstance().getTimeInMillis()));
        input.put("host_fragment", getAnalyticsFragmentName());
        input.put("message", decodedText);
        input.put(PRESS_FLASH, String.valueOf(pressFlash));
        input.put(PRESS_HELP, String.valueOf(pressHelp));

        HashMap<String, Object> result = new HashMap<>();
        result.put(getScanRezult(success, decodedText), input);

        HashMap<String, Object> output = new HashMap<>();
        output.put(pressInternalStorage ? INTERNAL_STORAGE : SCAN_CAMERA, result);
        output.put("host_fragment", getAnalyticsFragmentName());
        return output;
    }

    /**
     * Same shape as createAnalyticsMap, with every value stored as a string.
     */
    private Bundle createAnalyticsBundle(boolean success, String decodedText) {
        Bundle input = new Bundle();
        input.putString(TIME_DECODING, TimeUtils.differenceSec(timeStart, Calendar.getInstance().getTimeInMillis()));
        input.putString("host_fragment", getAnalyticsFragmentName());
        input.putString("message", decodedText);
        input.putString(PRESS_FLASH, String.valueOf(pressFlash));
        input.putString(PRESS_HELP, String.valueOf(pressHelp));

        Bundle result = new Bundle();
        result.putBundle(getScanRezult(success, decodedText), input);

        Bundle output = new Bundle();
        output.putBundle(pressInternalStorage ? INTERNAL_STORAGE : SCAN_CAMERA, result);
        output.putString("host_fragment", getAnalyticsFragmentName());
        return output;
    }

    private String getScanRezult(boolean success, String decodedText) {
        // NOT_DECODED is checked first, so it wins whether success is true or false.
        if (decodedText.equals(NOT_DECODED))
            return NOT_DECODED;
        return success ? DECODED_SUCCESS : DECODED_ERROR;
    }

    public boolean isHasSendedAnalytics() {
        return hasSendedAnalytics;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored; a chosen image is decoded by a new scanner set up for
        // images, not the camera one.
        if (requestCode == REQ_CODE_QR_IMAGE && resultCode == Activity.RESULT_OK) {
            MlCodeScaner codeScanner = new MlCodeScaner();
            codeScanner.initScanerForImage(this);
            codeScanner.decodeImage(data.getData(), getContext());
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Receives the decoded text directly; onDecoded checks for it before ChildHost.
     */
    public interface QrDecoderCallback {
        void onDecoded(String text);
    }

    /**
     * Lets the host add a menu and handle item presses while the scanner is open.
     */
    public interface QrDecoderCallbackWithInfo extends QrDecoderCallback {
        int getMenu();

        boolean onOptionsItemSelected(int itemId);
    }

    /**
     * Lets the scanner put the decoded text into a host's child view found by id.
     */
    public interface ChildHost {
        View getChildById(int id);
    }
}
