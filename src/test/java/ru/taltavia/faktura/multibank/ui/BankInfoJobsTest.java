package ru.taltavia.faktura.multibank.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.forms.DateControl;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.CalendarDialog;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the bank's screens: the web pages of the partners, the callback order and the
 * offices with a point's details, run from the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BankInfoJobsTest {
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	@Test
	public void backFromAPartnersPageTakesItsTitleAway() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick Партнёры\nwait 500\n"
				+ "click Скидки онлайн\nwait 1000");
		assertEquals("WebViewFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("Скидки онлайн"));
		app.does("back\nwait 500");
		assertEquals("MoreFragment", app.screenName());
		assertFalse(app.texts().toString(), app.texts().contains("Скидки онлайн"));
	}

	@Test
	public void aCallbackIsOrderedAndAnOfficeShowsItsDetails() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick О банке\nwait 500\n"
				+ "click atm_all\nwait 1000\nclick Головной офис\nwait 1000");
		assertEquals("AddressesMapFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#detail Все операции для частных клиентов, сейфовые ячейки"));
		assertTrue(app.texts().toString(), app.texts().contains("#text +7 8482 20-00-00"));
		app.does("back\nwait 500\nback\nwait 500");
		// the client scrolls down to the order of a call
		View callback = app.activity().findViewById(R.id.textView_callback);
		callback.requestRectangleOnScreen(new Rect(0, 0, callback.getWidth(), callback.getHeight()), true);
		app.does("wait 300\nclick Заказать звонок\nwait 1500\nclick Перезвоните мне\nwait 500");
		assertEquals("CallbackFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#textinput_error Заполните поле"));
		// tomorrow picked on the calendar
		// the client taps the date field
		DateControl date = first(app.activity().getWindow().getDecorView(), DateControl.class);
		date.findViewById(R.id.value).performClick();
		app.does("wait 300");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
			if (f instanceof CalendarDialog) {
				((DatePicker) f.requireView().findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
						tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
			}
		}
		app.does("wait 1000\nclick Перезвоните мне\nwait 1000");
		assertTrue(app.texts().toString(), app.texts().contains("#message Сотрудник банка позвонит "
				+ new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()) + " 09:00–10:00 по теме «Кредиты»"));
	}

	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
