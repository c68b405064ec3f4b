/*
 * Shows personal-finance category legends in a RecyclerView: an optional totals row at position 0,
 * then one row per PfmLegend from PfmStats, or a single view-state row supplied by the
 * ClickListener when the stats are absent or empty. getItemCount and getItemViewType read the same
 * PfmStats, so row counts and row types stay in step. onBindViewHolder shifts positions down by
 * one when totals are shown, so data rows index PfmStats from 0. Clicking a legend row passes its
 * PfmStats index, stored as the view tag, back to the ClickListener, which also supplies the
 * context, the image worker and the view-state view.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmLegend;
import ru.taltavia.faktura.multibank.model.PfmStats;
import ru.taltavia.faktura.multibank.model.TotalAmount;
import ru.taltavia.faktura.multibank.ui.view.PfmImageView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class PfmLegendsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private static final int TYPE_VIEW_STATE = -1;
	private static final int TYPE_DATA = 0;
	private static final int TYPE_TOTALS = 1;

	/**
	 * Replaced through setPfmStats, which does not notify the RecyclerView, so callers must
	 * refresh the list themselves after setting it.
	 */
	private PfmStats data;
	private ClickListener listener;
	protected View header;

	private LayoutInflater inflater;

	public PfmLegendsAdapter(ClickListener listener, PfmStats data) {
		this.listener = listener;
		// Without a listener or its context, inflater and data both stay null. The inflater is
		// then created lazily in onCreateViewHolder, and getItemCount reports one view-state row.
		if (listener == null || listener.getContext() == null) {
			return;
		}
		inflater = LayoutInflater.from(listener.getContext());
		this.data = data;
	}

	public void setPfmStats(PfmStats data) {
		this.data = data;
	}

	@Override
	public int getItemCount() {
		if (data == null) {
			return 1;
		}

		// An empty PfmStats still yields one row for the view state, and totals add one more. For
		// example, 3 legends with totals give 4 rows, and empty stats with totals give 2.
		int itemCount = data.isEmpty() ? 1 : data.size();
		return data.showTotals() ? itemCount + 1 : itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		if (data == null) {
			return TYPE_VIEW_STATE;
		} else if (position == 0 && data.showTotals()) {
			return TYPE_TOTALS;
		} else if (data.isEmpty()) {
			return TYPE_VIEW_STATE;
		} else {
			return TYPE_DATA;
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (inflater == null) {
			inflater = LayoutInflater.from(viewGroup.getContext());
		}
		switch (viewType) {
			case TYPE_TOTALS:
				return new TotalsHolder(inflater.inflate(R.layout.pfm_totals, viewGroup, false));
			case TYPE_DATA:
				View v = inflater.inflate(R.layout.item_pfm_legend, viewGroup, false);
				v.setOnClickListener(this);
				return new LegendHolder(v);
				default:
					// Covers TYPE_VIEW_STATE: the view returned by the listener is wrapped as is
					// rather than inflated.
					return new EndlessAdapter.FakeHolder(listener.getViewStateView());
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the PfmStats index set in onBindViewHolder, not the adapter position.
		Object tag = v.getTag();
		listener.onPfmLegendClick((Integer) tag);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

		switch (getItemViewType(position)) {
			case TYPE_DATA:
				// Skips past the totals row, so adapter position 1 maps to legend 0.
				if (data.showTotals()) {
					position--;
				}
				PfmLegend legend = data.get(position);
				LegendHolder holder = (LegendHolder) viewHolder;
				viewHolder.itemView.setTag(position);
				holder.percent.setText(NumberUtils.formatPercent(legend.getPercent()));
				holder.sum.setSum(legend.getAmount(), null);
				holder.name.setText(legend.getName(viewHolder.itemView.getContext()));
				ImageWorker.loadPfmIcon(listener.getImageWorker(), legend.getBitmapName(), holder.icon);
				holder.icon.setPrimaryColor(legend.getColor());
				holder.icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
				// Hides the divider under the last legend; position here is already the PfmStats
				// index.
				holder.divider.setVisibility(position == data.size() - 1 ? View.GONE : View.VISIBLE);
				break;
			case TYPE_TOTALS: {
				TotalsHolder hld = (TotalsHolder) viewHolder;
				TotalAmount totalIncoming = data.getIncoming();
				// The incoming total appears only when it is present and FakturaApp.isAbsolut() is
				// false. Otherwise its views keep whatever visibility they already have.
				if (totalIncoming != null && !FakturaApp.isAbsolut()) {
					hld.incomingName.setVisibility(View.VISIBLE);
					hld.incoming.setVisibility(View.VISIBLE);
					hld.incoming.setSum(totalIncoming.getAmount(), totalIncoming.getCurrency());
				}
				TotalAmount totalExpenses = data.getExpenses();
				if (totalExpenses != null) {
					hld.expensesName.setVisibility(View.VISIBLE);
					hld.expenses.setVisibility(View.VISIBLE);
					double amount = totalExpenses.getAmount();
					// Expenses are always shown as non-positive: 1500.0 becomes -1500.0, while a
					// value that is already zero or negative is kept unchanged.
					hld.expenses.setSum(amount > 0 ? -amount : amount, totalExpenses.getCurrency());
				}
				break;
			}
			default:
				break;
		}

	}

	protected static class LegendHolder extends RecyclerView.ViewHolder {

		PfmImageView icon;
		SumTextView sum;
		TextView name;
		TextView percent;
		View divider;

		LegendHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.icon);
			sum = itemView.findViewById(R.id.sum);
			percent = itemView.findViewById(R.id.percent);
			name = itemView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.name);
			divider = itemView.findViewById(com.warkiz.widget.R.id.divider);
		}
	}

	protected static class TotalsHolder extends RecyclerView.ViewHolder {

		SumTextView incoming;
		SumTextView expenses;
		TextView incomingName;
		TextView expensesName;

		TotalsHolder(View itemView) {
			super(itemView);
			incoming = itemView.findViewById(R.id.incoming);
			incomingName = itemView.findViewById(R.id.incoming_name);
			expenses = itemView.findViewById(R.id.expenses);
			expensesName = itemView.findViewById(R.id.expenses_name);
		}
	}

	/**
	 * Host contract: receives legend clicks and provides the context, image loader and view-state
	 * view that the adapter itself lacks.
	 */
	public interface ClickListener {

		void onPfmLegendClick(int position);

		ImageWorker getImageWorker();

		Context getContext();

		View getViewStateView();
	}
}
