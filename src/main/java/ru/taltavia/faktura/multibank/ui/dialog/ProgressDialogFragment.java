/*
 * Shows an indeterminate progress dialog with a fixed message in the fragment's theme. Cancelling
 * is turned off both on the fragment and on the dialog it builds, so back presses and outside
 * touches do not close it.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import ru.taltavia.faktura.multibank.R;

public class ProgressDialogFragment extends BaseAnalyticDialog {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.ProgressDialog dialog =
				new android.app.ProgressDialog(getLifecycleActivity(),
						getTheme());
		dialog.setMessage(getString(R.string.progress));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public boolean isCustomAnalyticsAction() {
		return false;
	}
}
