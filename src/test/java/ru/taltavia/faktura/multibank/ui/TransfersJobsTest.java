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

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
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


	private static final String BY_ACCOUNT = "click Другому человеку\nwait 800\nclick Клиенту банка\nwait 800\nclick По номеру счёта\nwait 1500\n"
			+ "type value:1 Петрова Анна\ntype value:2 40817810000000000999\ntype value:3 За книги\ntype value:4 2500\n";

	/** A tall screen: the products' list and the form's last fields are all on it. */
	private static final String TALL = "w360dp-h1100dp-xhdpi";

	/** Rouble account to the dollar account: the dollars bought at the bank's rate (92.40). */
	@Test
	@Config(qualifiers = TALL)
	public void currencyExchangeAtTheBanksRate() throws Exception {
		Steps app = paymentsTab().does("click Себе\nwait 800\nclick Клиенту банка\nwait 1500\n"
				+ "click Накопительный счёт •• 0102\nwait 300\nclick Валютный счёт •• 0103\nwait 1000\ntype value 1000\nclick Продолжить\nwait 2000");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		// 1000 / 92.40 = 10.82 $
		assertShows(app, "#confirmedPaymentMessage Обмен выполнен по курсу 92,40: зачислено 10,82 $", "#confirmedPaymentAmount 1 000 ₽");
	}

	/** An account the bank has not is refused by the server; with petrova's account the money goes. */
	@Test
	@Config(qualifiers = TALL)
	public void transferByAccountToAnotherClientOfTheBank() throws Exception {
		Steps app = paymentsTab().does(BY_ACCOUNT + "click btn\nwait 1500");
		assertShows(app, "#message Счёт 40817810000000000999 в банке не найден");
		app.does("click button2\nwait 300\ntype value:2 40817810000000000111\nclick btn\nwait 1500");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Перевод по реквизитам Петрова Анна, счёт 40817810000000000111: выполнено",
				"#confirmedPaymentAmount 2 500 ₽");
	}

	private static final String BY_PHONE = "click Другому человеку\nwait 800\nclick Клиенту банка\nwait 800\nclick text1:2\nwait 1500\n";

	/** The payee is looked up by the phone (the field's mask holds +7 (9..)); the transfer goes to her. */
	@Test
	public void transferByPhoneToAClientOfTheBank() throws Exception {
		Steps app = paymentsTab().does(BY_PHONE + "type value 169876543\nwait 1500\ntype value:2 Спасибо\nwait 500");
		assertShows(app, "#user_name Анна П.");
		app.does("type value:3 700\nclick btn\nwait 1500");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Перевод по номеру телефона +79169876543: выполнено", "#confirmedPaymentAmount 700 ₽");
	}

	@Test
	public void aPhoneOfNoClientIsMarkedOnItsField() throws Exception {
		Steps app = paymentsTab().does(BY_PHONE + "type value 991112233\nwait 1500\ntype value:3 700\nclick btn\nwait 1000");
		assertEquals("TransferByPhoneFragment", app.screenName());
		assertShows(app, "#textinput_error Клиент с таким номером не найден");
	}

	@Test
	public void aTransferByPhoneOverTheBalanceIsRefused() throws Exception {
		Steps app = paymentsTab().does(BY_PHONE + "type value 169876543\nwait 1500\ntype value:3 200000\nclick btn\nwait 1500");
		assertShows(app, "#message Недостаточно средств на счёте списания");
	}

	/** The client's own number: the server refuses (code 10) and the screen offers the transfer between own accounts. */
	@Test
	public void aTransferByPhoneToOnesOwnNumberLeadsToTheOwnTransfer() throws Exception {
		Steps app = paymentsTab().does(BY_PHONE + "type value 031234567\nwait 1500\ntype value:3 100\nclick btn\nwait 1500");
		assertShows(app, "#message Перевести себе?");
		app.does("click Перейти\nwait 1500");
		assertEquals("TransferInnerFragment", app.screenName());
	}

	/** FPS: the payee's banks, then the server's check (payee and commission), the second send transfers. */
	@Test
	public void fpsTransferByPhone() throws Exception {
		Steps app = paymentsTab().does("click Система быстрых платежей\nwait 1500\ntype value 169876543\nclick btn\nwait 1500");
		assertShows(app, "#value Автоградбанк (по умолчанию)");
		app.does("type value:3 1500\nclick btn\nwait 1500");
		assertShows(app, "#value Анна П.", "#btn Перевести");
		app.does("click btn\nwait 2500");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Перевод СБП в Автоградбанк по номеру 9169876543: выполнено", "#confirmedPaymentAmount 1 500 ₽");
	}

	/** Settings, faster payments: this bank made the default one for transfers to the client's number. */
	@Test
	public void fpsSettingsMakeThisBankTheDefault() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 800\n"
				+ "click Система быстрых платежей\nwait 2000\nclick frag_action_button\nwait 1500");
		assertEquals("FpsSettingsFragment", app.screenName());
		assertShows(app, "#message Автоградбанк выбран банком по умолчанию для переводов СБП на номер +79031234567");
	}

	/** Settings, transfers by phone: the client's number connected to the chosen card (with the agreement ticked). */
	@Test
	public void transferByPhoneSettingsConnectTheNumber() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 800\n"
				+ "click Переводы по номеру телефона\nwait 2000\nclick aliasFragmentCheckBox\nwait 300\nclick aliasFragmentButton\nwait 1500");
		assertEquals("TransferByPhoneSettingsFragment", app.screenName());
		assertShows(app, "#onBoardingDialogTitle Номер подключён");
	}
}
