/*
 * Lists PfmMotion entries in a RecyclerView with a single row layout, each drawn by MotionHolder
 * with a fixed "other" category icon, the motion's amount and two text lines. Each row stores its
 * PfmMotion under R.id.tag_operation. The adapter is passed to every holder as click listener,
 * reads that tag back on click and forwards the motion to its ClickListener. The ClickListener
 * also provides the Context used to build the inflater once, in the constructor.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmMotion;
import ru.taltavia.faktura.multibank.ui.inner.SwipeRecyclerViewHolder;
import ru.taltavia.faktura.multibank.ui.view.PfmImageView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class PfmMotionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private ClickListener listener;
	private List<PfmMotion> motions;
	private LayoutInflater inflater;

	/**
	 * The listener must be non-null with a usable context, since the inflater is built here.
	 * Motions may be null, which counts as zero rows.
	 */
	public PfmMotionAdapter(ClickListener listener, List<PfmMotion> motions) {
		inflater = LayoutInflater.from(listener.getContext());
		this.listener = listener;
		this.motions = motions;
	}

	@Override
	public int getItemCount() {
		return motions == null ? 0 : motions.size();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return MotionHolder.createHolder(inflater, parent, this);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		MotionHolder motionHolder = (MotionHolder) holder;
		// Flags the last row so its divider is hidden.
		motionHolder.setOperation(motions.get(position), position == getItemCount() - 1);
	}

	@Override
	public void onClick(View v) {
		// A view without the tag yields null, and the click is then ignored.
		PfmMotion tagByView = (PfmMotion) UiUtils.getTagByView(v, R.id.tag_operation);
		if (tagByView != null) {
			listener.onOperationClick(tagByView);
		}
	}

	public interface ClickListener {
		void onOperationClick(PfmMotion pfmMotion);

		Context getContext();
	}

	/**
	 * Row holder whose fixed parts (icon colour and image, hidden extra and bonus fields) are set
	 * once in the constructor, leaving setOperation to update only the per-motion content.
	 */
	protected static class MotionHolder extends SwipeRecyclerViewHolder {

		SumTextView amount;
		TextView top;
		TextView bottom;
		View divider;

		private static MotionHolder createHolder(LayoutInflater inflater, ViewGroup parent, View.OnClickListener onClickListener) {
			View inflate = inflater.inflate(R.layout.item_operation, parent, false);
			return new MotionHolder(inflate, onClickListener);
		}

		private MotionHolder(View itemView, View.OnClickListener listener) {
			super(itemView, listener);
			amount = itemView.findViewById(R.id.amount);
			top = itemView.findViewById(R.id.top);
			bottom = itemView.findViewById(R.id.bottom);
			divider = itemView.findViewById(com.warkiz.widget.R.id.divider);
			PfmImageView icon = itemView.findViewById(R.id.icon);
			icon.setPrimaryColor(UiUtils.getColor(R.color.others_bg));
			icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			icon.setImageResource(R.drawable.ic_pfm_other);
			itemView.findViewById(R.id.extra_amount).setVisibility(View.GONE);
			itemView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_amount).setVisibility(View.GONE);
			itemView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_image).setVisibility(View.GONE);
			actions = null; //Операции пфм не поддерживают действий
		}

		protected void setOperation(PfmMotion operation, boolean last) {
			// The tag must be in place before any click so the adapter's onClick can find the
			// motion.
			itemView.setTag(R.id.tag_operation, operation);
			amount.setSum(operation.getAmount(), operation.getCurrency());
			top.setText(operation.getTopString());
			bottom.setText(operation.getBottomString());
			// The bottom line collapses when its text is empty. Its visibility is reset on every
			// bind because holders are reused for other motions.
			bottom.setVisibility(TextUtils.isEmpty(operation.getBottomString()) ? View.GONE : View.VISIBLE);
			divider.setVisibility(last ? View.GONE : View.VISIBLE);
		}

	}
}
