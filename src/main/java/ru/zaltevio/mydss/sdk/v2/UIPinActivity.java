/*
 * A screen that collects either an activation code or a signing password and hands it to
 * UIManager's response listener. In initInterface, the intent's "data" extra picks the purpose,
 * and the user's password policy chooses between a free-text field and a dot row with an on-screen
 * keypad. For a password, a stored biometric key may be offered and its prompt launched at once.
 * Every entry path (keypad completion, the editor's done action, bytes passed to fingerprintPass)
 * ends in next, which submits a non-empty value. Back, Up and the forgot-password link report a
 * cancel result instead, and errors clear the current input and show a message until the user
 * types again.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import javax.crypto.Cipher;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class UIPinActivity extends BaseFingerprintActivity {

    /**
     * Typing any character hides the error; the length check keeps a message visible when
     * showError itself empties the field, which fires this watcher with zero length.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                showError(null);
        }
    };

    private View fingerprintLayout;
    private ImageView fingerprint;
    private UINumberKeyboard keyboard;
    private TextView txtTitle, txtError;
    private EditText etPassword;
    private UIPinLayout pins;
    private AppCompatTextView forgotPasswordButton;

    private Purpose valuePurpose;
    private DSSUser user;
    /**
     * Signing-code password policy of the current user, or -1 when no user is set; only
     * showEditText reads it.
     */
    private int policy;

    @Override
    protected void initInterface() {

        // Order matters: initUser sets valuePurpose and policy, which checkPasswordPolicy and
        // initViews read, and it uses keyboard and pins, so the views must already be found.
        initActionBar();
        // The extra is an ordinal into Purpose: 0 selects ActivationCode, 1 EnterPassword, a
        // missing extra defaults to ActivationCode, and any other value raises an index error.
        initUser(Purpose.values()[getIntent().getIntExtra("data", Purpose.ActivationCode.ordinal())]);
        checkPasswordPolicy();
        initViews();
    }

    @Override
    protected void updateUI() {

    }

    @Override
    protected void setAttr() {
        setContentLayoutId(R.layout.dsssdk_layout_pin);
        setTAG(UIPinActivity.class.getSimpleName());
    }

    @Override
    protected void findViewsById() {

        txtTitle = findViewById(R.id.dsssdk_txt_title);
        txtError = findViewById(R.id.dsssdk_txt_error);
        keyboard = findViewById(R.id.dsssdk_keyboard);
        etPassword = findViewById(R.id.dsssdk_et_password);
        pins = findViewById(R.id.dsssdk_pins);
        fingerprintLayout = findViewById(R.id.dsssdk_fingerprint_layout);
        fingerprint = findViewById(R.id.dsssdk_fingerprint);
        forgotPasswordButton = findViewById(R.id.dsssdk_forgot_password);
    }

    @Override
    protected void pause() {

    }

    /**
     * Настройка экрана под цель использования активити
     *
     * @param purpose цель использования активити
     */
    private void initUser(Purpose purpose) {
        user = DSSUsersManager.getOptions().user;
        policy = user != null ? user.getPasswordPolicy(User.CodeType.CODE_TYPE_SIGN) : -1;

        valuePurpose = purpose;

        // Hidden by default; only checkTypeKey shows it again, when a usable stored biometric key
        // exists.
        keyboard.hideFingerprintButton();
        String title = null;
        String message = null;
        int length = 0;

        switch (valuePurpose) {
            case EnterPassword:
                title = getString(R.string.dsssdk_title_input_pin);
                message = getString(R.string.dsssdk_txt_input_pin);
                length = 6;
                checkTypeKey();
                break;

            case ActivationCode:

                title = getString(R.string.dsssdk_title_activation);
                message = getString(R.string.dsssdk_txt_enter_code_activation_title);
                // A configured length of 0 means unset and falls back to 6 digits; e.g. a setting
                // of 8 gives eight dots.
                length = DSSUsersManager.getOptions().activationCodeLength == 0 ? 6 : DSSUsersManager.getOptions().activationCodeLength;
                break;
        }
        updateTexts(title, message);
        showError(null);
        pins.setPinLength(length);
    }

    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dsssdk_ic_back);
        }
    }

    private void initViews() {
        etPassword.addTextChangedListener(textWatcher);

        // The done action on the soft keyboard submits whatever is in the text field through
        // runStartTest.
        etPassword.setOnEditorActionListener(new DoneActionListener(etPassword, () -> runStartTest()));

        fingerprint.setOnClickListener(this::onFingerprintClick);

        // A full dot row goes to next, the same path as typed or fingerprint input.
        pins.setPinListener(this::next);

        keyboard.setKeyListener(new UINumberKeyboard.KeyListener() {
            @Override
            public void onDigit(int digit) {
                showError(null);
                pins.addDigit(digit);
            }

            @Override
            public void onDelete() {
                showError(null);
                pins.deleteLastDigit();
            }

            @Override
            public void onFingerprint() {

                if (BiometryUtils.getInstance().isBiometryAvailable() && BiometricKeyHelper.isReady()) {
                    startFingerPrintSensor();
                } else {
                    showError(getString(R.string.dsssdk_error_fingerprint_error));
                }
            }
        });
        // An activation has no forgot-password route; for a password the link reports a cancel
        // error and closes the screen.
        if (valuePurpose == Purpose.ActivationCode)
            forgotPasswordButton.setVisibility(View.GONE);
        else {
            forgotPasswordButton.setVisibility(View.VISIBLE);
            forgotPasswordButton.setOnClickListener(this::onCancelClick);
        }
    }

    private void checkPasswordPolicy() {
        // The text field and the keypad are exclusive: either the field with focus, or the dots
        // and keypad with the field gone.
        if (showEditText()) {
            etPassword.requestFocus();
            pins.setVisibility(View.GONE);
            keyboard.setVisibility(View.GONE);
        } else {
            etPassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void startTest() {
        // Submits a fixed string for each purpose straight to submitPassword, skipping the views
        // and the empty check in next.
        switch (valuePurpose) {
            case EnterPassword:
                submitPassword("1q2w3e4rT");
                break;

            case ActivationCode:
                submitPassword("11111111");
                break;
        }
    }

    private void runStartTest() {
        // The soft keyboard is hidden before submitting; an empty field is then ignored by next.
        hideKeyboard();
        next(etPassword.getText().toString());
    }

    private void activate(String code) {
        if (UIManager.getResponseListener() != null)
            UIManager.getResponseListener().response(code);
    }

    private void onFingerprintClick(View view) {

        if (BiometryUtils.getInstance().isBiometryAvailable() && BiometricKeyHelper.isReady()) {
            startFingerPrintSensor();
        } else {
            showError(getString(R.string.dsssdk_error_fingerprint_error));
        }
    }

    private void onCancelClick(View view) {

        if (UIManager.getResponseListener() != null)
            UIManager.getResponseListener().response(new DSSError(31));
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_right_exit);
    }

    /**
     * Called only for EnterPassword and reads user.getName(), so a user must be set. The
     * fingerprint is offered only if a protection item is stored for this user, biometry is
     * available and ready, and the user doesn't deny OS-protected storage of the signing code.
     */
    private void checkTypeKey() {
        ProtectionItem protectionItem = StorageSchema.getInstance().getProtectionItem(user.getName());

        keyboard.hideFingerprintButton();
        if (protectionItem != null && (BiometryUtils.getInstance().isBiometryAvailable() && BiometricKeyHelper.isReady()) &&
                !user.isDenyStoreWithOSProtection(User.CodeType.CODE_TYPE_SIGN)) {
            // The crypto object is built in decrypt mode from the stored salt and size;
            // startFingerPrintSensor passes it to the prompt, so it must exist first.
            initCryptoObject(protectionItem.getSalt(), protectionItem.getSize(), Cipher.DECRYPT_MODE);
            keyboard.showFingerprintButton();
            // In text-field mode the keypad is hidden, so the separate fingerprint layout is shown
            // instead.
            if (showEditText()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            }
            Logger2.logInfo(getTAG(), "Launching fingerprint sensor");
            startFingerPrintSensor();
        }
    }

    @Override
    public void close(boolean code) {
        // A false result closes the screen; true keeps it open.
        if (!code)
            finish();
    }

    private void submitPassword(String password) {

        if (UIManager.getResponseListener() != null)
            UIManager.getResponseListener().response(password);
    }

    private void showError(String error) {
        // INVISIBLE keeps the error line's space, so the layout doesn't jump when a message
        // appears.
        txtError.setVisibility(error != null ? View.VISIBLE : View.INVISIBLE);

        if (error != null) {
            // Any error wipes the current entry in whichever input mode is active, so the user
            // starts over.
            if (showEditText()) {
                etPassword.setText("");
                etPassword.requestFocus();
            } else {
                pins.clearPin();
            }
            txtError.setText(error);
        }
    }

    private boolean showEditText() {
        // True only for password entry when Utilities.isLessThanTwo(policy) is false; activation
        // codes always use the dots and keypad.
        return valuePurpose == Purpose.EnterPassword && !Utilities.isLessThanTwo(policy);
    }

    @Override
    public void onBackPressed() {
        // After the base handling, the listener gets response() with no arguments and the screen
        // slides down.
        super.onBackPressed();
        if (UIManager.getResponseListener() != null)
            UIManager.getResponseListener().response();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
    }

    /**
     * Действие по нажатию на кнопку "назад" в заголовке.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, not only Up.
        return true;
    }

    enum Purpose {
        ActivationCode,
        EnterPassword;
    }

    @Override
    public void fingerprintPass(byte[] outPassword, int type) {

        // Converts the bytes with the platform default charset, then takes the normal submit path.
        next(new String(outPassword));
    }

    @Override
    public void error(DSSError error) {
        showError(error.getMessage());
    }

    @Override
    public void error(DSSNetworkError error) {
         showError(error.getMessage());
    }

    @Override
    public void fingerprintError() {
        toast(R.string.dsssdk_error_fingerprint_unlocking);
    }

    /**
     * Запуск действий в зависимости от типа работы активити
     *
     * @param data пользовательские данные
     */
    void next(String data) {
        // Empty input is dropped without a message; otherwise any shown error is cleared and the
        // value goes out according to the purpose.
        if (!data.isEmpty()) {
            showError(null);
            switch (valuePurpose) {
                case EnterPassword:
                    submitPassword(data);
                    break;
                case ActivationCode:
                    activate(data);
                    break;
            }
        }
    }

    void startFingerPrintSensor() {
        // Uses the cryptoObject prepared by initCryptoObject; success is passed to
        // onFingerprintSuccess, a cancel is only logged, and errors show as a short toast.
        requireFingerprint(
                getString(R.string.dsssdk_title_fingerprint_required),
                getString(R.string.dsssdk_message_fingerprint_required),
                getString(R.string.dsssdk_btn_cancel), cryptoObject,
                new UIDSSActivity.FingerprintCallback() {

                    @Override
                    public void onSuccess(BiometricPrompt.CryptoObject objects) {
                        UIPinActivity.this.onFingerprintSuccess(objects);
                    }

                    @Override
                    public void onCancelled(int errCode) {
                        Logger2.logWarning(getTAG(), "Cancelled providing fingerprint");
                    }

                    @Override
                    public void onError(String errString) {
                        Toast.makeText(UIPinActivity.this, errString, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateTexts(String title, String message) {
        setTitle(title);
        txtTitle.setText(message);
    }

    @Override
    protected void applyTheme() {
        MyDss.getAppearance().applyTheme(
                toolbar,
                MyDss.getAppearance().getBaseAppearance().getMain()
        );

        MyDss.getAppearance().applyTheme(
                (View) findViewById(R.id.dsssdk_main_coordinator),
                MyDss.getAppearance().getViews().getMain()
        );

        MyDss.getAppearance().applyTheme(
                txtError,
                MyDss.getAppearance().getLabels().getError()
        );
        MyDss.getAppearance().applyTheme(
                txtTitle,
                MyDss.getAppearance().getLabels().getH2()
        );
        MyDss.getAppearance().applyTheme(
                etPassword,
                MyDss.getAppearance().getLabels().getEditText()
        );


        MyDss.getAppearance().applyTheme(
                etPassword,
                MyDss.getAppearance().getViews().getEditText()
        );

        MyDss.getAppearance().applyTheme(
                forgotPasswordButton,
                MyDss.getAppearance().getButtons().getForgotPIN()
        );

        pins.applyAppearance(MyDss.getAppearance().getButtons().getDots());

        // The standalone fingerprint view gets the keyboard button style and then the fingerprint
        // image style, the same pair the keypad's fingerprint button gets.
        MyDss.getAppearance().applyTheme(
                fingerprint,
                MyDss.getAppearance().getButtons().getKeyboard()
        );

        MyDss.getAppearance().applyTheme(
                fingerprint,
                MyDss.getAppearance().getImages().getKeyboardFingerprint()
        );

        keyboard.applyAppearance(MyDss.getAppearance().getButtons().getKeyboard());

        // statusBarColor is used as a color resource id, with -1 meaning unset; setStatusBarColor
        // exists only from Lollipop, hence the version check.
        if (MyDss.getAppearance().getBaseAppearance().statusBarColor != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(
                        this,
                        MyDss.getAppearance().getBaseAppearance().statusBarColor)
                );
            }
        }
    }
}
