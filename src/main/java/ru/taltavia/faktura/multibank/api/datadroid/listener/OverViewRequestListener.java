/*
 * Routes the outcome of a fragment's request to the one IView that the subclass gives. The text
 * under DATA goes to setRequestData, and an error message goes to setRequestError. getView is
 * asked anew on each callback, and when it returns null the outcome is dropped.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * The outcome goes to one view of the screen (a form control) instead of the whole screen.
 */
public abstract class OverViewRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

	/** the key under which a request puts the text its view shows */
	public static final String DATA = "over_view_data";

	public OverViewRequestListener(Fragment fragment) {
		super(fragment);
	}

	protected abstract IView getView();

	@Override
	public void setBundle(Bundle bundle) {
		IView view = getView();
		if (view != null) {
			// A missing bundle or a missing key gives setRequestData null.
			view.setRequestData(bundle == null ? null : bundle.getString(DATA));
		}
	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
		// Only a request still in requestList shows its error, so an error for a request already
		// removed reaches no view.
		if (requestList.remove(request)) {
			IView view = getView();
			if (view != null) {
				view.setRequestError(message);
			}
		}
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		if (requestList.remove(request)) {
			IView view = getView();
			if (view != null) {
				// The message may be null and reaches the view unchanged.
				view.setRequestError(e.getMessage());
			}
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * A view that sends a request and shows its outcome.
	 */
	public interface IView {
		void cancelRequest();

		void setRequestData(String requestData);

		void setRequestError(String error);
	}
}
