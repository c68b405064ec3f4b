/*
 * Shows an AlertDialog with one text field prefilled with the product's current name, and passes a
 * valid new name back to the target fragment. newInstance stores the Product in the arguments and
 * records the caller as target. onCreateDialog reads the product back and builds the view, and
 * onStart takes over the positive button so that validation can keep the dialog open. The button
 * and the keyboard's send action both lead to onClick. It rejects empty names and disallowed
 * characters, shows errors on the input layout, and calls changeProductName only when the text
 * differs from the stored name.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.ui.adapter.FinancesAdapter;
import ru.taltavia.faktura.multibank.util.ViewResizeUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class ChangeProductNameDialog extends BaseAnalyticDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Bundle key under which newInstance stores the Product and onCreateDialog reads it back.
     */
    public static final String PRODUCT = "key_product";

    private EditText nameView;
    private TextInputLayout nameLayout;
    private Product product;
    private ViewResizeUtils viewResizeUtils;

    /**
     * The product goes into the fragment arguments so it survives recreation; the target fragment
     * is the one onClick later casts to receive the new name.
     */
    public static DialogFragment newInstance(Product product, Fragment fragment) {
        DialogFragment changeProductNameDialog = new ChangeProductNameDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PRODUCT, product);
        changeProductNameDialog.setArguments(bundle);
        changeProductNameDialog.setTargetFragment(fragment, 42);
        return changeProductNameDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must have been set through newInstance; otherwise getArguments() returns null
        // here.
        product = getArguments().getParcelable(PRODUCT);
        Context context = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.product_rename);
        final View view = View.inflate(context, R.layout.dialog_enter_name, null);
        nameView = view.findViewById(R.id.name);
        nameLayout = view.findViewById(R.id.name_container);
        nameLayout.setHint(getString(R.string.product_name));
        // Guarded because getEditText() returns null when the layout holds no EditText.
        if (nameLayout.getEditText() != null) {
            nameLayout.getEditText().setOnEditorActionListener(this);
        }
        nameView.setText(product.getProductName());
        // Caps input at 100 characters; setFilters replaces any filters the layout XML declared.
        nameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // The listener is left null; onStart attaches the real one directly to the button, which
        // replaces AlertDialog's built-in handler that would dismiss on every click.
        builder.setPositiveButton(R.string.positive, null);
        builder.setNegativeButton(R.string.negative, (dialog, which) -> {
            sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
            dismiss();
        });
        builder.setView(view);

        Dialog dialog = builder.create();
        // Keeps the soft keyboard hidden when the dialog first appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The helper is bound to this fragment's lifecycle and reports keyboard open/close through
        // LiveData.
        viewResizeUtils = new ViewResizeUtils(getLifecycle());
        viewResizeUtils.addKeyboardLisner(getLifecycleActivity(), true, null);
        viewResizeUtils.isOpenKeybordLiveData().observe(this, isOpen -> {
            // When the keyboard opens, the text is reassigned and after 200 ms the cursor is moved
            // to the end, e.g. for a 12-character name the selection lands at 12.
            if (isOpen) {
                nameView.setText(nameView.getText());
                new Handler().postDelayed(() -> nameView.setSelection(nameView.getText().length()), 200);
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton returns a button only once the dialog is shown, which is why the handler is
        // attached here and not in onCreateDialog.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        Button go = alertDialog == null ? null : alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (go != null) {
            go.setOnClickListener(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // The send action reuses the positive-button path; onClick ignores its View argument, so
        // null is passed. Returning false lets the editor still run its default handling.
        if (action == EditorInfo.IME_ACTION_SEND) {
            onClick(null);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        String name = nameView.getText().toString();
        // An empty name shows an error and keeps the dialog open.
        if (name.isEmpty()) {
            nameLayout.setError(getString(R.string.empty_field));
            return;
        }

        // Allowed are Latin and Cyrillic letters, digits, spaces, line breaks and a set of
        // punctuation marks and symbols; matches() with the trailing * requires the whole name to
        // consist of them.
        Pattern pattern = Pattern.compile("[ a-zA-Zа-яА-Я0-9№ёЁ!\"#$%&'()*+,-.\\\\/:;<=>?@^_`{|}~\\r\\n\\[\\]]*");

        Matcher regexMatcher = pattern.matcher(name);
        if (!regexMatcher.matches()) {
            nameLayout.setError(getString(R.string.enabled_chars_with_enumaration, getString(R.string.valid_chars)));
            return;
        }
        // Clears an earlier error once the name passes both checks.
        nameLayout.setError(null);
        // An unchanged name skips the callback but still logs the positive click and closes the
        // dialog.
        if (!name.equals(product.getProductName())) {
            Fragment fragment = getTargetFragment();
            // The name is delivered only if the target fragment implements the product-actions
            // listener; otherwise nothing is sent.
            if (fragment instanceof FinancesAdapter.ClickListenerWithProductActions) {
                ((FinancesAdapter.ClickListenerWithProductActions) fragment).changeProductName(product, nameView.getText().toString());
            }
        }
        sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
        dismiss();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }

    @Override
    public String getTitleAnalytics() {
        return getString(R.string.product_rename);
    }

    @Override
    public String getTextAnalytics() {
        // Reports the name read in onCreateDialog, i.e. the name before any rename.
        return product.getProductName();
    }
}
