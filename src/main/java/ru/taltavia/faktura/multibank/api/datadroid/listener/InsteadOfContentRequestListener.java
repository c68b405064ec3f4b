package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;

/**
 * The progress takes the place of the content; a connection error is shown in its place too,
 * with the repeat button.
 */
public abstract class InsteadOfContentRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

	private final ViewStateInterface viewState;

	/**
	 * @param viewState the state to show the progress and the error in; null takes the fragment's
	 */
	public InsteadOfContentRequestListener(Fragment fragment, ViewStateInterface viewState) {
		super(fragment);
		this.viewState = viewState;
	}

	@Override
	protected ViewStateInterface getViewState() {
		return viewState == null ? super.getViewState() : viewState;
	}

	@Override
	public int getType() {
		return 2;
	}
}
