/*
 * Shows the news list in a `RecyclerView` with swipe-to-refresh. Items come from saved state, then
 * the fragment arguments, then `RssDbHelper`. A refresh sends an `RssRequest` whose listener
 * re-reads the messages from the database and rebuilds the adapter. Tapping an item opens an
 * `RssPopup` dialog on the whole list, targeted back at this fragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.RssRequest;
import ru.taltavia.faktura.multibank.api.db.RssDbHelper;
import ru.taltavia.faktura.multibank.model.RSSItem;
import ru.taltavia.faktura.multibank.ui.adapter.RssAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.RssPopup;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class RssFragment extends BeforeLoginDataDroidFragment implements SwipeRefreshLayout.OnRefreshListener, RssAdapter.ClickListener {
	private static final String RSS_ITEMS_KEY = "rss_items_key";

	private RecyclerView list;
	private SwipeRefreshLayout swipeLayout;
	private ViewState viewState;
	/**
	 * Singleton database helper; the list is read from it when there are no arguments and after
	 * each successful refresh.
	 */
	private RssDbHelper dbHelper = RssDbHelper.getInstance();

	private ArrayList<RSSItem> items;

	public static RssFragment newInstance(ArrayList<RSSItem> items) {
		RssFragment fragment = new RssFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(RSS_ITEMS_KEY, items);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Reads the list from the arguments each call, so it needs the fragment to have been created
	 * with arguments.
	 */
	public ArrayList<RSSItem> getItems() {
		return getArguments().getParcelableArrayList(RSS_ITEMS_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_swipe_recycler, container, false);
		viewState = new ViewState(view, savedInstanceState, false, R.drawable.empty_news);

		list = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.recycler);
		list.setLayoutManager(new LinearLayoutManager(getContext()));

		// Saved state wins over arguments, and the database is used only when neither is present.
		if (savedInstanceState != null) {
			items = savedInstanceState.getParcelableArrayList(RSS_ITEMS_KEY);
		} else if (getArguments() != null) {
			items = getItems();
		} else {
			items = dbHelper.getMessages();
		}
		setData();
		// The swipe layout is wired after the first `setData`; the request listener needs it to
		// stop the spinner.
		swipeLayout = UiUtils.settingSwipeRefreshLayout(view, com.airbnb.lottie.R.id.content, this);

		return view;
	}

	@Override
	public void onRefresh() {
		setRequest();
	}

	/**
	 * The request is run through `requestManager` and kept in `requestList` alongside the
	 * fragment's other requests.
	 */
	public void setRequest() {
		Request request = new RssRequest();
		request.addListener(new RssRequestListener());
		requestManager.execute(request);
		requestList.add(request);
	}

	@Override
	public void setTitle() {
		setTitle(R.string.news);
	}

	/**
	 * A new adapter is built on every call; zero items shows `no_news` instead of the list.
	 */
	private void setData() {
		RssAdapter adapter = new RssAdapter(items, this);
		list.setAdapter(adapter);
		if (adapter.getItemCount() == 0) {
			viewState.setEmptyShow(R.string.no_news);
		} else {
			viewState.setContentShow();
		}
	}

	/**
	 * Redraws the whole list only when `items.contains` finds an equal item, so items from another
	 * list are ignored.
	 */
	public void updateList(RSSItem item) {
		if (items.contains(item)) {
			list.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public ViewState getViewState() {
		return viewState;
	}

	/**
	 * Saving the items lets a recreated fragment restore the same list without touching the
	 * database.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(RSS_ITEMS_KEY, items);
	}

	@Override
	public void onRssClick(RSSItem item, int position) {
		// The `up` tag guard stops a second popup opening while one is already attached, for
		// example on a quick double tap.
		if (getLifecycleActivity().getSupportFragmentManager().findFragmentByTag("up") != null) {
			return;
		}
		DialogFragment dialog = RssPopup.newInstance(items, position);
		// Sets this fragment as the dialog's target with request code 42, and the dialog gets the
		// full list plus the tapped position.
		dialog.setTargetFragment(this, 42);
		dialog.show(getLifecycleActivity().getSupportFragmentManager(), "up");
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView("screen_news", null);
	}

	protected class RssRequestListener extends NotVisibleRequestListener {
		@Override
		public void setBundle(Bundle bundle) {
			// On success the bundle is not read; the list is reloaded from the database and
			// redrawn.
			swipeLayout.setRefreshing(false);
			items = dbHelper.getMessages();
			setData();
		}

		@Override
		public void onError(Request request) {
			// On failure only the spinner stops; the current list stays as it was.
			swipeLayout.setRefreshing(false);
		}
	}
}
