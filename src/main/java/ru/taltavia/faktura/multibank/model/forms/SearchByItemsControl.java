/*
 * Fills a field from a list shown in a dialog: setField loads the choices and the default, a click
 * lists their names, and a pick goes through updateValue, which shows the name, keeps its id as
 * defValue and fires the change event. getValue always returns the id of the selected item, never
 * the shown text.
 */
package ru.taltavia.faktura.multibank.model.forms;

import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;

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
    /** the choices (read by MultipleAddLayout to keep the full lists) */
    List items;
    private ComboboxAdapter.IItem selected;

    public SearchByItemsControl(Context context) {
        super(context);
    }

    public SearchByItemsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        // Items must be loaded before setDefValue runs, otherwise the default id could not be
        // matched to a name.
        items = field.getValues();
        setDefValue(field.getDefValue());
    }

    @Override
    public void setDefValue(String def) {
        // The id is stored even when no item matches it; with duplicate ids the loop ends on the
        // last match.
        defValue = def;
        if (items == null || def == null) return;
        for (Object o : items) {
            if (o instanceof ComboboxAdapter.IItem && def.equals(((ComboboxAdapter.IItem) o).getId())) {
                showItem((ComboboxAdapter.IItem) o);
            }
        }
    }

    private void showItem(ComboboxAdapter.IItem item) {
        selected = item;
        value.setText(item == null ? null : item.getName());
        hideError();
    }

    public void updateValue(ComboboxAdapter.IItem item) {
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
            Object item = items.get(i);
            // The list is raw, so entries that are not IItem are listed by String.valueOf, but
            // picking one changes nothing.
            names[i] = item instanceof ComboboxAdapter.IItem ? ((ComboboxAdapter.IItem) item).getName() : String.valueOf(item);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getLabel())
                .setItems(names, (d, which) -> {
                    Object item = items.get(which);
                    if (item instanceof ComboboxAdapter.IItem) updateValue((ComboboxAdapter.IItem) item);
                })
                .show();
    }

    /** The choice made, or null. */
    public ComboboxAdapter.IItem getSelectItem() {
        return selected;
    }

    /** Offers other choices; the choice made stays. */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void clear() {
        // Selection and default are dropped before the base clear, so getValue returns null
        // afterwards.
        selected = null;
        defValue = null;
        super.clear();
    }
}
