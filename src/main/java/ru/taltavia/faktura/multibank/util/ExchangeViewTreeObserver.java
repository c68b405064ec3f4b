/*
 * createLayoutListener adds a global layout listener to the window's decor view that compares the
 * visible frame height between layouts. When the height shrinks while the field has focus, as it
 * does when the keyboard opens, the listener asks for the whole field to be brought on screen. The
 * caller keeps the returned listener, which is null when either argument is null, and passes it to
 * removeLayoutObserver to unregister it.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the sum field of an exchange in sight when the keyboard opens.
 */
public class ExchangeViewTreeObserver {

	public static ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(Activity activity, final View field) {
		if (activity == null || field == null) {
			return null;
		}
		final View root = activity.getWindow().getDecorView();
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			// Zero until the first layout, so the first pass only records the height.
			private int lastVisibleHeight;

			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				root.getWindowVisibleDisplayFrame(visible);
				int height = visible.height();
				// For example, a height of 1800 followed by 1100 with the field focused triggers a
				// request; growing back to 1800 does nothing.
				if (lastVisibleHeight != 0 && height < lastVisibleHeight && field.hasFocus()) {
					field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), false);
				}
				lastVisibleHeight = height;
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		return listener;
	}

	public static void removeLayoutObserver(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (activity != null && listener != null) {
			activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
}
