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

/**
 * The jobs of the bank's screens (more, partners, chat) and of the profile, run from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class BankAndProfileJobsTest {
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	@Test
	public void moreShowsPartnersBeforeSignIn() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("tab navigation_more_page\nwait 1000\nclick Партнёры\nwait 500");
		assertEquals("MoreFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#partner_link_describe Скидки онлайн"));
		assertTrue(app.texts().toString(), app.texts().contains("#largeLabel Ещё"));
	}

	@Test
	public void chatListsTheBanksAnswers() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("tab navigation_chat_page\nwait 1000\n"
				+ "type chat_input Какой курс доллара?\nclick chat_send\nwait 1000\n"
				+ "click chat_send\nwait 500\ntype chat_input Хочу открыть вклад\nclick chat_send\nwait 1000");
		assertEquals("ChatFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#rowTitle Курсы банка: USD покупка 89.1, продажа 92.4; EUR покупка 96.3, продажа 99.8"));
		assertTrue(app.texts().toString(), app.texts().contains("#rowTitle Обращение №2 принято, оператор ответит в этом чате"));
		assertEquals(app.texts().toString(), 4, app.texts().stream().filter(t -> t.startsWith("#rowTitle")).count());
	}

	@Test
	public void profileShowsTheClientAndTheInvitation() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000");
		assertEquals("ProfileFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#text_user_name Иванов Иван Иванович"));
		app.does("click Пригласить друга\nwait 500");
		assertEquals("InviteFriendFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#you_sum_profit_invite 500 ₽"));
	}

	@Test
	public void settingsListTheNotificationDevices() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 500\nclick Уведомления\nwait 1500");
		assertEquals("NotificationDevicesFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#text1 Pixel 7"));
		assertTrue(app.texts().toString(), app.texts().contains("#text1 Galaxy Tab"));
		// Galaxy Tab chosen: Pixel 7 is no longer active, so its delete button shows and deletes it
		app.does("click Galaxy Tab\nwait 1000\nclick delete_btn\nwait 1000");
		assertTrue(app.texts().toString(), app.texts().contains("#text1 Galaxy Tab"));
		assertTrue(app.texts().toString(), !app.texts().contains("#text1 Pixel 7"));
	}

	@Test
	public void settingsOfferTheLanguages() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 500\nclick Язык\nwait 500");
		assertEquals("ChooseLanguageDialog", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("English"));
		app.does("click English\nwait 300");
		assertEquals("SettingsProfileFragment", app.screenName());
		Steps.assertShows(app, "#text_name Language", "#text_name Notifications");
		app.does("back\nwait 500");
		Steps.assertShows(app, "#text_name Settings");
		app.does("click Settings\nwait 500\nclick Language\nwait 500\nclick Русский\nwait 300");
		assertEquals("SettingsProfileFragment", app.screenName());
		Steps.assertShows(app, "#text_name Язык", "#text_name Уведомления");
	}

	@Test
	public void aboutTheBankShowsContactsAndRates() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_more_page\nwait 1500");
		assertEquals("MoreFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#left_bottom 8 800 000-00-00"));
		app.does("click rate_all\nwait 1000");
		assertEquals("CoursesFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#sale 92,40 $"));
		assertTrue(app.texts().toString(), app.texts().contains("#currency EUR"));
	}
}
