/*
 * Receives activity lifecycle callbacks. It remembers the last BaseActivity that was created or
 * resumed and clears it when that activity is destroyed. It also counts started activities that
 * have not yet stopped to tell whether the app is in the foreground.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;

/**
 * Tracks the app's current activity and whether the app is in the foreground.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	/**
	 * Null before any BaseActivity is seen or after it is destroyed; it is not cleared on pause or
	 * stop, so it can refer to a stopped activity.
	 */
	private BaseActivity baseActivity;
	/**
	 * Going from A to B, B starts before A stops, so the count goes 1 → 2 → 1 and never reaches
	 * zero in between.
	 */
	private int started;

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	public boolean isApplicationInForeground() {
		return started > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (activity instanceof BaseActivity) {
			baseActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity instanceof BaseActivity) {
			baseActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Keeps the count from going negative when a stop arrives without a matching counted
		// start.
		if (started > 0) {
			started--;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (activity == baseActivity) {
			baseActivity = null;
		}
	}
}
