/*
 * Feeds a spinner that filters by account, with an extra first row meaning all accounts, followed
 * by one row per account. Positions are shifted by one: position 0 maps to no account and id -1,
 * and position n maps to the account at n - 1. Collapsed and drop-down views share one layout and
 * holder. Only drop-down rows show a radio button, which is checked when the host's selected id
 * matches the row's id.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Account;

public class AccountsFilterAdapter extends BaseAdapter {

	private Host host;
	private List<Account> accounts;
	private LayoutInflater inflater;

	public interface Host {
		long getSelectedAccount();

		Context getContext();
	}

	/**
	 * The host's context must already be available here, because the inflater is built at once.
	 */
	public AccountsFilterAdapter(Host host, List<Account> accounts) {
		this.host = host;
		inflater = LayoutInflater.from(host.getContext());
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		int size = accounts == null ? 0 : accounts.size();
		// The size plus one for the leading all-accounts row, so an empty or null list still
		// yields that single row.
		return size + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : accounts.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position == 0 ? -1 : accounts.get(position - 1).getId();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.checked_account, parent, false);
			setViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setData(position == 0 ? null : accounts.get(position - 1),
				host.getSelectedAccount(), false);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.checked_account, parent, false);
			setViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The collapsed spinner view passes first as true, which hides the radio button, so the
		// selected value 0 given here is never compared.
		holder.setData(position == 0 ? null : accounts.get(position - 1), 0, true);
		return convertView;
	}

	private static void setViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_btn);
		holder.name = (TextView) convertView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.left_top);
		holder.number = (TextView) convertView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.left_bottom);
		convertView.setTag(holder);
	}

	protected static class ViewHolder {
		RadioButton radioButton;
		TextView name, number;

		void setData(Account account, long selected, boolean first) {
			// -1 matches getItemId for the all-accounts row, so a host selection of -1 checks that
			// row in the drop-down.
			long id = -1;
			if (account == null) {
				name.setText(R.string.all_accounts);
				number.setVisibility(View.GONE);
			} else {
				name.setText(account.getName());
				number.setVisibility(View.VISIBLE);
				number.setText(account.getNumber());
				id = account.getId();
			}
			if (first) {
				radioButton.setVisibility(View.GONE);
			} else {
				radioButton.setChecked(selected == id);
				radioButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
