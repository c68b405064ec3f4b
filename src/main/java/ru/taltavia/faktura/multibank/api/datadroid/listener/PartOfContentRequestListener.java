/*
 * Base for requests that fill one part of a fragment. The handling is FragmentListener's, and this
 * class only reports type 2, as InsteadOfContentRequestListener also does.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * A request that fills one part of the screen: that part's own state (given by getViewState) shows
 * the progress and, inline, the connection errors.
 */
public abstract class PartOfContentRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

	public PartOfContentRequestListener(Fragment fragment) {
		super(fragment);
	}

	@Override
	public int getType() {
		return 2;
	}
}
