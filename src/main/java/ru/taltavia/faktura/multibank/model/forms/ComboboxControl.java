/*
 * Shows a drop-down list backed by valueRows, whose positions match the spinner's, and reports the
 * selected row's id as its value. setField or validateLoadedData supply the rows, and setDefValue
 * then rebuilds the adapter and selects the row whose id matches the stored default. Each
 * selection updates the error hint, the labels and an optional callback. The updating counter
 * keeps the first selection after a reload from counting as a user change, and validate switches
 * the frame image between normal and red.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class ComboboxControl extends ValidateControl implements AdapterView.OnItemSelectedListener,
        ComboboxAdapter.ItemsContainer {
    private TextView nameBig;
    protected ImageView frame;
    /**
     * Counts selections to treat as programmatic: starts at 1 and is reset to 1 by
     * validateLoadedData.
     */
    private int updating = 1;
    protected List<? extends ComboboxAdapter.IItem> valueRows;
    private ChangeItemCalback changeItemCalback = null;
    protected Spinner value;
    private boolean hideNameWhenEmpty;

    public ComboboxControl(Context context) {
        this(context, null);
    }

    public ComboboxControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboboxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboboxControl, defStyleAttr, 0);
        hideNameWhenEmpty = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void initializeViews(Context context) {
        super.initializeViews(context);
        nameBig = (TextView) findViewById(R.id.name_big);
        frame = (ImageView) findViewById(R.id.image_frame);
    }

    @Override
    protected int getLayout() {
        return R.layout.form_spinner;
    }

    @Override
    protected void findViews() {
        value = (Spinner) findViewById(R.id.value);
        value.setOnItemSelectedListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            name.setOutlineProvider(null); //Transparent shadow
        }
    }

    public void setField(Field field) {
        valueRows = field.getValues();
        super.setField(field);
    }

    @Override
    public String getValue() {
        ComboboxAdapter.IItem item = getSelectItem();
        return item == null ? null : item.getId();
    }

    public ComboboxAdapter.IItem getSelectItem() {
        int pos = value.getSelectedItemPosition();
        // A position of -1 (nothing selected) or one past the current rows returns null instead of
        // throwing.
        if (valueRows == null || valueRows.isEmpty() || pos < 0 || pos >= valueRows.size()) {
            return null;
        }
        return valueRows.get(pos);
    }

    public Long getValueId() {
        Long valueId = null;
        try {
            // A null id or a non-numeric one such as "abc" makes parseLong throw; the exception is
            // recorded and null is returned.
            valueId = Long.parseLong(getValue());
        } catch (NumberFormatException e) {
            FakturaApp.crashlytics.recordException(e);
        }
        return valueId;
    }

    public void setDefValue(String defValue) {
        // Falls back to the first row when the default is empty or matches no id; the match
        // ignores case, so default "msk" with ids ["", "MSK", "SPB"] selects position 1.
        int start = 0;
        if (valueRows != null) {
            if (!(TextUtils.isEmpty(defValue) || valueRows == null)) {
                for (int i = 0; i < valueRows.size(); i++) {
                    if (defValue.equalsIgnoreCase(valueRows.get(i).getId())) {
                        start = i;
                        break;
                    }
                }
            }
        }
        setAdapter(start);
    }

    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            value.setEnabled(false);
            value.setBackgroundResource(0);
            if (divider != null) {
                divider.setVisibility(GONE);
            }
        }
        setInverseReadOnlyState(findViewById(R.id.container), readOnly);
    }

    protected boolean isReadOnly() {
        return !value.isEnabled();
    }

    public ComboboxControl validateLoadedData(List<? extends ComboboxAdapter.IItem> hints) {
        updating = 1;
        hideError();
        valueRows = hints;
        // Reapplies the stored default to the new rows, so an id given earlier to
        // setNewDefValue(String) is selected once the rows arrive.
        setDefValue(defValue);
        return this;
    }

    public void clear() {
        valueRows = null;
        value.setAdapter(null);
    }

    public ComboboxControl setNewDefValue(String defValue) {
        // Only stores the id; nothing is selected until setDefValue runs, for example through
        // validateLoadedData.
        this.defValue = defValue;
        return this;
    }

    public ComboboxControl setNewDefValue(int index) {
        // Out-of-range indexes are ignored; a valid one updates the stored default and selects
        // that row at once.
        if (valueRows != null && !valueRows.isEmpty() && index >= 0 && index < valueRows.size()) {
            hideError();
            defValue = valueRows.get(index).getId();
            value.setSelection(index);
        }

        return this;
    }

    protected void setAdapter(int start) {
        ComboboxAdapter<? extends ComboboxAdapter.IItem> adapter = new ComboboxAdapter(getContext(), valueRows);
        value.setAdapter(adapter);
        if (start > -1 && start < adapter.getCount()) {
            value.setSelection(start);
        }
    }

    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        ComboboxAdapter.IItem item = valueRows.get(position);
        String hint = item instanceof SelectItem ? ((SelectItem) item).getHint() : null;
        error.setErrorHint(hint);
        // Post-decrement: with updating at 1 the test fails, so the first selection after a reload
        // runs callMethodToPass and leaves 0. Later selections compare 0, -1 and so on, which are
        // below 1, and fire onChangeEvent.
        if (updating-- < 1) {
            onChangeEvent();
        } else {
            callMethodToPass();
        }

        if (changeItemCalback != null) {
            TextView tv = (TextView) value.getSelectedView();
            changeItemCalback.changeItem(this.getId(), tv.getText().toString());
        }

        // A row whose id and name are both empty swaps the small caption for the large copy of the
        // label.
        setVisibleHint(TextUtils.isEmpty(item.getId()) && TextUtils.isEmpty(item.getName()));
        // With hideNameWhenEmpty, any row with an empty id hides both labels, overriding
        // setVisibleHint.
        if (hideNameWhenEmpty && TextUtils.isEmpty(item.getId())) {
            name.setVisibility(INVISIBLE);
            nameBig.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    private void setVisibleHint(boolean visible) {
        // Copies the caption into the large label so both always show the same text.
        nameBig.setText(name.getText());
        nameBig.setVisibility(visible ? VISIBLE : INVISIBLE);
        name.setVisibility(visible ? INVISIBLE : VISIBLE);
    }

    public ComboboxControl setHideNameWhenEmpty(boolean hideNameWhenEmpty) {
        this.hideNameWhenEmpty = hideNameWhenEmpty;
        return this;
    }

    public boolean validate() {
        String error = null;
        if (checkValidators()) {
            // Validators run only when checkValidators allows it; otherwise error stays null and
            // the control counts as valid.
            error = Validator.validate(getContext(), validators, getValue(), Field.Input.COMBOBOX, false);
        }

        if (TextUtils.isEmpty(error)) {
            hideError();
            frame.setImageDrawable(frame.getContext().getResources().getDrawable(R.drawable.ic_frame_edit_text));
            return true;
        } else {
            showError(error);
            frame.setImageDrawable(frame.getContext().getResources().getDrawable(R.drawable.ic_frame_edit_text_red));
            return false;
        }
    }

    public interface ChangeItemCalback {
        void changeItem(int id, String msg);
    }

    public ComboboxControl setChangeItemCalback(ChangeItemCalback changeItemCalback) {
        this.changeItemCalback = changeItemCalback;
        return this;
    }
}
