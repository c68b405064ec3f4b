/*
 * Checks what the main page, the products' detail screens and the history show, and a few actions
 * on them, each test a Steps script run from a fresh sign-in. Deeper products such as the loan and
 * the deposit are reached by scrolling the finances list with scroll(app, "recycler", 20).
 * Assertions compare the current fragment's name and the texts shown, and read a few views
 * directly where a text is not enough. After each test the process ends and the static stories
 * flag is reset.
 */
package ru.taltavia.faktura.multibank.ui;

import android.widget.ImageView;
import android.widget.TextView;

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
import ru.taltavia.faktura.multibank.util.FakturaApp;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static ru.taltavia.faktura.multibank.start.Steps.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The jobs of the main page, the products' details and the history, run from the app's start as
 * ivanov (two accounts, a card, a deposit and a loan in the bank stand-in's seed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class ProductsJobsTest {

	/** my finances from the main page (its hint closed): the main page shows four products, the loan is not among them */
	private static final String FINANCES = "click finances_header_all\nwait 1000\nback";

	/**
	 * A fresh folder for every test; its root goes to SignIn.mainPage.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		// Called after every test, failed or not, before the next one signs in.
		AppProcess.end();
		// the stories are asked once a process
		FakturaApp.IS_STORIES_ALREADY_LOAD = false;
	}

	private Steps mainPage() throws Exception {
		// The one-second wait lets the main page settle before a test's own script runs.
		return SignIn.mainPage(screens.getRoot()).does("wait 1000");
	}

	@Test
	public void mainPageShowsProductsWithBalancesAndStories() throws Exception {
		Steps app = mainPage();
		assertScreen(app, "MainPageFragment");
		assertShows(app, "#productName Visa Classic");
		assertShows(app, "#productBalance 150 000 ₽");
		assertShows(app, "#story_title Кешбэк 5%");
	}

	@Test
	public void myFinancesListTheProductsAndOpenAnAccount() throws Exception {
		Steps app = mainPage().does("click finances_header_all\nwait 1000\nback");
		assertScreen(app, "FinancesFragment");
		assertShows(app, "#left_top Накопительный счёт");
		// The loan is reached only after scrolling the recycler. Scrolling it back to 0 brings the
		// current account into reach before it is clicked.
		assertShows(scroll(app, "recycler", 20), "#left_top Потребительский кредит");
		scroll(app, "recycler", 0).does("click Текущий счёт\nwait 1000");
		assertScreen(app, "AccountDetailFragment");
		assertShows(app, "#main_sum 150 000 ₽");
		assertShows(app, "#amount Реквизиты счёта");
	}

	@Test
	public void anAccountIsRenamedFromItsSettings() throws Exception {
		Steps app = mainPage().does("click finances_header_all\nwait 1000\nback\nclick Текущий счёт\nwait 1000\n"
				+ "click Настройки\nwait 300\nclick Переименовать\nwait 500\ntype name Зарплатный\nclick button1\nwait 1500\nback\nwait 1000");
		assertScreen(app, "FinancesFragment");
		assertShows(app, "#left_top Зарплатный");
	}

	@Test
	public void accountRequisitesWithTheirQr() throws Exception {
		Steps app = mainPage().does("click finances_header_all\nwait 1000\nback\nclick Текущий счёт\nwait 1000\n"
				+ "click Реквизиты счёта\nwait 1500");
		assertScreen(app, "AccountPropsFragment");
		assertShows(app, "40817810000000000101");
		assertShows(app, "Иванов Иван Иванович");
		// The requisites' QR is checked only for having a drawable; its content is not read.
		assertNotNull(((ImageView) app.activity().findViewById(R.id.qr)).getDrawable());
	}

	@Test
	public void depositDetail() throws Exception {
		Steps app = scroll(mainPage().does("click finances_header_all\nwait 1000\nback"), "recycler", 20)
				.does("click Вклад «Надёжный»\nwait 1000");
		assertScreen(app, "DepositDetailFragment");
		assertShows(app, "#main_sum 200 000 ₽");
		assertShows(app, "#amount Условия");
	}

	@Test
	public void loanDetailAndItsSchedule() throws Exception {
		Steps app = scroll(mainPage().does(FINANCES), "recycler", 20).does("click Потребительский кредит\nwait 1000");
		assertScreen(app, "LoanDetailFragment");
		assertShows(app, "#loanDetailFragmentMainSum 300 000 ₽");
		assertShows(app, "#loanDetailFragmentNextPaymentSum 14 531,75 ₽");
		app.does("click График платежей\nwait 1000");
		assertScreen(app, "LoanScheduleFragment");
		assertShows(app, "#frag_item_value 14 531,75 RUB");
	}

	@Test
	public void loanIsRepaidEarlyInPart() throws Exception {
		Steps app = scroll(mainPage().does(FINANCES), "recycler", 20).does("click Потребительский кредит\nwait 1000\n"
				+ "click Досрочное погашение\nwait 500\nclick frag_action_button\nwait 300");
		// An empty sum is refused on the input itself: the error text sits on frag_action_input.
		assertEquals("Введите сумму больше нуля", String.valueOf(((TextView) app.activity().findViewById(R.id.frag_action_input)).getError()));
		app.does("type frag_action_input 10000\nclick frag_action_button\nwait 1500");
		// Worked: the loan's 300 000 ₽ less the 10 000 ₽ repaid leaves the 290 000,00 ₽ in the
		// message.
		assertShows(app, "#message Кредит погашен частично: 10 000,00 ₽, остаток долга 290 000,00 ₽");
	}

	@Test
	public void anEarlyRepaymentShowsInTheCardsHistory() throws Exception {
		Steps app = scroll(mainPage().does(FINANCES), "recycler", 20).does("click Потребительский кредит\nwait 1000\n"
				+ "click Досрочное погашение\nwait 500\ntype frag_action_input 10000\nclick frag_action_button\nwait 1500\n"
				+ "click button1\nwait 300\nback\nwait 300");
		// The repayment appears in the card's history as a −10 000 ₽ debit, so it was taken from
		// the card. The card is opened from the top of the list, and its wallet onboarding is
		// closed by back.
		app = scroll(app, "recycler", 0).does("click Visa Classic\nwait 1000\nback\nclick История\nwait 1500");
		assertScreen(app, "CardDetailFragment");
		assertShows(app, "Частичное досрочное погашение кредита 45505810000000000401");
		assertShows(app, "-10 000 ₽");
		// the period chosen in the dialog: its statement
		app.does("click calendar_container\nwait 500\nclick button_ok_period\nwait 1500");
		assertShows(app, "Частичное досрочное погашение кредита 45505810000000000401");
	}

	@Test
	public void cardIsLockedFromItsSettingsAndUnlocked() throws Exception {
		// The card's detail is opened straight from the main page. The lock action in the settings
		// is scrolled into view, then confirmed by frag_action_button.
		Steps app = mainPage().does("click Visa Classic\nwait 1000\nback\nclick Настройки\nwait 500\n"
				+ "scroll Заблокировать карту\nclick Заблокировать карту\nwait 500\nclick frag_action_button\nwait 1500");
		assertShows(app, "#message Карта 4276 **** **** 4821 заблокирована");
		// back on the card: its header and its settings follow the card asked anew
		app.does("click button1\nwait 1500\nscroll card_detali_back_button\nclick Настройки\nwait 500");
		assertShows(app, "#status_card_text Карта заблокирована");
		// Unlocking runs the same way. Afterwards the blocked status must be gone, the PAN shown
		// again and the lock action offered anew.
		app.does("scroll Разблокировать карту\nclick Разблокировать карту\nwait 500\nclick frag_action_button\nwait 1500\n"
				+ "click button1\nwait 1500\nscroll card_detali_back_button");
		assertShows(app, "#pan 4821");
		assertFalse(app.texts().toString(), app.texts().toString().contains("Карта заблокирована"));
		assertShows(app.does("scroll Заблокировать карту"), "Заблокировать карту");
	}
}
