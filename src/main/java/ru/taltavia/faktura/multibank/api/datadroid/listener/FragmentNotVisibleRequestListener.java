/*
 * For a fragment's request that runs unseen. It keeps FragmentListener's handling of the result,
 * but on either kind of error it only takes the request off requestList and shows nothing.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * A request the user does not see: no progress, and errors only take the request off the
 * fragment's list.
 */
public abstract class FragmentNotVisibleRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

	public FragmentNotVisibleRequestListener(Fragment fragment) {
		super(fragment);
	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
		// The result of remove is ignored, so an error for a request not in the list changes
		// nothing.
		requestList.remove(request);
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		requestList.remove(request);
	}

	@Override
	public int getType() {
		return 0;
	}
}
