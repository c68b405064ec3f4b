/*
 * Pages through a list of RSS items from the arguments, with one detail fragment per item,
 * starting at a given position. Each item that becomes visible is marked read once: its flag is
 * set, the target RssFragment (if there is one) refreshes it, the drawer's RSS counter is
 * decremented and RssDbHelper stores it as read. The ViewPager is created in code instead of being
 * inflated from a layout.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.db.RssDbHelper;
import ru.taltavia.faktura.multibank.model.RSSItem;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.RssDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.RssFragment;

/**
 * Диалоговое окно со встроенным ViewPager, показывающим подробную информацию
 * по rss новостям
 */
public class RssPopup extends BaseAnalyticDialog {
	/**
	 * Obtained in onCreateView, which also marks the first item, so setItemRead can rely on it.
	 */
	protected RssDbHelper dbHelper;
	private final static String ITEMS_FOR_PAGER_KEY = "items_for_pager_key";
	private final static String POSITION_OF_ITEM_KEY = "position_of_item_key";
	private List<RSSItem> items;

	public static RssPopup newInstance(ArrayList<RSSItem> items, int position) {
		RssPopup fragment = new RssPopup();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ITEMS_FOR_PAGER_KEY, items);
		args.putInt(POSITION_OF_ITEM_KEY, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dbHelper = RssDbHelper.getInstance();
		items = getArguments().getParcelableArrayList(ITEMS_FOR_PAGER_KEY);
		RssCollectionPagerAdapter rssCollectionPagerAdapter = new RssCollectionPagerAdapter(this.getChildFragmentManager());
		ViewPager rssViewPager = new ViewPager(this.getContext());
		// A ViewPager created in code needs a view id for its fragment adapter to add and restore
		// pages; R.id.tag_position is used as that id.
		rssViewPager.setId(R.id.tag_position);
		rssViewPager.setAdapter(rssCollectionPagerAdapter);
		rssViewPager.addOnPageChangeListener(new RssCollectionPageChangeListener());
		int position = getArguments().getInt(POSITION_OF_ITEM_KEY,0);
		// setCurrentItem(0) fires no page-selected event because 0 is already current, so the
		// first item is marked read directly; for any other start position the listener marks it.
		if (position == 0) {
			setItemRead(0);
		} else {
			rssViewPager.setCurrentItem(position);
		}
		// The title feature has to be requested before the dialog's content is set, which is why
		// it happens here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return rssViewPager;
	}

	/**
	 * Creates a detail fragment for each position on demand; the page count is the size of the
	 * item list.
	 */
	protected class RssCollectionPagerAdapter extends FragmentStatePagerAdapter {
		RssCollectionPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return RssDetailFragment.newInstance(items.get(position));
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}

	protected class RssCollectionPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			setItemRead(position);
		}
	}

	@Override
	public boolean isCustomAnalyticsAction() {
		return false;
	}

	/**
	 * Already-read items return early, so swiping back to a page does not decrement the counter or
	 * write storage a second time.
	 */
	private void setItemRead(int position) {
		RSSItem item = items.get(position);
		if (item.isRead()) return;

		item.setRead(true);
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof RssFragment) {
			((RssFragment) getTargetFragment()).updateList(item);
		}
		((MainActivity) getLifecycleActivity()).getDrawerList().setRssDecrement();
		dbHelper.setRead(item);
	}

}
