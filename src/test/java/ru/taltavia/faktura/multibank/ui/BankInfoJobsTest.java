package ru.taltavia.faktura.multibank.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.map.Filter;
import ru.taltavia.faktura.multibank.map.InputPoint;
import ru.taltavia.faktura.multibank.model.forms.DateControl;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.maps.ShadowGoogleMap;
import ru.taltavia.faktura.multibank.start.maps.ShadowMapView;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;
import static ru.taltavia.faktura.multibank.start.Steps.assertShows;

/**
 * The jobs of the bank's screens: the web pages of the partners, the callback order and the
 * offices with a point's details, run from the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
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
		assertScreen(app, "WebViewFragment");
		assertShows(app, "Скидки онлайн");
		app.does("back\nwait 500");
		assertScreen(app, "MoreFragment");
		assertFalse(app.texts().toString(), app.texts().contains("Скидки онлайн"));
	}

	@Test
	public void aCallbackIsOrderedAndAnOfficeShowsItsDetails() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick О банке\nwait 500\n"
				+ "click atm_all\nwait 1000\nclick Головной офис\nwait 1000");
		assertScreen(app, "AddressesMapFragment");
		assertShows(app, "#detail Все операции для частных клиентов, сейфовые ячейки");
		assertShows(app, "#text +7 8482 20-00-00");
		app.does("back\nwait 500\nback\nwait 500");
		// the client scrolls down to the order of a call
		app.does("scroll Заказать звонок\nclick Заказать звонок\nwait 1500\nclick Перезвоните мне\nwait 500");
		assertScreen(app, "CallbackFragment");
		assertShows(app, "#textinput_error Заполните поле");
		// tomorrow picked on the calendar
		// the client taps the date field
		DateControl date = first(app.activity().getWindow().getDecorView(), DateControl.class);
		date.findViewById(R.id.value).performClick();
		app.does("wait 300");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		app.does("date " + new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()) + "\nwait 1000\nclick Перезвоните мне\nwait 1000");
		assertTrue(app.texts().toString(), app.texts().contains("#message Сотрудник банка позвонит "
				+ new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()) + " 09:00–10:00 по теме «Кредиты»"));
	}

	@Test
	@Config(qualifiers = "ru-rRU-w360dp-h640dp-xhdpi")
	public void theOfficesAreSearchedChosenByWorkTimeAndRoutedTo() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1500\nclick atm_all\nwait 1000\n"
				+ "type map_search Ленина\nwait 300");
		assertScreen(app, "AddressesMapFragment");
		Steps.assertShows(app, "#empty_text Ничего не найдено");
		app.does("type map_search Победы\nwait 300");
		// the map holds a marker for each listed point
		MapView mapView = first((View) app.activity().findViewById(R.id.map_search).getParent(), MapView.class);
		ShadowGoogleMap map = Shadow.extract(((ShadowMapView) Shadow.extract(mapView)).getMap());
		Adapter listed = ((ListView) ((View) mapView.getParent()).findViewById(R.id.content)).getAdapter();
		assertEquals(listed.getCount(), map.getMarkers().size());
		Marker office = null;
		for (int i = 0; i < listed.getCount(); i++) {
			assertEquals(((InputPoint) listed.getItem(i)).getName(), map.getMarkers().get(i).getTitle());
			if ("Головной офис".equals(map.getMarkers().get(i).getTitle())) office = map.getMarkers().get(i);
		}
		app.does("click Головной офис\nwait 1000");
		Steps.assertShows(app, "#detail Все операции для частных клиентов, сейфовые ячейки");
		// the point's name in its detail asks for the route; the device knows no place yet
		List<View> names = new ArrayList<>();
		all(app.activity().getWindow().getDecorView(), R.id.name, names);
		names.get(names.size() - 1).performClick();
		assertEquals("Не удалось определить местоположение", ShadowToast.getTextOfLatestToast());
		// from a place 3.3 km west of the office (53.5088, 49.4192)
		Steps.locate(app, 53.5088, 49.3692);
		names.get(names.size() - 1).performClick();
		app.does("wait 1000");
		Steps.assertShows(app, "#route_info Маршрут: 5 мин, 3,3 км");
		// the route on the map: from the device's place to the office
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		assertEquals(53.5088, route.get(0).latitude, 1e-4);
		assertEquals(49.3692, route.get(0).longitude, 1e-4);
		assertEquals(office.getPosition().latitude, route.get(route.size() - 1).latitude, 1e-4);
		assertEquals(office.getPosition().longitude, route.get(route.size() - 1).longitude, 1e-4);
		assertTrue(((LatLngBounds) map.getCameraTarget()).contains(route.get(0)));
		// the office's marker opens its panel, as its line in the list does
		app.does("back\nwait 300");
		assertFalse(app.texts().toString(), app.texts().contains("#detail Все операции для частных клиентов, сейфовые ячейки"));
		map.clickMarker(office);
		app.does("wait 500");
		Steps.assertShows(app, "#detail Все операции для частных клиентов, сейфовые ячейки");
		assertTrue(map.getPolylines().isEmpty());

		app.does("back\nwait 300\ntype map_search Тольятти\nwait 300\nclick map_work_time\nwait 300\nclick Круглосуточно\nwait 500");
		Steps.assertShows(app, "#map_work_time Круглосуточно", "#name Банкомат");
		assertFalse(app.texts().toString(), app.texts().contains("#name Головной офис"));
	}

	@Test
	public void workTimeChoicesFollowTheWrittenHours() {
		InputPoint office = new InputPoint(1, InputPoint.TYPE_OFFICE, "Офис", "ул. Победы, 1", 0, 0, "Пн-Пт 9:00-18:00");
		InputPoint saturday = new InputPoint(2, InputPoint.TYPE_OFFICE, "Офис", "ул. Мира, 2", 0, 0, "Пн-Пт 9:00-18:00, Сб 10:00-15:00");
		InputPoint atm = new InputPoint(3, InputPoint.TYPE_ATM, "Банкомат", "ул. Мира, 10", 0, 0, "Круглосуточно");
		InputPoint always = new InputPoint(4, InputPoint.TYPE_OFFICE, "Офис", "ул. Мира, 4", 0, 0, "Пн-Вс 0:00-24:00");
		Filter filter = new Filter();
		filter.setWorkTime(Filter.WorkTime.WEEKEND);
		assertFalse(filter.matches(office));
		assertTrue(filter.matches(saturday));
		assertTrue(filter.matches(atm));
		filter.setWorkTime(Filter.WorkTime.ROUND_THE_CLOCK);
		assertFalse(filter.matches(saturday));
		assertTrue(filter.matches(always));
		filter.setWorkTime(Filter.WorkTime.NOW);
		assertTrue(filter.matches(always));
		filter.setSearch("мира");
		assertFalse(filter.matches(new InputPoint(5, InputPoint.TYPE_OFFICE, "Офис", "ул. Победы, 5", 0, 0, "Пн-Вс 0:00-24:00")));
	}

	@Test
	public void theNewsAreListedAndOneIsRead() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		// the side menu, opened as the toolbar's menu button opens it
		DrawerLayout drawer = app.activity().findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		app.does("wait 300");
		String news = null;
		for (String text : app.texts()) {
			if (text.replaceFirst("^#\\S+ ", "").startsWith("Новости")) news = text.replaceFirst("^#\\S+ ", "");
		}
		app.does("click " + news + "\nwait 1000");
		assertScreen(app, "RssFragment");
		// the drawer slides away (its animation runs only as frames are drawn)
		drawer.closeDrawer(GravityCompat.START, false);
		Steps.assertShows(app, "Новые тарифы по картам", "Режим работы в праздники");
		app.does("wait 300\nclick Режим работы в праздники\nwait 800");
		// the pop-up's page of the news: its text in a web view
		DialogFragment popup = (DialogFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentByTag("up");
		List<View> texts = new ArrayList<>();
		all(popup.getDialog().getWindow().getDecorView(), R.id.description, texts);
		List<String> shown = new ArrayList<>();
		for (View text : texts) shown.add(shadowOf((WebView) text).getLastLoadDataWithBaseURL().data);
		assertTrue(shown.toString(), shown.contains("Офисы работают по сокращённому графику."));
	}

	private static void all(View view, int id, List<View> found) {
		if (view.getId() == id) found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), id, found);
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

	/** The calendar opened on the empty date of a callback and closed without a day: no date is sent, the field is asked for. */
	@Test
	public void aCalendarClosedWithoutADayLeavesTheCallbackDateEmpty() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick О банке\nwait 500\n"
				+ "scroll Заказать звонок\nclick Заказать звонок\nwait 1500");
		DateControl date = first(app.activity().getWindow().getDecorView(), DateControl.class);
		date.findViewById(R.id.value).performClick();
		app.does("wait 300\nback\nwait 300");
		assertNull(date.getValue());
		app.does("click Перезвоните мне\nwait 1000");
		assertScreen(app, "CallbackFragment");
		assertShows(app, "#textinput_error Заполните поле");
	}
}
