/*
 * Shows RSS items in a RecyclerView, with unread titles in bold and the publish date under each.
 * Each bind stores the item as the row's plain tag and its position under R.id.tag_position. The
 * adapter, set as click listener on every row, reads both tags back to call the ClickListener. The
 * listener must be non-null, since its context builds the inflater in the constructor.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.RSSItem;

public class RssAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private List<RSSItem> items;
	private LayoutInflater inflater;
	private ClickListener listener;

	public RssAdapter(List<RSSItem> items, ClickListener listener) {
		this.inflater = LayoutInflater.from(listener.getContext());
		this.listener = listener;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// items must not be null, and there is no empty-state row.
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.rss_item, parent, false);
		itemView.setOnClickListener(this);
		return new RssListItem(itemView);
	}

	@Override
	public void onClick(View v) {
		// Both tags come from the latest bind, so a recycled row reports the item it currently
		// shows.
		listener.onRssClick((RSSItem) v.getTag(), (Integer) v.getTag(R.id.tag_position));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		RssListItem holder = (RssListItem) viewHolder;
		RSSItem item = items.get(position);
		// The typeface is set on every bind, since a reused view may still carry the style of the
		// item it showed before.
		holder.title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		holder.title.setText(item.getTitle());
		holder.pubDate.setText(item.getPubDate());
		holder.itemView.setTag(item);
		holder.itemView.setTag(R.id.tag_position, position);
	}

	public static class RssListItem extends RecyclerView.ViewHolder {

		TextView title;
		TextView pubDate;

		RssListItem(View view) {
			super(view);
			title = view.findViewById(ru.taltavia.faktura.R.id.title);
			pubDate = view.findViewById(R.id.pub_date);
		}
	}

	public interface ClickListener {
		void onRssClick(RSSItem item, int position);

		Context getContext();
	}

}
