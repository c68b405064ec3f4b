package ru.taltavia.faktura.multibank.ui;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The transfers as the start runs them: signed in as ivanov, the payments tab, then the job; the
 * money goes to the bank stand-in's other client (petrova) or between ivanov's own accounts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransfersJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	/** Signed in, the payments tab. */
	private Steps paymentsTab() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("tab navigation_pay_page\nwait 1500");
	}

	private static void assertShows(Steps app, String... texts) {
		String shown = String.join("\n", app.texts()).replace('\u00a0', ' ').replace('\u202f', ' ');
		for (String text : texts) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	private static final String BY_ACCOUNT = "click Другому человеку\nwait 800\nclick Клиенту банка\nwait 800\nclick По номеру счёта\nwait 1500\n"
			+ "type value:1 Петрова Анна\ntype value:3 За книги\ntype value:4 2500\n";

	/** Rouble account to the dollar account: the dollars bought at the bank's rate (92.40). */
	@Test
	@Config(qualifiers = "w360dp-h1100dp-xhdpi")
	public void currencyExchangeAtTheBanksRate() throws Exception {
		Steps app = paymentsTab().does("click Себе\nwait 800\nclick Клиенту банка\nwait 1500\n"
				+ "click Visa Classic •• 4821\nwait 300\nclick Валютный счёт •• 0103\nwait 1000\ntype value 1000\nclick Продолжить\nwait 2000");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Перевод выполнен", "#confirmedPaymentAmount 1 000 ₽");
		app.does("click Готово\nwait 1500");
		// 1000 / 92.40 = 10.82 $ more
		assertShows(app, "#sum Доступно всего 1 210,82 $");
	}

	@Test
	public void transferByAccountToAnotherClientOfTheBank() throws Exception {
		Steps app = paymentsTab().does(BY_ACCOUNT + "type value:2 40817810000000000111\nclick btn\nwait 1500");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Перевод по реквизитам Петрова Анна, счёт 40817810000000000111: выполнено",
				"#confirmedPaymentAmount 2 500 ₽");
	}

	@Test
	public void transferToAnAccountTheBankHasNotIsRefused() throws Exception {
		Steps app = paymentsTab().does(BY_ACCOUNT + "type value:2 40817810000000000999\nclick btn\nwait 1500");
		assertShows(app, "#message Счёт 40817810000000000999 в банке не найден");
	}
}
