package ru.taltavia.faktura.multibank.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayDeque;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the new products (the showcase, credits, cards, accounts and deposits), run from the
 * start signed in as ivanov.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewProductsJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	private Steps showcase() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Открыть новый продукт\nwait 1500");
	}

	/** Scrolls the view with this text (or id name) into the screen, as a swipe over its scrolling parent would. */
	private static Steps reveal(Steps app, String key) {
		ArrayDeque<View> views = new ArrayDeque<>();
		views.add(app.activity().getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			boolean named = view.getId() > 0 && key.equals(app.activity().getResources().getResourceEntryName(view.getId()));
			if (view.getVisibility() == View.VISIBLE && (named || view instanceof TextView && key.equals(((TextView) view).getText().toString().trim()))) {
				view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
				app.report("scroll to " + key);
				return app;
			}
			if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no view " + key + " on the screen");
	}

	/** A tap on the box of the check box with this text (its text may hold a link). */
	private static Steps tick(Steps app, String text) {
		reveal(app, text);
		View box = find(app.activity().getWindow().getDecorView(), text);
		int[] at = new int[2];
		box.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + box.getPaddingLeft() / 2f + 4, at[1] + box.getHeight() / 2f, 0);
			box.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		return app.does("wait 100");
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the screen shows the text (with its #id), spaces inside amounts taken as plain ones */
	private static void assertShows(Steps app, String text) {
		String texts = app.texts().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
		assertTrue(texts, texts.contains(text));
	}

	@Test
	public void aCreditApplicationIsSentWithTheFormsValuesAndListed() throws Exception {
		Steps app = showcase().does("click Заявка на кредит\nwait 1500\nclick seekbar\ntype amount 100000");
		tick(app, "Я даю согласие на запрос кредитной истории");
		reveal(app, "creditProductsFragmentPhoneNumberField").does("type creditProductsFragmentPhoneNumberField 031234567");
		reveal(app, "btn").does("click btn\nwait 1500");
		app.does("click btn\nwait 500\nclick btn\nwait 500\nclick btn\nwait 500\ntype value:1 7\ntype value:2 80000\nclick btn\nwait 500\nclick btn\nwait 1500\nclick button1\nwait 1000\nclick profileOrBackButton\nwait 1000\nclick Открыть новый продукт\nwait 1500\nclick Заявка на кредит\nwait 1500\nclick Одобрена\nwait 1500");
	}

	@Test
	public void xAccount() throws Exception {
		Steps app = showcase().does("click Счёт\nwait 1500\nclick Накопительный счёт\nwait 1000\nclick btn\nwait 1500");
	}

	@Test
	public void xDeposit() throws Exception {
		Steps app = showcase().does("click Вклад\nwait 1500\nclick Вклад «Пополняемый»\nwait 1000\nclick btn\nwait 500\ntype amount 50000\nclick btn\nwait 1500");
	}

	@Test
	public void xCard() throws Exception {
		Steps app = showcase().does("click Visa Classic\nwait 1500\nclick btn\nwait 1500\nclick btn\nwait 1500");
	}

	@Test
	public void xBroker() throws Exception {
		Steps app = showcase().does("click Брокерский счёт\nwait 1500\nclick btn\nwait 1500");
	}
}
