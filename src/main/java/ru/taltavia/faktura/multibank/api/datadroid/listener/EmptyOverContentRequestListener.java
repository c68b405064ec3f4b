/*
 * Lets a fragment run a request with the progress over its content when it needs nothing back from
 * the request.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * Shows the progress over the content and does nothing with the result.
 */
public class EmptyOverContentRequestListener extends OverContentRequestListener<DataDroidFragment> {

	public EmptyOverContentRequestListener(DataDroidFragment fragment) {
		super(fragment);
	}

	/**
	 * Whatever bundle the request returns is dropped here.
	 */
	@Override
	public void setBundle(Bundle bundle) {
	}
}
