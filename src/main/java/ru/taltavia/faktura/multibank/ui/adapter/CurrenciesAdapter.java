/*
 * Shows a row of currency chips in a RecyclerView and tracks which one is selected. The adapter
 * holds the selected Currency, and each bind passes it with the display flags to CurrencyHolder,
 * which styles the chip. A tap replaces the selection, redraws every row and notifies the
 * ClickListener, while getCurrent and setCurrent let the SSLayoutManager.SSAdapter side read or
 * replace it. Selection is compared by reference, so a selected value must be the same instance as
 * a list element to be highlighted.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.inner.SSLayoutManager;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class CurrenciesAdapter extends RecyclerView.Adapter implements SSLayoutManager.SSAdapter {

	private LayoutInflater inflater;
	private List<Currency> currencies;
	private Currency selected;
	/**
	 * Optional drawable resource id for chip circles; when null, CurrencyHolder falls back to
	 * circle_currency_accent.
	 */
	private Integer nonSelectedDrawable;
	private boolean selectAll;
	private boolean smallIcon;
	/**
	 * Checked before selectAll in CurrencyHolder, so with both set the inverted style wins.
	 */
	private boolean invertSelection;
	private ClickListener listener;
	/**
	 * Position of the last tapped row, recorded even when the tap hits the already selected
	 * currency.
	 */
	private int selectedPosition;

	public CurrenciesAdapter(Context ctx, List<Currency> currencies, Currency selected, boolean selectAll, boolean smallIcon) {
		this(ctx, currencies, selected);
		this.selectAll = selectAll;
		this.smallIcon = smallIcon;
	}

	public CurrenciesAdapter(ClickListener listener, List<Currency> currencies, Currency selected) {
		// The listener must be non-null here, because its context is read before the field is
		// assigned.
		this(listener.getContext(), currencies, selected);
		this.listener = listener;
	}

	public CurrenciesAdapter(Context ctx, List<Currency> currencies, Currency selected) {
		// With a null context nothing is stored, so getItemCount reports zero and no rows appear.
		if (ctx != null) {
			inflater = LayoutInflater.from(ctx);
			this.currencies = currencies;
			this.selected = selected;

			// Without an explicit selection the first currency becomes selected; an empty or null
			// list leaves it null.
			if (this.selected == null && currencies != null && !currencies.isEmpty()) {
				this.selected = this.currencies.get(0);
			}
		}
	}

	public void setNonSelectedDrawable(Integer nonSelectedDrawable) {
		this.nonSelectedDrawable = nonSelectedDrawable;
	}

	public void setInvertSelection(boolean invertSelection) {
		this.invertSelection = invertSelection;
	}

	@Override
	public int getItemCount() {
		return currencies == null ? 0 : currencies.size();
	}

	@Override
	public Currency getCurrent() {
		return selected;
	}

	@Override
	public void setCurrent(Parcelable current) {
		// The value is cast to Currency; every row is rebound so that both the old and the new
		// chip restyle.
		selected = (Currency) current;
		notifyDataSetChanged();
	}

	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(smallIcon ? R.layout.product_currency_small : R.layout.product_currency, parent, false);
		return new CurrencyHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		CurrencyHolder viewHolder = (CurrencyHolder) holder;
		viewHolder.setProduct(currencies.get(position), selected, selectAll, invertSelection, nonSelectedDrawable);
		holder.itemView.setOnClickListener(v -> {
			selectedPosition = position;
			// The currency comes from the tag set in setProduct, so it matches what this row
			// currently shows.
			Currency currency = (Currency) v.getTag(R.id.tag_req_key);
			// Tapping the current chip only records the position; the redraw and the listener call
			// happen only on a real change.
			if (currency != selected) {
				selected = currency;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onCurrencyClick();
				}
			}
		});
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	protected static class CurrencyHolder extends RecyclerView.ViewHolder {

		private SumTextView currencyTextView;
		private CardView cardCurrency;

		CurrencyHolder(View itemView) {
			super(itemView);
			currencyTextView = itemView.findViewById(R.id.currency);
			cardCurrency = itemView.findViewById(R.id.card_currency);
		}

		void setProduct(Currency currency, Currency selected, boolean selectAll, boolean invertSelection, Integer nonSelectedDrawable) {
			itemView.setTag(R.id.tag_req_key, currency);
			currencyTextView.setCode(currency);
			Resources resources = currencyTextView.getResources();
			final int defaultDrawable = R.drawable.circle_currency_accent;
			// Inverted style: the selected chip gets accent text on circle_currency_white, and the
			// others get white text on the custom or accent circle, all without elevation.
			if (invertSelection) {
				currencyTextView.setTextColor(currency == selected ? UiUtils.ACCENT_COLOR : Color.WHITE);
				currencyTextView.setBackground(currency == selected ? resources.getDrawable(R.drawable.circle_currency_white)
						: resources.getDrawable(nonSelectedDrawable != null ? nonSelectedDrawable : defaultDrawable));
				cardCurrency.setCardElevation(0f);
			} else if (selectAll) {
				currencyTextView.setTextColor(Color.WHITE);
				currencyTextView.setBackground(resources.getDrawable(nonSelectedDrawable != null ? nonSelectedDrawable : defaultDrawable));
				cardCurrency.setCardElevation(0f);
			} else {
				// Default style: the selected chip gets white text on an accent card with the
				// custom or accent circle and no elevation. The others get accent text on a white
				// card and circle, raised by card_elevation_tiny.
				currencyTextView.setTextColor(currency == selected ? Color.WHITE : UiUtils.ACCENT_COLOR);
				cardCurrency.setCardBackgroundColor(currency == selected ? UiUtils.ACCENT_COLOR : Color.WHITE);
				currencyTextView.setBackground(currency == selected ? resources.getDrawable(nonSelectedDrawable != null ? nonSelectedDrawable : defaultDrawable)
						: resources.getDrawable(R.drawable.circle_currency_white));
				cardCurrency.setCardElevation(currency == selected ? 0 : cardCurrency.getContext().getResources().getDimension(R.dimen.card_elevation_tiny));
			}
		}
	}

	public interface ClickListener {
		void onCurrencyClick();
		Context getContext();
	}

}
