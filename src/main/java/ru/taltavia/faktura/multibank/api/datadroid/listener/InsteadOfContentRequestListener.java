/*
 * Ties a fragment's request to an optional pull-to-refresh list. It reports type 2, as
 * PartOfContentRequestListener does, and fills FragmentListener's removeSwipeRefreshing hook so
 * that the refresh spinner stops.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * The progress takes the place of the content; a connection error is shown in its place too,
 * with the repeat button.
 */
public abstract class InsteadOfContentRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

	private final SwipeRefreshLayout swipeLayout;

	/**
	 * @param swipeLayout the pull-to-refresh of the list, stopped when the request ends; may be null
	 */
	public InsteadOfContentRequestListener(Fragment fragment, SwipeRefreshLayout swipeLayout) {
		super(fragment);
		this.swipeLayout = swipeLayout;
	}

	@Override
	protected void removeSwipeRefreshing() {
		// A screen without pull-to-refresh passes null and has no spinner to stop.
		if (swipeLayout != null) {
			// Without this call, a spinner started by the user's pull would keep turning after the
			// outcome arrives.
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public int getType() {
		return 2;
	}
}
