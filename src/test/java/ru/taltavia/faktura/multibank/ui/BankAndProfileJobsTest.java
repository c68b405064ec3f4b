/*
 * Runs the app from its start screen under Robolectric and checks the More tab, the partners list,
 * the chat, the profile, the invitation, the notification devices, the language choice and the
 * bank's contacts and rates. Each test gets a Steps from SignIn, either before signing in
 * (greetings) or already on the main page (mainPage). It drives the app with a script of
 * newline-separated steps such as tab, click, type, wait and back. Screens are checked by fragment
 * name with assertScreen, and texts with assertShows, whose entries read "#viewId text".
 * AppProcess.end after every test keeps one test's app from carrying over into the next.
 */
package ru.taltavia.faktura.multibank.ui;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;
import static ru.taltavia.faktura.multibank.start.Steps.assertShows;

/**
 * The jobs of the bank's screens (more, partners, chat) and of the profile, run from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class BankAndProfileJobsTest {
	/**
	 * Its root is handed to SignIn in each test, and JUnit deletes the folder once the test is
	 * over.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	@Test
	public void moreShowsPartnersBeforeSignIn() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick Партнёры\nwait 500");
		assertScreen(app, "MoreFragment");
		assertShows(app, "#partner_link_describe Скидки онлайн");
		assertShows(app, "#largeLabel Ещё");
	}

	@Test
	public void chatListsTheBanksAnswers() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("tab navigation_chat_page\nwait 1000\n"
				+ "type chat_input Какой курс доллара?\nclick chat_send\nwait 1000\n"
				+ "click chat_send\nwait 500\ntype chat_input Хочу открыть вклад\nclick chat_send\nwait 1000");
		assertScreen(app, "ChatFragment");
		assertShows(app, "#rowTitle Курсы банка: USD покупка 89.1, продажа 92.4; EUR покупка 96.3, продажа 99.8");
		assertShows(app, "#rowTitle Обращение №2 принято, оператор ответит в этом чате");
		// Exactly four #rowTitle rows are expected after two typed questions and one send with
		// nothing typed before it; the failure message lists every text.
		assertEquals(app.texts().toString(), 4, app.texts().stream().filter(t -> t.startsWith("#rowTitle")).count());
	}

	@Test
	public void profileShowsTheClientAndTheInvitation() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000");
		assertScreen(app, "ProfileFragment");
		assertShows(app, "#text_user_name Иванов Иван Иванович");
		app.does("click Пригласить друга\nwait 500");
		assertScreen(app, "InviteFriendFragment");
		assertShows(app, "#you_sum_profit_invite 500 ₽");
	}

	@Test
	public void settingsListTheNotificationDevices() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 500\nclick Уведомления\nwait 1500");
		assertScreen(app, "NotificationDevicesFragment");
		assertShows(app, "#text1 Pixel 7");
		assertShows(app, "#text1 Galaxy Tab");
		// Galaxy Tab chosen: Pixel 7 is no longer active, so its delete button shows and deletes it
		app.does("click Galaxy Tab\nwait 1000\nclick delete_btn\nwait 1000");
		assertShows(app, "#text1 Galaxy Tab");
		assertTrue(app.texts().toString(), !app.texts().contains("#text1 Pixel 7"));
	}

	@Test
	public void settingsOfferTheLanguages() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 500\nclick Язык\nwait 500");
		assertScreen(app, "ChooseLanguageDialog");
		assertShows(app, "English");
		// Choosing English closes the dialog and returns to the settings, now with English labels.
		app.does("click English\nwait 300");
		assertScreen(app, "SettingsProfileFragment");
		Steps.assertShows(app, "#text_name Language", "#text_name Notifications");
		// From here on the app is driven by its English names, which is why the way back to the
		// language dialog clicks Settings and Language.
		app.does("back\nwait 500");
		Steps.assertShows(app, "#text_name Settings");
		app.does("click Settings\nwait 500\nclick Language\nwait 500\nclick Русский\nwait 300");
		assertScreen(app, "SettingsProfileFragment");
		Steps.assertShows(app, "#text_name Язык", "#text_name Уведомления");
	}

	@Test
	public void aboutTheBankShowsContactsAndRates() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1500");
		assertScreen(app, "MoreFragment");
		assertShows(app, "#left_bottom 8 800 000-00-00");
		app.does("click rate_all\nwait 1000");
		assertScreen(app, "CoursesFragment");
		// Rates here use a decimal comma and two places, unlike the chat's answer for the same
		// rate.
		assertShows(app, "#sale 92,40 $");
		assertShows(app, "#currency EUR");
	}
}
