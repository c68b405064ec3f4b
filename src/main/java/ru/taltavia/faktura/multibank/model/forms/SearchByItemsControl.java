package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * A field whose value is picked from the field's list by name (a long list shown as a dialog
 * instead of a spinner).
 */
public class SearchByItemsControl extends ClickableTextboxControl {
    private List items;
    private SelectItem selected;

    public SearchByItemsControl(Context context) {
        super(context);
    }

    public SearchByItemsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        items = field.getValues();
        setDefValue(field.getDefValue());
    }

    @Override
    public void setDefValue(String def) {
        defValue = def;
        if (items == null || def == null) return;
        for (Object o : items) {
            if (o instanceof SelectItem && def.equals(((SelectItem) o).getId())) {
                showItem((SelectItem) o);
            }
        }
    }

    private void showItem(SelectItem item) {
        selected = item;
        value.setText(item == null ? null : item.getName());
        hideError();
    }

    public void updateValue(SelectItem item) {
        showItem(item);
        defValue = item == null ? null : item.getId();
        onChangeEvent();
    }

    @Override
    public String getValue() {
        return selected == null ? null : selected.getId();
    }

    @Override
    public void onClick(View v) {
        if (items == null || items.isEmpty()) return;
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getLabel())
                .setItems(names, (d, which) -> {
                    Object item = items.get(which);
                    if (item instanceof SelectItem) updateValue((SelectItem) item);
                })
                .show();
    }
}
