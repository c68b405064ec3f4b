/*
 * Supplies a Spinner with its rows. The closed field and every drop-down row go through one
 * binding step that puts the item's name into the platform's text1 view; only the layout differs
 * between them. Items must also go into a Parcel, and by default they write just their id and
 * name. ItemsContainer lets a control report the item it holds.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The choices of a combobox (Spinner): each item shows its name.
 */
public class ComboboxAdapter<T extends ComboboxAdapter.IItem> extends BaseAdapter {

    /**
     * A choice: the id that is sent, the name shown, an address when the choice is a place.
     */
    public interface IItem extends Parcelable {
        String getId();

        String getName();

        /**
         * Choices are handed to the choosing dialogs in bundles; a choice that is not a parcel of
         * its own (an enum of kinds) goes as its id and name.
         */
        @Override
        default int describeContents() {
            return 0;
        }

        @Override
        default void writeToParcel(Parcel dest, int flags) {
            // The default writes only the id and then the name, so a reader must take them back in
            // that order, and the address is not written at all.
            dest.writeString(getId());
            dest.writeString(getName());
        }

        String getAddress();
    }

    /**
     * A choice with a line of explanation under its name in the list.
     */
    public interface HintItem extends IItem {
        String getHint();
    }

    /**
     * A choice with a hint shown under the field once it is chosen.
     */
    public interface FormHintItem extends IItem {
        String getFormHint();
    }

    /**
     * A control that holds a chosen item.
     */
    public interface ItemsContainer {
        IItem getSelectItem();
    }

    private final LayoutInflater inflater;
    private final List<T> items;

    public ComboboxAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the Spinner shows nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id belongs to a place in the list rather than to an
        // item.
        return position;
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again. A new one is inflated without
        // being attached to parent, because the adapter view adds it itself.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Both platform layouts carry the android.R.id.text1 view that bind looks up, which is why
        // either one can be passed in.
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }
}
