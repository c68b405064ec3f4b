/*
 * A row of dots that fills as digits are entered, for a code of fixed length. setPinLength builds
 * one dot per digit, and addDigit and deleteLastDigit edit the entered string. refreshDots then
 * recolours the row so the first n dots match the n digits entered. When the last dot fills, the
 * PinListener receives the whole string, and input stops until digits are removed or clearPin
 * runs.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Крупные кружки, заполняющиеся по мере ввода псевдо-ПИНа.
 */
class UIPinLayout extends LinearLayout {

    /**
     * One inflated dot per code digit; its size is the code length and caps enteredPin.
     */
    private List<View> pinViews;

    /**
     * Kept so later setPinLength and refreshDots calls use it.
     */
    private Appearance.ButtonAppearance appearance;
    private PinListener listener;
    private StringBuilder enteredPin = new StringBuilder();

    public UIPinLayout(Context context) {
        super(context);
        initViews();
    }

    public UIPinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UIPinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void clearViews() {
        pinViews.clear();
        removeAllViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.dsssdk_include_pin_layout, this);
        pinViews = new ArrayList<>();

    }

    /**
     * Recolours every dot; e.g. with 6 dots and 2 digits entered, dots 0 and 1 take the selected
     * color and dots 2 to 5 the unselected one.
     */
    private void refreshDots() {
        for (int i = 0; i < pinViews.size(); i++) {
            int selectedColor;
            int unselectedColor;

            // Values above 0 are taken as color resource ids, since they go to
            // ContextCompat.getColor; otherwise the grey and green defaults apply.
            if (appearance != null && appearance.backgroundColor > 0) {
                unselectedColor = appearance.backgroundColor;
            } else {
                unselectedColor = R.color.dsssdk_color_grey;
            }

            if (appearance != null && appearance.backgroundColorPressed > 0) {
                selectedColor = appearance.backgroundColorPressed;
            } else {
                selectedColor = R.color.dsssdk_color_green;
            }

            // введённые кружки закрашиваем, остальные переводим в серый
            ((AppCompatImageView) pinViews.get(i).findViewById(R.id.dsssdk_ic_pin)).setColorFilter(
                    ContextCompat.getColor(
                            getContext(),
                            i < enteredPin.length() ? selectedColor : unselectedColor
                    )
            );
        }
    }

    void setPinListener(PinListener listener) {
        this.listener = listener;
    }

    /**
     * Удаляет последний введенный символ (цифру).
     */
    void deleteLastDigit() {
        if (enteredPin.length() != 0) {
            enteredPin.deleteCharAt(enteredPin.length() - 1);
            refreshDots();
        }
    }

    /**
     * Сбрасывает цикл ввода
     */
    void clearPin() {
        // Does nothing, not even a refresh, when nothing is entered.
        if(enteredPin.length() != 0) {
            enteredPin = new StringBuilder();
            refreshDots();
        }
    }

    /**
     * Внешний слушатель на событие заполнения всех "крупных" кружков
     */
    interface PinListener {
        /**
         * Заполнилось все "крупное" поле.
         * @param pin - введенные цифры
         */
        void onPinComplete(String pin);
    }


    /**
     * инициализация количества "крупных" кружков для дальнейшего заполнения.
     * @param pinLength длина псевдо-ПИНа
     */
    void setPinLength(int pinLength) {
        // removeAllViews drops every child of this layout, not only earlier dots, before the new
        // dots are added; entered digits are kept.
        clearViews();
        for (int i = 0; i < pinLength; i++) {
            // Inflating with a null root returns the dot view itself, unattached, so it can be
            // added here and tracked in pinViews.
            View view = inflate(getContext(), R.layout.dsssdk_include_pin, null);
            MyDss.getAppearance().applyThemeForDots(
                    (AppCompatImageView) view.findViewById(R.id.dsssdk_ic_pin),
                    appearance
            );
            int color;
            if (appearance != null) {
                color = appearance.backgroundColor;
            }
            addView(view);
            pinViews.add(view);
        }
        refreshDots();
    }

    /**
     * Текущий пин (при полном вводе псевдо-ПИНа)
     * @return псевдо-ПИН
     */
    String getPin() {
        return enteredPin.toString();
    }

    /**
     * Добавочный ввод псевдо-ПИНа
     * @param digit цифра
     */
    void addDigit(int digit) {
        // Digits beyond the code length are ignored, and a length of 0 ignores every digit.
        if (enteredPin.length() < pinViews.size()) {
            // append(int) writes the decimal text, one character for each of 0 to 9.
            enteredPin.append(digit);

            refreshDots();

            // Fires once, as the last dot fills; e.g. with length 4, the digits 1, 2, 3, 4 deliver
            // "1234". The builder is not cleared afterward.
            if (enteredPin.length() >= pinViews.size() && listener != null) {
                listener.onPinComplete(enteredPin.toString());
            }
        }
    }

    void applyAppearance(Appearance.ButtonAppearance appearance) {
        // Restyles the existing dots now; fill colours taken from it show on the next refreshDots
        // call.
        this.appearance = appearance;
        for (View view : pinViews) {
            MyDss.getAppearance().applyThemeForDots(
                    (AppCompatImageView) view.findViewById(R.id.dsssdk_ic_pin),
                    appearance
            );
        }
    }
}
