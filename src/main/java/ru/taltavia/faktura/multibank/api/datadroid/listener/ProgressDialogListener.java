/*
 * An OverContentRequestListener whose getViewState hands FragmentListener the state given at
 * construction, so that state, not the fragment, shows the progress.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;

/**
 * The progress is shown in a dialog (the given state) instead of in the fragment.
 */
public abstract class ProgressDialogListener<Fragment extends DataDroidFragment> extends OverContentRequestListener<Fragment> {

	private final ViewStateInterface progressState;

	public ProgressDialogListener(Fragment fragment, ViewStateInterface progressState) {
		super(fragment);
		this.progressState = progressState;
	}

	@Override
	protected ViewStateInterface getViewState() {
		// This state is fixed in the constructor, and whatever was passed, null included, comes
		// back here.
		return progressState;
	}
}
