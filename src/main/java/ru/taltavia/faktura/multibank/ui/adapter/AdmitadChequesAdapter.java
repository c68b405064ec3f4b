/*
 * Lists cashback cheques under a single title row, each cheque row showing a date, a time, an
 * amount and a repayment amount. Position 0 is always the header and cheque rows are shifted by
 * one, so position p shows the cheque at p - 1. Only cheque rows get the adapter as their click
 * listener. A click reads the cheque back from the row's tag and hands it to the host.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.AdmitadCheque;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.TimeUtils;

public class AdmitadChequesAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private LayoutInflater inflater;
	private List<AdmitadCheque> cheques;
	private ClickListener listener;

	public interface ClickListener {
		Context getContext();

		void onClick(AdmitadCheque product);
	}

	public AdmitadChequesAdapter(ClickListener listener, List<AdmitadCheque> cheques) {
		this.listener = listener;
		// When the host's context is null, the list is not stored and the adapter shows no rows.
		if (listener.getContext() != null) {
			inflater = LayoutInflater.from(listener.getContext());
			this.cheques = cheques;
		}
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives zero rows, so the header never appears alone. Otherwise there
		// is one extra row for the header.
		return cheques == null || cheques.isEmpty() ? 0 : cheques.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			View view = inflater.inflate(R.layout.item_cashback_cheque, parent, false);
			view.setOnClickListener(this);
			return new ItemHolder(view);
		} else {
			return new HeaderHolder(inflater.inflate(R.layout.header_medium, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_ITEM) {
			ItemHolder ih = (ItemHolder) holder;
			ih.setProduct(cheques.get(position - 1));
			// With 3 cheques the count is 4 and position 3 is the last row, so only its divider is
			// hidden.
			ih.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		AdmitadCheque cheque = (AdmitadCheque) v.getTag(R.id.tag_req_key);
		listener.onClick(cheque);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_TITLE : TYPE_ITEM;
	}

	protected static class ItemHolder extends RecyclerView.ViewHolder {
		TextView date, time;
		SumTextView amount, extraAmount;
		View divider;

		ItemHolder(View itemView) {
			super(itemView);
			date = (TextView) itemView.findViewById(R.id.top);
			time = (TextView) itemView.findViewById(R.id.bottom);
			amount = (SumTextView) itemView.findViewById(R.id.amount);
			extraAmount = (SumTextView) itemView.findViewById(R.id.extra_amount);
			divider = itemView.findViewById(com.warkiz.widget.R.id.divider);
		}

		void setProduct(AdmitadCheque cheque) {
			itemView.setTag(R.id.tag_req_key, cheque);
			// Date and time both come from the same date value, which TimeUtils splits into its
			// date part and its time part.
			date.setText(TimeUtils.substringDate(cheque.getDate()));
			time.setText(TimeUtils.substringTime(cheque.getDate()));
			amount.setSum(cheque.getAmount(), null);
			extraAmount.setSum(cheque.getAmountForRepayment(), null);
		}
	}

	protected static class HeaderHolder extends RecyclerView.ViewHolder {
		HeaderHolder(View itemView) {
			super(itemView);
			// The header text is fixed and set once here, which is why onBindViewHolder does
			// nothing for the header type.
			TextView name = (TextView) itemView.findViewById(R.id.header_name);
			name.setText(R.string.your_checks);
		}
	}
}
