/*
 * Supplies list rows for discounts, each showing a name and a PFM icon. getView reuses a recycled
 * row's ViewHolder from its tag; otherwise it inflates the discount layout and caches the
 * looked-up views there.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Discount;
import ru.taltavia.faktura.multibank.ui.view.PfmImageView;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class DiscountsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Discount> discounts;
	/**
	 * Shared across rows: each loadPfmIcon call receives the previous ImageWorker, and its result
	 * replaces the stored one.
	 */
	private ImageWorker imageWorker;

	public DiscountsAdapter(Context context, List<Discount> discounts) {
		inflater = LayoutInflater.from(context);
		this.discounts = discounts;
	}

	@Override
	public int getCount() {
		return discounts.size();
	}

	@Override
	public Object getItem(int position) {
		return discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the discounts' own ids, not from their positions.
		return discounts.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Discount discount = discounts.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discount, parent, false);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(R.id.image);
			holder.name = convertView.findViewById(R.id.left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(discount.getName());

		imageWorker = ImageWorker.loadPfmIcon(imageWorker, discount.getIconName(), holder.icon);
		// The icon's primary colour is the discount's background colour, and the glyph is tinted
		// white over it with SRC_IN.
		holder.icon.setPrimaryColor(discount.getIconBg());
		holder.icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		PfmImageView icon;
	}
}
