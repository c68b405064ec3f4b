/*
 * A keypad view that inflates a layout with ten digit keys and two image buttons, can resize every
 * button from XML attributes or setter calls, and forwards taps to one KeyListener. Each
 * constructor that takes attributes runs readAttributes before initViews. initViews finds the
 * views, applies the sizes and wires the clicks, so the size fields are set before applyDimensions
 * reads them. A key's position in the keys list is the digit it reports. The left auxiliary button
 * serves as the fingerprint button and the right one as delete.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Цифровая клавиатура из 12 кнопок (цифры +стрелочка + отпечаток пальца.)
 */
class UINumberKeyboard extends ConstraintLayout {

    static {
        // Process-wide AppCompat switch, set once when the class loads, so vector drawables
        // referenced from resources can load on older platform versions before any keyboard
        // inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Digit keys in digit order: index i holds dsssdk_key<i>, and that index is what onDigit
     * reports.
     */
    private List<TextView> keys;
    private ImageView removeButton, fingerprintButton;
    /**
     * Button size in pixels or a layout constant; -1 is the sentinel for leaving the layout's own
     * size untouched.
     */
    private int keyWidth, keyHeight;
    private KeyListener listener;

    public UINumberKeyboard(Context context) {
        super(context);
        keyWidth = -1;
        keyHeight = -1;
        initViews();
    }

    public UINumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
    }

    public UINumberKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews();
    }

    /**
     * Чтение свойств, указанных в разметке
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.dsssdk_NumberKeyboard,
                0, 0
        );
        try {
            // getLayoutDimension yields pixels, or -2 for wrap_content, or -1 for both
            // match_parent and a missing attribute, so match_parent is treated like an absent
            // value and skipped by the setters.
            keyWidth = a.getLayoutDimension(R.styleable.dsssdk_NumberKeyboard_dsssdk_numberkeyboard_keyWidth, -1);
            keyHeight = a.getLayoutDimension(R.styleable.dsssdk_NumberKeyboard_dsssdk_numberkeyboard_keyHeight, -1);
        } finally {
            // A TypedArray must be recycled after reading; finally does it even if a lookup
            // throws.
            a.recycle();
        }
    }

    /**
     * Задание размеров клавиш по значению из свойств
     */
    private void applyDimensions() {
        // Only the constructors that take attrs call readAttributes; the single-argument
        // constructor sets both fields to -1 itself, so the layout sizes are kept.
        setKeyWidth(keyWidth);
        setKeyHeight(keyHeight);
    }

    /**
     * Назначение обработчика на каждую "кнопку"
     */
    private void setupClickListeners() {
        // finalI copies the loop index into an effectively final local so each lambda captures its
        // own digit, e.g. the view at index 7 reports onDigit(7).
        for (int i = 0; i < keys.size(); i++) {
            int finalI = i;
            keys.get(i).setOnClickListener(v -> onDigitClick(finalI, v));
        }
        fingerprintButton.setOnClickListener(v -> onFingerprintClick(v));
        removeButton.setOnClickListener(v -> onRemoveClick(v));
    }

    /**
     * All three click handlers drop the tap while no listener is set, so taps before
     * setKeyListener do nothing.
     */
    private void onDigitClick(int digit, View view) {
        if (listener != null)
            listener.onDigit(digit);
    }

    private void onFingerprintClick(View view) {
        if (listener != null)
            listener.onFingerprint();
    }

    private void onRemoveClick(View view) {
        if (listener != null)
            listener.onDelete();
    }

    /**
     * Инфлейт разметки и поиск всех вьюх, настройка.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.dsssdk_include_keyboard, this);
        // инициализация кнопок.
        keys = new ArrayList<>(10);
        keys.add((TextView) view.findViewById(R.id.dsssdk_key0));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key1));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key2));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key3));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key4));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key5));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key6));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key7));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key8));
        keys.add((TextView) view.findViewById(R.id.dsssdk_key9));

        fingerprintButton = (ImageView) view.findViewById(R.id.dsssdk_leftAuxBtn);
        removeButton = (ImageView) view.findViewById(R.id.dsssdk_rightAuxBtn);
        // Sizes are applied only after every key and both image buttons are found, since the
        // setters change the layout params of all twelve views.
        applyDimensions();
        setupClickListeners();
    }

    void showFingerprintButton() {
        fingerprintButton.setVisibility(VISIBLE);
    }

    void hideFingerprintButton() {
        // INVISIBLE rather than GONE keeps the button's space, so the other keys don't shift.
        fingerprintButton.setVisibility(INVISIBLE);
    }

    /**
     * Writes the height straight into the existing layout params of all twelve buttons; editing
     * params in place starts no layout pass, so requestLayout is what gets the new size measured.
     */
    void setKeyHeight(int height) {
        if (height == -1)
            return;

        for (TextView key : keys) {
            ViewGroup.LayoutParams params = key.getLayoutParams();
            params.height = height;
        }
        ViewGroup.LayoutParams params = fingerprintButton.getLayoutParams();
        params.height = height;

        params = removeButton.getLayoutParams();
        params.height = height;

        requestLayout();
    }

    /**
     * Same scheme as setKeyHeight, for width; -1 leaves every current width unchanged.
     */
    void setKeyWidth(int width) {
        if (width == -1)
            return;

        for (TextView key : keys) {
            ViewGroup.LayoutParams params = key.getLayoutParams();
            params.width = width;
        }
        ViewGroup.LayoutParams params = fingerprintButton.getLayoutParams();
        params.width = width;

        params = removeButton.getLayoutParams();
        params.width = width;

        requestLayout();
    }

    void setKeyListener(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * Styles every digit key and both image buttons with the shared keyboard button appearance
     * from MyDss, then applies each image button's own image appearance after it.
     */
    public void applyAppearance(Appearance.ButtonAppearance appearance) {
        for (TextView key : keys) {
            MyDss.getAppearance().applyTheme(
                    key,
                    MyDss.getAppearance().getButtons().getKeyboard()
            );
        }
        MyDss.getAppearance().applyTheme(
                fingerprintButton,
                MyDss.getAppearance().getButtons().getKeyboard()
        );
        MyDss.getAppearance().applyTheme(
                removeButton,
                MyDss.getAppearance().getButtons().getKeyboard()
        );
        MyDss.getAppearance().applyTheme(
                removeButton,
                MyDss.getAppearance().getImages().getKeyboardRemove()
        );
        MyDss.getAppearance().applyTheme(
                fingerprintButton,
                MyDss.getAppearance().getImages().getKeyboardFingerprint()
        );
    }

    /**
     * Обработчик кнопок
     */
    interface KeyListener {
        /**
         * Receives the index of the tapped key, 0 through 9.
         */
        void onDigit(int digit);

        void onDelete();

        void onFingerprint();
    }
}
