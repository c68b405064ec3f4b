/*
 * Spinner adapter over banks that uses the platform's simple spinner layouts and fills their text1
 * view with each bank's name. The closed spinner and its drop-down list share one bind routine,
 * which reuses a recycled view when it is given one. The host is read only in the constructor, for
 * the inflater's context.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.model.Bank;

/**
 * The banks of the family in a spinner (rates, offices, documents of a bank); white text on the
 * dark (inverse) screens.
 */
public class BanksSpinnerAdapter extends BaseAdapter {

    public interface SpinnerHost {
        Context getContext();

        /** The bank chosen in the host's spinner. */
        int getSelectedItemPosition();
    }

    private final LayoutInflater inflater;
    private final List<? extends Bank> banks;
    private final boolean inverse;

    public BanksSpinnerAdapter(SpinnerHost host, List<? extends Bank> banks, boolean inverse) {
        this.inflater = LayoutInflater.from(host.getContext());
        this.banks = banks;
        this.inverse = inverse;
    }

    @Override
    public int getCount() {
        // A null list gives an empty spinner; the other methods assume a position inside a
        // non-null list.
        return banks == null ? 0 : banks.size();
    }

    @Override
    public Bank getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bank's own id serves as the row id, so ids stay tied to banks rather than to
        // positions.
        return banks.get(position).getId();
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent, boolean dropDown) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(getItem(position).getName());
        // Only the closed spinner view turns white; drop-down rows keep the layout's default
        // colour.
        if (!dropDown && inverse) text.setTextColor(Color.WHITE);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent, true);
    }
}
