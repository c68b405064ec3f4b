/*
 * Lists deposit products as cards, each with a name, a period and a vertical list of per-currency
 * terms, and reports taps to a ClickListener. onBindViewHolder fills the card, then reuses,
 * inflates or removes children of the card's LinearLayout so that it holds one term view per term,
 * each filled through a CurrencyDepositHolder. The adapter itself handles clicks: clickable views
 * carry the product and the term index in tags, which onClick reads and forwards. The filter
 * control on the first card calls the listener's filter callback.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.DepositProduct;
import ru.taltavia.faktura.multibank.model.DepositProductTerm;
import ru.taltavia.faktura.multibank.model.ProfitabilityInfo;
import ru.taltavia.faktura.multibank.ui.view.DepositAmountIntervalView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class DepositProductsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private List<DepositProduct> products;
	private ClickListener listener;

	public DepositProductsAdapter(ClickListener listener, List<DepositProduct> products) {
		this.listener = listener;
		// Without a listener or its context, no inflater or list is kept, so getItemCount returns
		// zero.
		if (listener != null && listener.getContext() != null) {
			inflater = LayoutInflater.from(listener.getContext());
			this.products = products;
		}
	}

	@Override
	public int getItemCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MultiDepositHolder(inflater.inflate(R.layout.deposit_product_for_open, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MultiDepositHolder multiDepositHolder = (MultiDepositHolder) holder;

		DepositProduct product = products.get(position);
		multiDepositHolder.name.setText(product.getName());
		multiDepositHolder.period.setText(product.getPeriod(listener.getContext()));
		multiDepositHolder.titleDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		// The filter control appears only on the first card and only with more than two products;
		// for example, three products show it at position 0.
		multiDepositHolder.filterView.setVisibility(position == 0 && products.size() > 2 ? View.VISIBLE : View.GONE);
		multiDepositHolder.setListener(listener);
		int termsCount = product.getTerms().size();
		// Existing children are reused by index; getChildAt returns null past the end, which makes
		// getDepositCurrency inflate and append a new view.
		for (int j = 0; j < termsCount; j++) {
			getDepositCurrency(multiDepositHolder.listView.getChildAt(j), product, j, multiDepositHolder.listView);
		}
		// Children left over from an earlier, larger binding are removed from the end; for
		// example, 3 old views and 2 terms removes index 2.
		for (int j = multiDepositHolder.listView.getChildCount() - 1; j >= termsCount; j--) {
			multiDepositHolder.listView.removeViewAt(j);
		}
		holder.itemView.setTag(R.id.tag_req_key, product);
		// The whole card is clickable only when the product allows choosing the whole deposit.
		if (product.isCanChooseWholeDeposit()) {
			setListener(holder.itemView, true);
		} else {
			setListener(holder.itemView, false);
		}
	}

	@Override
	public void onClick(View v) {
		DepositProduct depositProduct = (DepositProduct) v.getTag(R.id.tag_req_key);
		Integer position = (Integer) v.getTag(R.id.tag_position);
		// A card click carries no tag_position, so it is reported as term 0.
		if (position == null) {
			position = 0;
		}
		if (depositProduct != null) {
			listener.onDepositProductClick(depositProduct, position);
		}
	}

	protected static class MultiDepositHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView period;
		ImageView titleDivider;
		View filterView;
		LinearLayout listView;
		private ClickListener listener;

		MultiDepositHolder(View itemView) {
			super(itemView);
			this.name = itemView.findViewById(R.id.name);
			this.period = itemView.findViewById(R.id.period);
			this.listView = itemView.findViewById(R.id.currencies_list);
			this.titleDivider = itemView.findViewById(R.id.image_title_divider);
			this.filterView = itemView.findViewById(R.id.filter);
			// The listener is read at click time, so the one set by the latest bind receives
			// filter clicks.
			filterView.setOnClickListener(view -> {
				if (listener != null) {
					listener.onDepositFilterClick();
				}
			});
		}

		public void setListener(ClickListener listener) {
			this.listener = listener;
		}
	}

	public static class CurrencyDepositHolder extends RecyclerView.ViewHolder {
		protected TextView depositIncomeTextView;
		protected TextView sumTitle;
		SumTextView currency;
		View rateLayout;
		TextView rate;
		DepositAmountIntervalView intervalView;
		SumTextView sum;

		public CurrencyDepositHolder(View itemView) {
			super(itemView);
			currency = itemView.findViewById(R.id.currency);
			sumTitle = itemView.findViewById(R.id.sum_title);
			rateLayout = itemView.findViewById(R.id.rate_layout);
			rate = rateLayout.findViewById(R.id.rate);
			intervalView = itemView.findViewById(R.id.interval_view);
			sum = itemView.findViewById(R.id.sum);
			depositIncomeTextView = itemView.findViewById(R.id.depositIncomeTextView);
		}

		void setProduct(DepositProduct product, int position) {
			itemView.setTag(R.id.tag_req_key, product);
			itemView.setTag(R.id.tag_position, position);
			DepositProductTerm currencyDeposit = product.getTerms().get(position);
			Double minAmount = currencyDeposit.getMinDepositAmount();
			Currency minAmountCurrency = currencyDeposit.getMinDepositCurrency();
			// With no minimum amount the sum shows 0, and its currency falls back to the term's
			// own currency when the minimum currency or its code is missing.
			if (minAmount == null) {
				minAmount = 0D;
				if (minAmountCurrency == null || minAmountCurrency.getCode() == null) {
					minAmountCurrency = currencyDeposit.getCurrency();
				}
			}
			// Periods are passed as null here, so the term shows its maximum rate or a dash, never
			// the interval view.
			setData(currencyDeposit.getCurrency(), currencyDeposit.getMaxRate(), null, minAmount, minAmountCurrency);
			setIncomeText(currencyDeposit.getProfitabilityInfo(), currencyDeposit.getCurrency());
			// Fixed-amount terms are titled detail_sum; the others are titled sum_from.
			sumTitle.setText(currencyDeposit.hasStaticDepositAmount() ? R.string.detail_sum : R.string.sum_from);
		}

		public void setData(Currency currency, Double rate, List<DepositProductTerm.Period> periods,
		                    Double minAmount, Currency minAmountCurrency) {
			this.currency.setCode(currency);
			// Periods take precedence over rate, and only one of the interval view and the rate
			// layout is shown at a time.
			if (periods != null) {
				rateLayout.setVisibility(View.GONE);
				intervalView.setVisibility(View.VISIBLE);
				intervalView.setAmountInterval(null, currency, periods, R.string.period_of_deposit_floating);
			} else if (rate != null) {
				rateLayout.setVisibility(View.VISIBLE);
				this.rate.setText(NumberUtils.formatPercent(rate));
				intervalView.setVisibility(View.GONE);
			} else {
				rateLayout.setVisibility(View.VISIBLE);
				this.rate.setText("\u2014");
				intervalView.setVisibility(View.GONE);
			}
			if (minAmount == null) {
				sum.setVisibility(View.GONE);
			} else {
				sum.setVisibility(View.VISIBLE);
				sum.setSum(minAmount, minAmountCurrency);
			}
		}

		protected void setIncomeText(ProfitabilityInfo profitabilityInfo, Currency currency) {
			if (profitabilityInfo == null) {
				depositIncomeTextView.setVisibility(View.GONE);
			} else {
				depositIncomeTextView.setVisibility(View.VISIBLE);

				if (profitabilityInfo.getAmountOfIncome() == null) {
					depositIncomeTextView.setVisibility(View.GONE);
					return;
				}


				String text;
				// Strings are read through the application context from FakturaApp, not the view's
				// context.
				Resources res = FakturaApp.getContext().getResources();
				// The short form shows only the income. When both the calculation period and
				// amount exist, the text also states the calculated amount and the period,
				// pluralised by its integer day count.
				if (profitabilityInfo.getCalcPeriod() == null || profitabilityInfo.getCalcAmount() == null) {
					text = res.getString(R.string.income_holder, NumberUtils.formatSum(profitabilityInfo.getAmountOfIncome()), currency.getCurrencySymbol());
				} else {
					String days = res.getQuantityString(R.plurals.days_placeholder, profitabilityInfo.getCalcPeriod().intValue(), profitabilityInfo.getCalcPeriod());
					text = res.getString(R.string.income_with_period_holder, NumberUtils.formatSum(profitabilityInfo.getCalcAmount()), currency.getCurrencySymbol(),
							days, NumberUtils.formatSum(profitabilityInfo.getAmountOfIncome()), currency.getCurrencySymbol());
				}

				SpannableString incomeText = new SpannableString(text);
				// Everything from the first '+' to the end is coloured green; for example, '+' at
				// index 30 of a 40-character text colours indices 30 to 39. The text is set only
				// inside this branch, so a string without '+' leaves the view's earlier text.
				int plus = text.indexOf("+");
				if (plus < text.length() && plus != -1) {
					incomeText.setSpan(new ForegroundColorSpan(res.getColor(R.color.green)), plus, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					depositIncomeTextView.setText(incomeText);
				}
			}
		}
	}

	private void getDepositCurrency(View view, DepositProduct product, int position, ViewGroup listView) {
		if (view == null) {
			view = inflater.inflate(R.layout.deposit_product_term, listView, false);
			listView.addView(view);
		}
		// A holder stored as the view's plain tag is reused; otherwise a new one wraps the view.
		CurrencyDepositHolder holder = (CurrencyDepositHolder) view.getTag();
		if (holder == null) {
			holder = new CurrencyDepositHolder(view);
		}
		holder.setProduct(product, position);
		// Only products with several terms make each term selectable, with a selectable background
		// and an index tag; a single term is not clickable and its background is cleared.
		if (product.getTerms().size() > 1) {
			holder.itemView.setTag(R.id.tag_position, position);
			UiUtils.setBackgroundResource(holder.itemView, R.drawable.common_selectable_bg);
			setListener(holder.itemView, true);
		} else {
			UiUtils.setBackgroundCompat(holder.itemView, null);
			setListener(holder.itemView, false);
		}
	}

	private void setListener(View itemView, boolean clickable) {
		// The listener and the clickable flag are set together, so a disabled view neither handles
		// nor reacts to taps.
		itemView.setOnClickListener(clickable ? this : null);
		itemView.setClickable(clickable);
	}

	public interface ClickListener {
		void onDepositProductClick(DepositProduct product, int currencyPos);

		void onDepositFilterClick();

		Context getContext();
	}

}
