/*
 * Loading screen that shows a progress indicator, either plain or inside a modal card, depending
 * on the appearance settings. On creation it broadcasts UIManager.closeLoaderAction, limited to
 * this app's package, before the base class setup runs. It finishes on any close request and
 * ignores errors, pause, resume and test runs.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class UILoaderActivity extends UIDSSActivity {
	private ProgressBar progressBar;

	@Override
	protected void applyTheme() {
		MyDss.getAppearance().applyTheme(toolbar, MyDss.getAppearance().getViews().getLoader());
		// The card and its text are themed only with the modal layout, which setAttr picks under
		// the same condition.
		if ((MyDss.getAppearance() == null) || !MyDss.getAppearance().isPlainProgressBarUsed()) {
			MyDss.getAppearance().applyTheme((CardView) findViewById(R.id.dsssdk_loader_layout),
					MyDss.getAppearance().getViews().getModal());
			MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_loader_txt),
					MyDss.getAppearance().getLabels().getModalDescription());
		}
		MyDss.getAppearance().applyTheme((View) findViewById(R.id.dsssdk_main_coordinator),
				MyDss.getAppearance().getViews().getLoader());
		MyDss.getAppearance().applyTheme(progressBar, MyDss.getAppearance().getViews().getProgressBar());
		// The status bar follows the loader background unless that color is -1 or the device is
		// below API 21.
		if (MyDss.getAppearance().getViews().getLoader().backgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(
					ContextCompat.getColor(this, MyDss.getAppearance().getViews().getLoader().backgroundColor));
	}

	@Override
	public void close(boolean isBack) {
		// Finishes whether or not the close comes from a back action.
		finish();
	}

	@Override
	protected void findViewsById() {
		progressBar = (ProgressBar) findViewById(R.id.dsssdk_loader_progress);
	}

	@Override
	protected void initInterface() {
		// Do nothing
	}

	@Override
	protected void pause() {
		// Do nothing
	}

	@Override
	public void error(DSSError error) {
		// Do nothing
	}

	@Override
	public void error(DSSNetworkError error) {
		// Do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sent before super.onCreate, so before this screen registers with UIManager or becomes
		// the current activity.
		Intent intent = new Intent(UIManager.closeLoaderAction);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setAttr() {
		// Without an appearance object the modal progress layout is used.
		setTAG(UILoaderActivity.class.getSimpleName());
		// ProgressBar can be shown as blank progressBar without modal layout
		setContentLayoutId((MyDss.getAppearance() != null) && MyDss.getAppearance().isPlainProgressBarUsed()
				? R.layout.dsssdk_layout_plain_progress_dialog
				: R.layout.dsssdk_layout_progress_dialog);
	}

	@Override
	protected void startTest() {
		// Do nothing
	}

	@Override
	protected void updateUI() {
		// Do nothing
	}
}
