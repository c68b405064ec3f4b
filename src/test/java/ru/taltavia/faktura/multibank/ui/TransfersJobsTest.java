package ru.taltavia.faktura.multibank.ui;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The transfers as the start runs them: signed in as ivanov, the payments tab, then the job; the
 * money goes to the bank stand-in's other client (petrova) or between ivanov's own accounts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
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
	private static final String TALL = "+w360dp-h1100dp-xhdpi";

	/** Rouble account to the dollar account: the dollars bought at the bank's rate (92.40). */
	@Test
	@Config(qualifiers = TALL)
	public void currencyExchangeAtTheBanksRate() throws Exception {
		Steps app = paymentsTab().does("click Себе\nwait 800\nclick Клиенту банка\nwait 1500\n"
				+ "click Накопительный счёт •• 0102\nwait 300\nclick Валютный счёт •• 0103\nwait 1000\ntype value 1000\nclick Продолжить\nwait 2000");
		assertScreen(app, "ConfirmedPaymentFragment");
		// 1000 / 92.40 = 10.82 $
		assertShows(app, "#confirmedPaymentMessage Обмен выполнен по курсу 92,40: зачислено 10,82 $", "#confirmedPaymentAmount 1 000 ₽");
	}

	/** The savings account chosen to pay from: the current account takes its place, and the money goes back to it. */
	@Test
	public void moneyGoesBackFromTheSavingsToTheCurrentAccount() throws Exception {
		// the savings account lies below the chooser's fold: swiped up in the chooser, not in the form under it
		Steps app = paymentsTab().does("click Себе\nwait 800\nclick Клиенту банка\nwait 1500\nclick account_from\nwait 800\n"
				+ "scroll Накопительный счёт •• 0102\nclick Накопительный счёт •• 0102\nwait 500");
		assertShows(app, "#name Куда, #name Текущий счёт •• 0101");
		app.does("type value 1000\nclick Продолжить\nwait 2000");
		assertShows(app, "#confirmedPaymentMessage Перевод выполнен", "#confirmedPaymentAmount 1 000 ₽");
		// back on the main page, asked anew after the transfer: the current account's card has 150 000 + 1 000
		app.does("click confirmedPaymentDone\nwait 1000\nback\nwait 1000\nback\nwait 1500");
		assertScreen(app, "MainPageFragment");
		assertShows(app, "#productBalance 151 000 ₽");
	}

	/** An account the bank has not is refused by the server; with petrova's account the money goes. */
	@Test
	@Config(qualifiers = TALL)
	public void transferByAccountToAnotherClientOfTheBank() throws Exception {
		Steps app = paymentsTab().does(BY_ACCOUNT + "click btn\nwait 1500");
		assertShows(app, "#message Счёт 40817810000000000999 в банке не найден");
		app.does("click button2\nwait 300\ntype value:2 40817810000000000111\nclick btn\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод по реквизитам Петрова Анна, счёт 40817810000000000111: выполнено",
				"#confirmedPaymentAmount 2 500 ₽");
	}

	/** The bank chosen, then the screen made anew (as on turning the phone): back shows the choice of bank again. */
	@Test
	public void backAfterTheScreenIsMadeAnewShowsTheChoiceOfBank() throws Exception {
		Steps app = paymentsTab().does("click Другому человеку\nwait 800\nclick Клиенту банка\nwait 800");
		assertShows(app, "По номеру счёта");
		app.activity().recreate();
		app.does("wait 1000\nback\nwait 800");
		assertShows(app, "Клиенту банка", "В другой банк");
	}

	private static final String BY_PHONE = "click Другому человеку\nwait 800\nclick Клиенту банка\nwait 800\nclick text1:2\nwait 1500\n";

	/** The payee is looked up by the phone (the field's mask holds +7 (9..)); the transfer goes to her. */
	@Test
	public void transferByPhoneToAClientOfTheBank() throws Exception {
		Steps app = paymentsTab().does(BY_PHONE + "type value 169876543\nwait 1500\ntype value:2 Спасибо\nwait 500");
		assertShows(app, "#user_name Анна П.");
		app.does("type value:3 700\nclick btn\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод по номеру телефона +79169876543: выполнено", "#confirmedPaymentAmount 700 ₽");
	}

	@Test
	public void aPhoneOfNoClientIsMarkedOnItsField() throws Exception {
		Steps app = paymentsTab().does(BY_PHONE + "type value 991112233\nwait 1500\ntype value:3 700\nclick btn\nwait 1000");
		assertScreen(app, "TransferByPhoneFragment");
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
		assertScreen(app, "TransferInnerFragment");
	}

	/** FPS: the payee's banks, then the server's check (payee and commission), the second send transfers. */
	@Test
	public void fpsTransferByPhone() throws Exception {
		Steps app = paymentsTab().does("click Система быстрых платежей\nwait 1500\ntype value 169876543\nclick btn\nwait 1500");
		assertShows(app, "#value Автоградбанк (по умолчанию)");
		app.does("type value:3 1500\nclick btn\nwait 1500");
		assertShows(app, "#value Анна П.", "#btn Перевести");
		app.does("click btn\nwait 2500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод СБП в Автоградбанк по номеру 9169876543: выполнено", "#confirmedPaymentAmount 1 500 ₽");
	}

	/** Settings, faster payments: this bank made the default one for transfers to the client's number. */
	@Test
	public void fpsSettingsMakeThisBankTheDefault() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 800\n"
				+ "click Система быстрых платежей\nwait 2000\nclick frag_action_button\nwait 1500");
		assertScreen(app, "FpsSettingsFragment");
		assertShows(app, "#message Автоградбанк выбран банком по умолчанию для переводов СБП на номер +79031234567");
	}

	/** Settings, transfers by phone: the client's number connected to the chosen card (with the agreement ticked). */
	@Test
	public void transferByPhoneSettingsConnectTheNumber() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Настройки\nwait 800\n"
				+ "click Переводы по номеру телефона\nwait 2000\nclick aliasFragmentCheckBox\nwait 300\nclick aliasFragmentButton\nwait 1500");
		assertScreen(app, "TransferByPhoneSettingsFragment");
		assertShows(app, "#onBoardingDialogTitle Номер подключён");
	}

	/**
	 * Card to card: from the client's card to a saved card of another bank (the bank works with
	 * other banks' cards: its MPI settings). An empty sum is marked, a sum over the balance refused;
	 * the transfer takes the sum and its commission from the card: the main page shows the new
	 * balance and the history the transfer.
	 */
	@Test
	public void cardToCardTransferToAnotherBanksCard() throws Exception {
		Steps app = paymentsTab().does("click С карты на карту\nwait 2000\nclick btn\nwait 500");
		assertScreen(app, "C2cFragment");
		assertShows(app, "#name Visa Classic •• 4821", "#number 5469 **** **** 1234", "#textinput_error Заполните поле");
		app.does("type value 200000\nclick btn\nwait 1500");
		assertShows(app, "#message Недостаточно средств на счёте списания");
		app.does("click button2\nwait 300\ntype value 1500\nclick btn\nwait 2000");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод с карты на карту 5469 **** **** 1234: выполнено", "#confirmedPaymentCommission Комиссия: 30 ₽");
		app.does("back\nwait 500\nback\nwait 500\ntab navigation_main_page\nwait 2000");
		assertShows(app, "#productBalance 148 470 ₽");
		app.does("tab navigation_history_page\nwait 2500");
		assertShows(app, "#top Перевод с карты на карту 5469 **** **** 1234, #amount -1 530 ₽");
	}

	/** The swap puts the paying card into the receiver and the receiver's card into the payer: money comes from the other bank's card. */
	@Test
	public void cardToCardSwappedPaysFromTheOtherBanksCard() throws Exception {
		Steps app = paymentsTab().does("click С карты на карту\nwait 2000\nclick Visa Classic •• 4821\nwait 500\nclick Виртуальная карта •• 7730\nwait 500");
		// the card chooser picks another of the client's cards
		assertShows(app, "#name Виртуальная карта •• 7730", "#number 5536 **** **** 7730");
		app.does("click swap\nwait 300\ntype value 100\nclick btn\nwait 1000");
		assertShows(app, "#confirmedPaymentMessage Пополнение с карты 5469 **** **** 1234: выполнено");
	}

	/**
	 * A budget payment: the payer's and payment's fields come from the bank's form; the payee's bank,
	 * KBK and OKTMO are looked up. A missing payer's INN is marked, with it the tax is paid.
	 */
	@Test
	@Config(qualifiers = "+w360dp-h2000dp-xhdpi")
	public void budgetPayment() throws Exception {
		Steps app = paymentsTab().does("click Организации\nwait 800\nclick Платежи в бюджет\nwait 2500\n"
				+ "type value:1 03100643000000017300\nclick value:2\nwait 800\ntype filter 044525\nwait 1500\nclick Сбербанк\nwait 800\n"
				+ "type value:3 7707329152\ntype value:4 УФК по г. Москве (ИФНС России № 7)\ntype value:5 770701001\n"
				+ "click value:6\nwait 800\ntype filter 18210102\nwait 1500\nclick НДФЛ с доходов, источником которых является налоговый агент\nwait 800\n"
				+ "click value:7\nwait 800\ntype filter 4538\nwait 1500\nclick Москва, Тверской\nwait 800\n"
				+ "type value:14 НДФЛ за 2025 год\ntype value:15 2500\nclick btn\nwait 1000");
		assertScreen(app, "BudgetFragment");
		assertShows(app, "#name Статус плательщика (101), #text1 13 — физическое лицо", "#name Основание платежа (106), #text1 0",
				"#name ИНН плательщика, #textinput_error Заполните поле");
		app.does("type value:9 771234567890\nclick btn\nwait 2000");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Налоговый платёж, КБК 18210102010011000110: выполнено", "#confirmedPaymentAmount 2 500 ₽");
	}

	/** Me2me pull: the client asks another bank (by SBP) for its own money; an empty sum is marked. */
	@Test
	@Config(qualifiers = TALL)
	public void me2mePullFromAnotherBank() throws Exception {
		Steps app = paymentsTab().does("click Перевод себе из другого банка\nwait 2000\nclick me2MeRequestFragmentFragmentButton\nwait 500");
		assertScreen(app, "Me2MeRequestMoneyFragment");
		assertShows(app, "#name Из какого банка", "#name Сумма, #textinput_error Заполните поле", "#me2MeRequestFragmentFragmentButton Запросить перевод");
		app.does("click value:1\nwait 1500\nclick Сбербанк\nwait 1000\ntype value:2 5000\ntype value:3 На жизнь\nclick me2MeRequestFragmentFragmentButton\nwait 2000");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод себе из Сбербанк через СБП: выполнено", "#confirmedPaymentAmount 5 000 ₽");
	}

	private static final String ME2ME_PUSH = "open https://127.0.0.1/mobileApp/me2meTransfer?sbpRequestId=SBP-7001\nwait 2500";

	/**
	 * Me2me accept: a push's link opens another bank's request to debit the client's account here;
	 * without the consent it is refused, then the commission is shown and the money goes.
	 */
	@Test
	@Config(qualifiers = TALL)
	public void me2meAcceptAnotherBanksRequest() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does(ME2ME_PUSH);
		assertScreen(app, "FpsMe2MeFragment");
		assertShows(app, "#value 3 000.00", "#value Сбербанк", "#value Пополнение своего счёта в Сбербанке");
		app.does("click btn\nwait 1500");
		assertShows(app, "#message Подтвердите согласие на списание");
		app.does("click button2\nwait 300\nclick checkbox\nclick btn\nwait 1500");
		assertShows(app, "#name Комиссия, #value 0.00", "#name Итоговая сумма, #value 3 000.00", "#btn Перевести");
		app.does("click btn\nwait 2000");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод себе в Сбербанк по запросу СБП: выполнено", "#confirmedPaymentAmount 3 000 ₽");
	}

	/** A declined request is gone: its link opens no form any more. */
	@Test
	@Config(qualifiers = TALL)
	public void aDeclinedMe2meRequestIsGone() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does(ME2ME_PUSH + "\nclick Отклонить\nwait 1500\n" + ME2ME_PUSH);
		assertShows(app, "#message Запрос на перевод не найден или уже исполнен");
	}

	/** By phone to another bank's card (the number's card alias): the ways offered for the number, then the transfer. */
	@Test
	public void transferByPhoneToAnotherBanksCard() throws Exception {
		Steps app = paymentsTab().does("click name\nwait 1000\nclick btn\nwait 500");
		assertScreen(app, "PhoneTransferFragment");
		assertShows(app, "#textinput_error Введите телефон получателя");
		app.does("type value 261234567\nclick btn\nwait 1500");
		assertScreen(app, "ChoosePhoneTransferDialog");
		assertShows(app, "#text_vads_bank Сбербанк", "#text_vads_name Сергей К.");
		app.does("click vads_transfer\nwait 1500");
		assertScreen(app, "VadsTransferFragment");
		assertShows(app, "#name Visa Classic •• 4821", "#value +7 (926) 123-45-67");
		// the payee the bank found for the number, as its form's parameters give it
		assertShows(app, "#value Сергей К.");
		// its read-only fields show no error: no error icon, no hidden error text
		assertNull(((TextInputLayout) app.activity().findViewById(R.id.input_layout)).getErrorIconDrawable());
		assertTrue(app.texts().toString(), !app.texts().contains("#textinput_error http://"));
		app.does("type value:3 1200\nclick btn\nwait 2000");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод по номеру телефона 9261234567: выполнено", "#confirmedPaymentAmount 1 200 ₽");
	}

	/** The number wiped out of its field (all of it selected and deleted) is gone: the transfer asks for one again. */
	@Test
	public void aWipedOutPhoneIsAskedForAgain() throws Exception {
		Steps app = paymentsTab().does("click name\nwait 1000\ntype value 261234567\ntype value\nclick btn\nwait 500");
		assertScreen(app, "PhoneTransferFragment");
		assertShows(app, "#textinput_error Введите телефон получателя");
	}

	/** A number the bank knows no way to: the transfer by SBP opens for it. */
	@Test
	public void aPhoneOfNoClientNorCardOpensTheSbpTransfer() throws Exception {
		Steps app = paymentsTab().does("click name\nwait 1000\ntype value 991112233\nclick btn\nwait 1500");
		assertScreen(app, "FpsFragment");
	}

	/** The tax on professional income is refused with the bank's word on the error screen, which the screen made anew (as on turning the phone) keeps. */
	@Test
	@Config(qualifiers = "+w360dp-h2000dp-xhdpi")
	public void theProfessionalIncomeTaxErrorStaysWhenTheScreenIsMadeAnew() throws Exception {
		Steps app = paymentsTab().does("click Организации\nwait 800\nclick Платежи в бюджет\nwait 2500\n"
				+ "click value:6\nwait 800\ntype filter 18210115\nwait 1500\nclick Налог на профессиональный доход\nwait 800\n"
				// the account to pay from changed and changed back: the bank answers with the form for the KBK
				+ "click Текущий счёт •• 0101\nwait 800\nscroll Накопительный счёт •• 0102\nclick Накопительный счёт •• 0102\nwait 800\n"
				+ "click Накопительный счёт •• 0102\nwait 800\nclick Текущий счёт •• 0101\nwait 1500");
		assertScreen(app, "ErrorFragment");
		app.activity().recreate();
		app.does("wait 1000");
		assertScreen(app, "ErrorFragment");
		assertShows(app, "#error_text Налог на профессиональный доход оплачивается в приложении «Мой налог»");
	}
}
