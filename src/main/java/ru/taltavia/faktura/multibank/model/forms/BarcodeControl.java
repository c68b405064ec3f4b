/*
 * A tap opens the scanner with the form's fragment and this control's view id, so that the result
 * can come back to setDefValue. The value sent is the text on screen, trimmed, so spaces around a
 * scanned code are dropped.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment;

/**
 * A field filled by scanning a code: a tap opens the scanner, whose result comes back here
 * (setDefValue).
 */
public class BarcodeControl extends ClickableTextboxControl {

    public BarcodeControl(Context context) {
        super(context);
    }

    public BarcodeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDefValue(String def) {
        defValue = def;
        value.setText(def);
        hideError();
        onChangeEvent();
    }

    @Override
    public String getValue() {
        return value.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            fragment.innerClick(QrScannerFragment.newInstance(fragment, getId()));
        }
    }
}
