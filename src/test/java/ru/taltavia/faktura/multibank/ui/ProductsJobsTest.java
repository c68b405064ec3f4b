package ru.taltavia.faktura.multibank.ui;

import android.os.Bundle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.start.AppStart;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.request.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the main page, the products' details and the history, run from the app's start as
 * ivanov (two accounts, a card, a deposit and a loan in the bank stand-in's seed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductsJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
		// the stories are asked once a process
		FakturaApp.IS_STORIES_ALREADY_LOAD = false;
	}

	private Steps mainPage() throws Exception {
		Steps app = AppStart.launch(screens.getRoot());
		HttpURLConnection connection = (HttpURLConnection) new URL(Request.getBaseUrl() + LoginRequest.URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write("login=ivanov&password=Parol123".getBytes(StandardCharsets.UTF_8));
		}
		String answer;
		try (InputStream in = connection.getInputStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Bundle login = LoginRequest.parseLoginResponse(answer.replace("\"npdLoginInfo\"", "\"npd\""));
		((BaseActivity) app.activity()).onLogin(login.<LoginResponse>getParcelable(LoginRequest.RESULT), null);
		app.report("login");
		if (!(app.activity() instanceof BaseActivity)) {
			app.activity().finish();
		}
		return app.does("wait 1500");
	}

	/** the screen shows the text (with its #id), spaces inside amounts taken as plain ones */
	private static void assertShows(Steps app, String text) {
		String texts = app.texts().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
		assertTrue(texts, texts.contains(text));
	}

	@Test
	public void mainPageShowsProductsWithBalancesAndStories() throws Exception {
		Steps app = mainPage();
		assertEquals("MainPageFragment", app.screenName());
		assertShows(app, "#productName Visa Classic");
		assertShows(app, "#productBalance 150 000 ₽");
		assertShows(app, "#story_title Кешбэк 5%");
	}

	@Test
	public void myFinancesListTheProductsAndOpenAnAccount() throws Exception {
		Steps app = mainPage().does("click finances_header_all\nwait 1000\nback");
		assertEquals("FinancesFragment", app.screenName());
		assertShows(app, "#left_top Накопительный счёт");
		assertShows(app, "#left_top Потребительский кредит");
		app.does("click Текущий счёт\nwait 1000");
		assertEquals("AccountDetailFragment", app.screenName());
		assertShows(app, "#main_sum 150 000 ₽");
		assertShows(app, "#amount Реквизиты счёта");
	}

	@Test
	public void cardIsLockedFromItsSettings() throws Exception {
		Steps app = mainPage().does("click Visa Classic\nwait 1000\nback\nclick Настройки\nwait 500\n"
				+ "click Заблокировать карту\nwait 500\nclick frag_action_button\nwait 1500");
		assertShows(app, "#message Карта 4276 **** **** 4821 заблокирована");
	}
}
