/*
 * A screen that shows the QR code of a user being added and lets the person check whether the
 * addition has been approved. It reads the DSSUser from the "data" extra, decodes its base64 QR
 * code into a bitmap and sizes the image as a square relative to the screen width. Approval
 * results, errors, cancel and back all go to UIManager's current response listener, which
 * showNewDevice installs. A network error of type 8 only shows a toast, so the person can check
 * again, and close(false) finishes the screen.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

public class UINewDeviceActivity extends UIDSSActivity {

    private static final String TAG = "UINewDeviceActivity";

    /**
     * Stays null when the intent has no "data" extra. Cancel and back then send null, which
     * showNewDevice answers with error code 1 and notifyClose(false).
     */
    private DSSUser user;

    ImageView qrCodeImageView;
    AppCompatTextView checkApprovalButton;
    AppCompatTextView cancelApprovalButton;

    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dsssdk_ic_back);
        }
    }

    @Override
    protected void setAttr() {
        setTAG(TAG);
        setContentLayoutId(R.layout.dsssdk_layout_new_device);
    }

    @Override
    protected void findViewsById() {

        qrCodeImageView = findViewById(R.id.dsssdk_qr_code_image_view);
        checkApprovalButton = findViewById(R.id.dsssdk_btn_check_add_device);
        cancelApprovalButton = findViewById(R.id.dsssdk_btn_cancel_add_device);
    }

    @Override
    protected void applyTheme() {
        MyDss.getAppearance().applyTheme(toolbar, MyDss.getAppearance().getBaseAppearance().getMain());
        MyDss.getAppearance().applyTheme((View)findViewById(R.id.dsssdk_main_coordinator), MyDss.getAppearance().getViews().getMain());
        MyDss.getAppearance().applyTheme((TextView)findViewById(R.id.dsssdk_btn_check_add_device), MyDss.getAppearance().getButtons().getPrimary());
        MyDss.getAppearance().applyTheme((TextView)findViewById(R.id.dsssdk_btn_cancel_add_device), MyDss.getAppearance().getButtons().getSecondary());
        MyDss.getAppearance().applyTheme((TextView)findViewById(R.id.dsssdk_title), MyDss.getAppearance().getLabels().getH1());

        // A statusBarColor of -1 leaves the system color as it is. setStatusBarColor exists only
        // from API 21, hence the version check.
        if (MyDss.getAppearance().getBaseAppearance().statusBarColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, MyDss.getAppearance().getBaseAppearance().statusBarColor));
        }
    }

    @Override
    protected void pause() {

    }

    @Override
    protected void updateUI() {

    }

    @Override
    protected void initInterface() {
        initActionBar();

        try {
            // The view fields must already be set by findViewsById, since the listeners below use
            // them.
            if (getIntent() != null) {

                user = (DSSUser)getIntent().getSerializableExtra("data");
                String qrCodeBase64 = user.getQrCode();
                Logger2.logDebug(TAG, "Raw (base64) QR code data to be shown: " + qrCodeBase64);
                if (qrCodeBase64 == null) {
                    throw new Exception("QR-code value extracted from user is null");
                }

                // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which
                // lands in the outer catch.
                byte[] qrCodeData = Base64.decode(qrCodeBase64, 0);
                if (qrCodeData == null) {
                    throw new Exception("Cannot decode QR-code");
                }

                // making qr block 1:1 size (for any devices and scales)
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;
                    double factor = 0.88;
                    // For example, a screen 1080 px wide gives 1080 × 0.88 = 950.4, truncated to a
                    // 950 × 950 px square.
                    int squareDimensionPx = (int) (screenWidth * factor);
                    qrCodeImageView.getLayoutParams().height = squareDimensionPx;
                    qrCodeImageView.getLayoutParams().width = squareDimensionPx;
                } catch (Exception e) {
                    Logger2.logErrorWithThrowable(TAG, "Cannot show QR-code as required", e);
                    /* resizing failed, the image is shown anyway */
                }

                // BitmapFactory returns null for bytes that are not an image, which leaves the
                // view empty instead of throwing.
                qrCodeImageView.setImageBitmap(BitmapFactory.decodeByteArray(qrCodeData, 0, qrCodeData.length));
            }
        } catch (Exception e) {
            // A missing extra, null QR value or bad base64 all end here. The DSSError(1) sent
            // makes showNewDevice dispatch that error and call notifyClose(false), which finishes
            // this screen through close().
            Logger2.logErrorWithThrowable(TAG, "Cannot parse intent", e);
            if (UIManager.getResponseListener() != null) {
                UIManager.getResponseListener().response(new DSSError(1));
            }
        }

        checkApprovalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while a check is in flight so repeated taps do not start parallel
                // requests; each of the three callbacks re-enables it.
                checkApprovalButton.setEnabled(false);
                checkApprovalButton.setText(R.string.dsssdk_btn_checking);
                DSSUsersManagerNonQual.checkApprovalStatus(user,new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        checkApprovalButton.setEnabled(true);
                        checkApprovalButton.setText(R.string.dsssdk_btn_check);
                        if (UIManager.getResponseListener() != null) {
                            UIManager.getResponseListener().response(error);
                        }
                    }

                    @Override
                    public void success(DSSUser u) {
                        checkApprovalButton.setEnabled(true);
                        checkApprovalButton.setText(R.string.dsssdk_btn_check);
                        if (UIManager.getResponseListener() != null) {
                            UIManager.getResponseListener().response(u);
                        }
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        checkApprovalButton.setEnabled(true);
                        checkApprovalButton.setText(R.string.dsssdk_btn_check);
                        // Type 8 keeps the person on this screen with a toast so they can check
                        // again; every other network error is forwarded to the response listener.
                        if (error.getType() == 8) {
                            Toast.makeText(UINewDeviceActivity.this, R.string.dsssdk_error_device_not_confirmed, Toast.LENGTH_LONG).show();
                        } else {
                            if (UIManager.getResponseListener() != null) {
                                UIManager.getResponseListener().response(error);
                            }
                        }
                    }
                });
            }
        });

        cancelApprovalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the unchanged user, so showNewDevice treats cancel like a user result and
                // runs the FINISH step.
                if (UIManager.getResponseListener() != null) {
                    UIManager.getResponseListener().response(user);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so the activity consumes all menu selections.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (UIManager.getResponseListener() != null) {
            UIManager.getResponseListener().response(user);
        }
        overridePendingTransition(R.anim.nothing, R.anim.slide_right_exit);
    }

    @Override
    public void error(DSSError error) {

    }

    @Override
    public void error(DSSNetworkError error) {

    }

    @Override
    public void close(boolean success) {
        // Only a failed close finishes here; close(true) leaves the screen open.
        if (!success) {
            finish();
        }
    }

    @Override
    protected void startTest() {

    }
}
