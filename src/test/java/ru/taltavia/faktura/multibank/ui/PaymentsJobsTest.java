package ru.taltavia.faktura.multibank.ui;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The payments jobs as the start runs them: signed in as ivanov, the payments tab, then the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentsJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	/** The payments tab: its item of the bottom bar picked (the bar stays hidden after the sign-in's security notice). */
	private Steps paymentsTab() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		BottomNavigationView bar = app.activity().findViewById(R.id.bottom_navigation);
		bar.setSelectedItemId(R.id.navigation_pay_page);
		return app.does("wait 1500");
	}

	private static void assertShows(Steps app, String... texts) {
		String shown = String.join("\n", app.texts()).replace('\u00a0', ' ').replace('\u202f', ' ');
		for (String text : texts) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	private static final String OWN_TRANSFER = "click Себе\nwait 500\nclick Клиенту банка\nwait 1500\n"
			+ "click Visa Classic •• 4821\nwait 300\nclick Накопительный счёт •• 0102\nwait 300\n";

	@Test
	public void paymentsTabShowsTransfersAndPayments() throws Exception {
		Steps app = paymentsTab();
		assertEquals("PaymentsWithTemplatesFragment", app.screenName());
		assertShows(app, "#transfers_title Переводы", "#name Себе", "#name Другому человеку", "#name С карты на карту",
				"#payments_title Платежи", "#name Мобильная связь");
	}

	@Test
	public void transferBetweenOwnAccountsMovesTheMoney() throws Exception {
		Steps app = paymentsTab().does(OWN_TRANSFER + "type value 1000\nclick Продолжить\nwait 1500");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Перевод выполнен", "#confirmedPaymentAmount 1 000 ₽");
		// 149 500 was there before the transfer, not after it
		app.does("click Готово\nwait 1000\ntype value 149500\nclick btn\nwait 1500");
		assertShows(app, "#message Недостаточно средств на счёте списания");
	}

	@Test
	public void transferOverTheBalanceIsRefusedByTheServer() throws Exception {
		Steps app = paymentsTab().does(OWN_TRANSFER + "type value 1000000\nclick Продолжить\nwait 1500");
		assertShows(app, "#message Недостаточно средств на счёте списания");
	}
}
