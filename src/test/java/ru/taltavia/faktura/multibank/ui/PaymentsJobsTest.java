/*
 * Drives the signed-in app through the payments tab under Robolectric. Each test opens the tab
 * with paymentsTab, feeds Steps a newline-separated script of clicks, typing and waits, then
 * checks the current fragment with assertScreen and the texts shown with assertShows. Own
 * transfers share the OWN_TRANSFER prefix, which picks the transfer kind and both accounts and
 * leaves the sum to the test. After every test the @After hook calls AppProcess.end, so each test
 * begins with its own sign-in.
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

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static ru.taltavia.faktura.multibank.start.Steps.smsCode;
import static ru.taltavia.faktura.multibank.start.Steps.typeSum;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The payments jobs as the start runs them: signed in as ivanov, the payments tab, then the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class PaymentsJobsTest {

	/**
	 * A new folder for every test; its root is handed to SignIn.mainPage, and JUnit deletes it
	 * once the test has run.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		// JUnit runs this after every test, whether it passed or failed, before the next test
		// signs in.
		AppProcess.end();
	}

	/** Signed in, the payments tab. */
	private Steps paymentsTab() throws Exception {
		// Every test here starts from this point; the 1500 ms wait after the tab switch gives the
		// tab time to load before the caller's own steps run.
		return SignIn.mainPage(screens.getRoot()).does("tab navigation_pay_page\nwait 1500");
	}

	/**
	 * Chooses only the transfer kind and the two accounts. It ends with a newline, so a caller can
	 * append its sum and button steps directly.
	 */
	private static final String OWN_TRANSFER = "click Себе\nwait 500\nclick Клиенту банка\nwait 1500\n"
			+ "click Текущий счёт •• 0101\nwait 300\nclick Visa Classic •• 4821\nwait 300\n";

	@Test
	public void paymentsTabShowsTransfersAndPayments() throws Exception {
		Steps app = paymentsTab();
		assertScreen(app, "PaymentsWithTemplatesFragment");
		assertShows(app, "#transfers_title Переводы", "#name Себе", "#name Другому человеку", "#name С карты на карту",
				"#payments_title Платежи", "#name Мобильная связь");
	}

	@Test
	public void transferBetweenOwnAccountsMovesTheMoney() throws Exception {
		// The same path is refused below for 1 000 000 and passes here for 1 000, so only the sum
		// decides the server's answer.
		Steps app = paymentsTab().does(OWN_TRANSFER + "type value 1000\nclick Продолжить\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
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

	@Test
	public void payAServiceByItsFormWithTheCodeAndSaveTheTemplate() throws Exception {
		Steps app = paymentsTab().does("click Мобильная связь\nwait 1500\ntype value 9161112233");
		assertScreen(app, "ServicePaymentFragment");
		// smsCode(app) supplies the confirmation code for the step, so no code is written into the
		// script.
		typeSum(app, "300").does("click Оплатить\nwait 1500");
		app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Оплата услуги «МТС», 9161112233: выполнено", "#confirmedPaymentAmount 300 ₽");
		app.does("click Сохранить шаблон\nwait 500\ntype created_template_name Мой МТС\nclick button1\nwait 1500");
		assertShows(app, "#confirmedPaymentMessage Шаблон «Мой МТС» сохранён");
	}

	/**
	 * A template saved from the result of an own transfer (the bank keeps the transfer as an order);
	 * the own transfer's form tells that between currencies the bank's rate applies.
	 */
	@Test
	public void saveTheTemplateOfAnOwnTransfer() throws Exception {
		Steps app = paymentsTab().does(OWN_TRANSFER);
		assertShows(app, "#top_block Между счетами в разных валютах деньги переводятся по курсу банка");
		app.does("type value 700\nclick Продолжить\nwait 1500\nclick Сохранить шаблон\nwait 500\ntype created_template_name Себе на карту\nclick button1\nwait 1500");
		assertShows(app, "#confirmedPaymentMessage Шаблон «Себе на карту» сохранён");
	}
}
