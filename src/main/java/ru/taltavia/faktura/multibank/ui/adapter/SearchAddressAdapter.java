/*
 * Specialises SearchByServerAdapter for address or bank lookup, taking the query, the result list
 * and the search mode from a Host. Result rows use item_with_logo with the logo hidden, and show
 * each item's name plus a hint for HintItem entries. The empty state uses empty_no_btn, restyled
 * as error text. The minimum query length depends on whether the adapter is in combo-box mode and
 * whether Host reports a bank search.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class SearchAddressAdapter extends SearchByServerAdapter {

	private final Host host;
	/**
	 * Set through setSearchComboBox; when true, it takes precedence over the bank-search rule in
	 * getMinSymbolsForSearch.
	 */
	private boolean isSearchComboBox = false;

	public SearchAddressAdapter(Host host) {
		super(host);
		this.host = host;
	}

	public interface Host extends SearchByServerAdapter.Listener {

		String getSearchString();

		boolean isBankSearch();

		List<? extends ComboboxAdapter.IItem> getItems();
	}

	public static class ItemHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView hint;
		CardView logoCardView;

		ItemHolder(View itemView) {
			super(itemView);
			logoCardView =  itemView.findViewById(R.id.logo_cardView);
			name = itemView.findViewById(android.R.id.text1);
			hint = itemView.findViewById(android.R.id.text2);
		}

		public void setData(ComboboxAdapter.IItem item) {
			itemView.setTag(item);
			name.setText(item.getName());
			// Only HintItem entries carry a hint to show.
			if (item instanceof ComboboxAdapter.HintItem) {
				hint.setText(((ComboboxAdapter.HintItem) item).getHint());
			}
		}
	}

	@Override
	protected RecyclerView.ViewHolder getEmptyHolder(@NonNull ViewGroup parent) {
		View inflate = inflater.inflate(R.layout.empty_no_btn, parent, false);
		TextView emptyText = inflate.findViewById(R.id.empty_text);
		UiUtils.setStyleCompat(emptyText, R.style.ErrorPageText);
		UiUtils.setBackgroundCompat(inflate, null);
		return new FakeHolder(inflate);
	}

	@Override
	protected int getSearchLength() {
		// Host must return a non-null string. A length of 0 switches the base adapter to showing
		// recent searches.
		return host.getSearchString().length();
	}

	@Override
	protected int getItemSize () {
		return host.getItems() == null ? 0 : host.getItems().size();
	}

	@Override
	protected RecyclerView.ViewHolder getItemHolder (@NonNull ViewGroup parent) {
		View inflate = inflater.inflate(R.layout.item_with_logo, parent, false);
		return new ItemHolder(inflate);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemHolder) {
			ItemHolder itemHolder = (ItemHolder) holder;
			// The logo is hidden for every ItemHolder before binding.
			itemHolder.logoCardView.setVisibility(View.GONE);
		}
		if (getItemViewType(position) == TYPE_ITEM) {
			// Positions map straight to Host items, since result rows have no title row before
			// them.
			ComboboxAdapter.IItem item = host.getItems() == null ? null : host.getItems().get(position);
			ItemHolder itemHolder = (ItemHolder) holder;
			itemHolder.setData(item);
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public int getMinSymbolsForSearch() {
		// Combo-box mode needs 2 characters, bank search needs 3, and anything else needs 1. For
		// example, with bank search the query "ab" still yields zero rows.
		return isSearchComboBox ? 2 : host.isBankSearch() ? 3 : 1;
	}

	public void setSearchComboBox(boolean searchComboBox) {
		isSearchComboBox = searchComboBox;
	}
}
