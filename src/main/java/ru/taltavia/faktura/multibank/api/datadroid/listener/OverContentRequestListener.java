/*
 * Base for requests whose progress lies over the fragment's content. All handling is
 * FragmentListener's, and this class only adds type 1.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * The progress is shown over the screen's content and removed on success; errors come as dialogs.
 */
public abstract class OverContentRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

	public OverContentRequestListener(Fragment fragment) {
		super(fragment);
	}

	@Override
	public int getType() {
		return 1;
	}
}
