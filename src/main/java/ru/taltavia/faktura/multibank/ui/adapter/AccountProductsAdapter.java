/*
 * Shows a list of account products that can be opened, one row per product with its name and a
 * horizontal strip of currencies taken from the product's terms. The outer adapter inflates rows
 * and acts as the click listener for every row. Each holder stores its product as a view tag when
 * bound, and a click reads that tag back and reports it to the host with showConditions set to
 * false.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.AccountProduct;
import ru.taltavia.faktura.multibank.model.AccountProductTerm;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class AccountProductsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private List<AccountProduct> products;
	private ClickListener listener;

	public interface ClickListener {
		Context getContext();

		void onAccountProductClick(AccountProduct product, boolean showConditions);
	}

	/**
	 * With a null host or a host whose context is null, the list is never stored, so getItemCount
	 * reports zero and no rows are created.
	 */
	public AccountProductsAdapter(ClickListener listener, List<AccountProduct> list) {
		this.listener = listener;
		if (listener != null && listener.getContext() != null) {
			inflater = LayoutInflater.from(listener.getContext());
			products = list;
		}
	}

	@Override
	public int getItemCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ProductHolder(inflater.inflate(R.layout.account_product_for_open, parent, false), this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ProductHolder ph = (ProductHolder) holder;
		ph.setProduct(products.get(position));
		// The title divider is hidden only on the final row: with three products, position 2 gets
		// GONE and positions 0 and 1 get VISIBLE.
		ph.accountProductForOpenImageTitleDivider.setVisibility(position == products.size() - 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The tag is written in setProduct, so a row clicked before it was bound yields null and
		// is ignored.
		AccountProduct product = (AccountProduct) v.getTag(R.id.tag_req_key);
		if (product != null) {
			listener.onAccountProductClick(product, false);
		}
	}

	protected static class ProductHolder extends RecyclerView.ViewHolder {
		TextView accountProductForOpenName;
		RecyclerView accountProductForOpenCurrenciesList;
		ImageView accountProductForOpenImageTitleDivider;

		ProductHolder(View itemView, View.OnClickListener listener) {
			super(itemView);
			itemView.setOnClickListener(listener);
			accountProductForOpenName = (TextView) itemView.findViewById(R.id.accountProductForOpenName);
			accountProductForOpenCurrenciesList = (RecyclerView) itemView.findViewById(R.id.accountProductForOpenCurrenciesList);
			accountProductForOpenImageTitleDivider = (ImageView) itemView.findViewById(R.id.accountProductForOpenImageTitleDivider);
		}

		void setProduct(AccountProduct product) {
			itemView.setTag(R.id.tag_req_key, product);
			accountProductForOpenName.setText(product.getName());
			List<AccountProductTerm> accountProductConditionsList = product.getTerms();
			List<Currency> currenciesList = new ArrayList<>();
			// One currency is added per term, in term order. Two terms in the same currency add it
			// twice, and a product with no terms gets an empty strip.
			if (accountProductConditionsList != null && accountProductConditionsList.size() > 0) {
				for (AccountProductTerm condition : accountProductConditionsList) {
					currenciesList.add(condition.getCurrency());
				}
			}
			// A fresh layout manager and CurrenciesAdapter are attached on every bind, so a
			// recycled row never keeps the previous product's currencies.
			accountProductForOpenCurrenciesList.setLayoutManager(new LinearLayoutManager(FakturaApp.getContext(), LinearLayoutManager.HORIZONTAL, false));
			CurrenciesAdapter currenciesAdapter = new CurrenciesAdapter(FakturaApp.getContext(), currenciesList, null, true, true);
			accountProductForOpenCurrenciesList.setAdapter(currenciesAdapter);
		}
	}
}
