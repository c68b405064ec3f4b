/*
 * Keeps the activity's root content view sized to the visible window area, so the layout shrinks
 * when the soft keyboard covers part of the screen. createLayoutListener builds an instance that
 * registers itself on the content child's tree observer. On each global layout, it measures the
 * visible frame and, when the height has changed, sets the content height to that height plus the
 * status bar height. removeLayoutObserver unregisters the listener and resizes back to the largest
 * height seen.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Resizes the activity content to the visible display frame, so that the layout
 * adjusts to the soft keyboard in full screen mode.
 */
public class AndroidBug5497Workaround implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Reused for every measurement, so no rectangle is allocated on each layout pass.
	 */
	@NonNull
	private Rect temp = new Rect();
	private View contentContainer;
	private ViewGroup.LayoutParams frameLayoutParams;
	/**
	 * Last height applied. resize skips equal heights, so the requestLayout it triggers does not
	 * resize again on the next pass.
	 */
	private int usableHeightPrevious;
	/**
	 * Largest visible-frame height measured so far; it stays 0 until the first layout pass.
	 */
	private int max;

	/**
	 * Registers only when the content view, its first child and a live observer all exist;
	 * otherwise the listener is never called.
	 */
	private AndroidBug5497Workaround(@NonNull Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content != null) {
			contentContainer = content.getChildAt(0);
			if (contentContainer != null) {
				ViewTreeObserver viewTreeObserver = contentContainer.getViewTreeObserver();
				if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
					viewTreeObserver.addOnGlobalLayoutListener(this);
					frameLayoutParams = contentContainer.getLayoutParams();
				}
			}
		}
	}

	// Detaches the listener and restores the largest height seen
	public static void removeLayoutObserver(@Nullable Activity activity, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
		ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
		if (content != null) {
			View contentContainer = content.getChildAt(0);
			if (contentContainer != null) {
				ViewTreeObserver viewTreeObserver = contentContainer.getViewTreeObserver();
				if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
					viewTreeObserver.removeOnGlobalLayoutListener(listener);
				}
			}
		}
		// Restores the size only if a height was ever measured, that is when max is above 0.
		if (listener instanceof AndroidBug5497Workaround
				&& ((AndroidBug5497Workaround) listener).max > 0) {
			((AndroidBug5497Workaround) listener).resize(((AndroidBug5497Workaround) listener).max);
		}
	}

	/**
	 * Returns null for a null activity; the caller keeps the listener to pass to
	 * removeLayoutObserver later.
	 */
	public static ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(@Nullable Activity activity) {
		if (activity == null) {
			return null;
		}
		return new AndroidBug5497Workaround(activity);
	}

	@Override
	public void onGlobalLayout() {
		if (contentContainer != null) {
			resize(computeUsableHeight());
		}
	}

	private void resize(int height) {
		if (height != usableHeightPrevious) {
			// Example: a visible frame of 1200 px and a status bar of 60 px give a content height
			// of 1260 px.
			frameLayoutParams.height = Metrics.getStatusBarHeight(contentContainer.getContext()) + height;
			contentContainer.requestLayout();
			usableHeightPrevious = height;
		}
	}

	private int computeUsableHeight() {
		// The visible display frame excludes the area the soft keyboard covers, so its height
		// drops while the keyboard is open.
		contentContainer.getWindowVisibleDisplayFrame(temp);
		max = Math.max(max, temp.height());
		return temp.height();
	}
}
