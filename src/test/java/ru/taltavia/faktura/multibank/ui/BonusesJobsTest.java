/*
 * Runs the card's bonuses and loyalty screens, the partners' discounts and places, investing for
 * two clients and the profile's avatar from the app's start, plus a check of the discounts'
 * refresh without the UI. card and investor are the shared starts: the first opens the card and
 * closes its pop-up, the second signs in with a given login and scrolls the main page's products.
 * Gallery results are faked by writing a PNG with picture and handing Robolectric a result for the
 * same pick intent. The discounts' refresh is checked directly on GetDiscounts through the app's
 * shared preferences.
 */
package ru.taltavia.faktura.multibank.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetDiscounts;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.taltavia.faktura.multibank.ui.dialog.PickAvatarDialog;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static ru.taltavia.faktura.multibank.start.Steps.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The jobs of the bonuses and partners, invest and the profile's avatar, run from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusesJobsTest {
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	/** the card's detail, its on-boarding pop-up closed */
	private Steps card() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("click Visa Classic\nwait 1500\nback\nwait 300");
	}

	@Test
	public void bonusCategoriesAreChosenUpToTheLimit() throws Exception {
		Steps app = card().does("click bonus_view\nwait 1000");
		assertScreen(app, "BonusesFragment");
		assertShows(app, "#frag_action_description Баланс: 1 250 бонусов");
		app.does("click Бонусные категории\nwait 1000\nclick АЗС\nwait 1000");
		assertScreen(app, "BonusCategoriesFragment");
		// Two rows already carry the chosen mark, which this test takes as the limit.
		assertEquals(app.texts().toString(), 2, app.texts().stream().filter(t -> t.equals("#rowSubtitle Выбрать категорию ✓")).count());
		// two of two are chosen: a third one takes no tap
		app.does("click Такси\nwait 1000");
		// Taxi's row keeps its description instead of taking the chosen mark.
		assertShows(app, "#rowSubtitle Кешбэк за поездки на такси");
		app.does("back\nwait 300\nclick О программе лояльности\nwait 1000");
		assertScreen(app, "LoyaltyInfoFragment");
		// The text is matched whole, double spaces included, so the spacing between the summary's
		// parts matters.
		assertShows(app, "Бонусов на счёте: 1 250,00  Кафе и рестораны — 5%  АЗС — 3%  ");
	}

	@Test
	public void cardOpensTheLoyaltyCabinetAndTheCashbackCheques() throws Exception {
		Steps app = card().does("click Личный кабинет программы лояльности\nwait 1000");
		assertScreen(app, "PersonalCabinetLoyaltyWebViewFragment");
		// The row is scrolled into view before it is clicked.
		app.does("back\nwait 500\nscroll Кешбэк\nclick Кешбэк\nwait 1000");
		assertScreen(app, "AdmitadCashbackFragment");
		assertShows(app, "#amount 1 500");
		assertShows(app, "#extra_amount 75");
	}

	@Test
	public void partnersListTheDiscountsAndTheSelfEmployedPage() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick Партнёры\nwait 500");
		assertShows(app, "#partner_link_describe Кешбэк");
		assertShows(app, "#partner_link_describe Самозанятым");
		app.does("click Скидки\nwait 1500");
		assertScreen(app, "DiscountsFragment");
		assertShows(app, "#left Кафе «Пушкин»");
		assertShows(app, "#left АЗС «Татнефть»");
		// the list's first row shows all the partners' places, a category its partner's only
		app.does("click Все партнёры\nwait 1000");
		// The places of both partners appear under All partners.
		assertShows(app, "#name АЗС «Татнефть» № 12", "#name Кафе «Пушкин» на Карла Маркса", "#name Кафе «Пушкин» на Приморском");
		app.does("back\nwait 500\nclick АЗС «Татнефть»\nwait 1000");
		assertShows(app, "#name АЗС «Татнефть» № 12");
		// Picking the fuel station's category leaves the café's places out.
		assertFalse(app.texts().toString(), app.texts().contains("#name Кафе «Пушкин» на Карла Маркса"));
		// a place's detail tells its discount; its name asks for the route from the device's place
		app.does("click АЗС «Татнефть» № 12\nwait 1000");
		assertShows(app, "#detail Кешбэк 3% на топливо");
		// Steps.locate gives the device a place before the route is asked for.
		Steps.locate(app, 53.4903, 49.3910);
		app.does("click name:2\nwait 1000");
		assertShows(app, "#route_info Маршрут: 5 мин, 3,3 км");
		// Three backs leave the place's detail, the partner's places and the discounts, returning
		// to the partners list.
		app.does("back\nwait 300\nback\nwait 300\nback\nwait 500\nclick Самозанятым\nwait 1000");
		assertScreen(app, "SelfEmployedWebViewFragment");
	}

	@Test
	public void avatarIsTakenFromTheGalleryButNotFromTheAppsOwnFiles() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick avatar\nwait 300\nclick Выбрать из галереи\nwait 300");
		// receiveResult finds the request the dialog started by an intent matching this one, so
		// its action, data and type must be the same as the dialog's.
		Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// a file of the app itself is refused
		File own = new File(app.activity().getFilesDir(), "own.png");
		picture(own);
		shadowOf(app.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
		app.does("wait 300");
		assertEquals("Выберите файл на устройстве", ShadowToast.getTextOfLatestToast());
		assertFalse(PickAvatarDialog.getAvatarSmallFile(app.activity()).exists());

		app.does("back\nwait 300\nclick avatar\nwait 300\nclick Выбрать из галереи\nwait 300");
		// A file in the test's temporary folder lies outside the app's storage and is taken: the
		// profile shows again with the small avatar saved.
		File gallery = screens.newFile("photo.png");
		picture(gallery);
		shadowOf(app.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		app.does("wait 1000");
		assertScreen(app, "ProfileFragment");
		assertTrue(PickAvatarDialog.getAvatarSmallFile(app.activity()).exists());
	}

	/** signs in as a client whose bank settings carry investing, to the main page's fourth product row (investing's) */
	private Steps investor(String login, String password) throws Exception {
		// The same PIN is entered on two screens in a row, then Разрешить is clicked; the 5500 ms
		// wait gives the main page time to fill before scrolling.
		Steps app = SignIn.greetings(screens.getRoot()).does("click Войти\nwait 300\ntype login " + login + "\ntype password " + password + "\nclick sign_in\nwait 1000\n"
				+ SignIn.pin("1234") + "wait 300\n" + SignIn.pin("1234") + "wait 500\nclick Разрешить\nwait 5500");
		return scroll(app, "finances_list", 3);
	}

	@Test
	public void investTileRegistersTheClientAndOpensTheStore() throws Exception {
		// smirnov has no investing account yet
		Steps app = investor("smirnov", "Invest77");
		assertShows(app, "#investProductTitle Инвестиции");
		app.does("click Инвестиции\nwait 1000");
		assertScreen(app, "DownloadFinevestFragment");
		assertShows(app, "#downloadFinevestFragmentUserName Смирнов Олег Иванович!");
		// without the agreement ticked the button does nothing
		app.does("click downloadFinevestFragmentButton\nwait 300");
		// Still on the same screen, because nothing was sent without the tick.
		assertScreen(app, "DownloadFinevestFragment");
		// ticked: the client is registered, the store opens (outside the app) and the screen closes
		app.does("click downloadFinevestFragmentCheckBox\nclick downloadFinevestFragmentButton\nwait 1000");
		assertScreen(app, "MainPageFragment");
	}

	@Test
	public void investingPageShowsTheClientsPortfolio() throws Exception {
		// sidorov's bank keeps his portfolio
		Steps app = investor("sidorov", "Invest55");
		assertShows(app, "Инвестиционный портфель", "150 000 ₽");
		// my finances: the portfolio the bank answers, not the placeholder
		app.does("click finances_header_all\nwait 1500\nback\nwait 300");
		// The yield matches the value: 6 300 / 150 000 = 0.042, shown as 4,20 %.
		assertShows(app, "#left_top Инвестиционный портфель", "#right_top 150 000 ₽", "#item_single_next_payment 6 300 ₽ (4,20 %)");
	}

	@Test
	public void bonusesAreTransferredToAnAccountUpToTheBalance() throws Exception {
		Steps app = card().does("click bonus_view\nwait 1000\nclick Перевести бонусы\nwait 1500");
		assertScreen(app, "TransferInnerFragment");
		assertShows(app, "#name Visa Classic •• 4821");
		assertShows(app, "#name Накопительный счёт •• 0102");
		// more than the card's bonuses is refused by the form
		app.does("type value 5000\nclick btn\nwait 1000");
		// The form gives the limit as a double, 1250.0, while the balance reads 1 250.
		assertShows(app, "#textinput_error Не больше 1250.0 бонусов");
		// the bank's word shown, the screen closes back to the bonuses
		app.does("type value 500\nclick btn\nwait 1500");
		assertEquals("Перевод бонусов: выполнено", ShadowToast.getTextOfLatestToast());
		assertScreen(app, "BonusesFragment");
		// the balance the transfer asked again is shown, not the card's from the screen's arguments
		assertShows(app, "#frag_action_description Баланс: 750 бонусов");
	}

	/** the discounts kept on the device are asked for again once they are a day old, or when a place's detail drops them */
	@Test
	public void discountsAreAskedForAgainAfterADay() {
		// This must be the key GetDiscounts keeps its last date under in the app's preferences.
		String key = "LAST_UPDATE_DATE_OF_DISCOUNTS";
		long now = System.currentTimeMillis();
		// commit writes synchronously, so each check reads the value just set; a date one minute
		// old counts as fresh.
		FakturaApp.getPrefs().edit().putLong(key, now - 60_000L).commit();
		assertFalse(GetDiscounts.checkNeedRequest());
		// 25 hours is more than a day, so a new request is needed.
		FakturaApp.getPrefs().edit().putLong(key, now - 25 * 60 * 60 * 1000L).commit();
		assertTrue(GetDiscounts.checkNeedRequest());
		FakturaApp.getPrefs().edit().putLong(key, now).commit();
		// Even with a date of now, deleting it makes the next check ask again.
		GetDiscounts.deleteLastDate();
		assertTrue(GetDiscounts.checkNeedRequest());
	}

	private static void picture(File file) throws Exception {
		// A 64×64 bitmap of one colour, written as PNG; the quality of 100 is ignored for this
		// lossless format.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF1E5AA8);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
