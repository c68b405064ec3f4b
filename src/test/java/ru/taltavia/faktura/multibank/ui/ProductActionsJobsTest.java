/*
 * Walks from the main page to one product's detail screen and runs an action on it. Each test is a
 * Steps script followed by checks of the fragment shown, the texts on screen and Robolectric's
 * toast record. Most card tests start from the CARD prefix; the deposit and loan tests first
 * scroll the finances list. The outside-card test reaches a web view: page finds it in the view
 * tree, load fetches the HTML its URL serves, and follow hands a link from that HTML to the app's
 * web view client, which plays the page's navigation without a browser engine.
 */
package ru.taltavia.faktura.multibank.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.taltavia.faktura.multibank.util.FakturaApp;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static ru.taltavia.faktura.multibank.start.Steps.scroll;
import static ru.taltavia.faktura.multibank.start.Steps.decoded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The actions on a product from its detail screen, run from the app's start as ivanov (a card on
 * his current account, a savings account, a deposit and a loan in the bank stand-in's seed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductActionsJobsTest {

	/** my finances from the main page (its hint closed): the main page shows four products, the loan is not among them */
	private static final String FINANCES = "click finances_header_all\nwait 1000\nback";

	/** from the main page: my finances, then the card's detail (its wallet on-boarding closed) */
	private static final String CARD = "click finances_header_all\nwait 1000\nback\nclick Visa Classic\nwait 1000\nback\n";

	/**
	 * A fresh folder for every test; its root goes to SignIn.mainPage.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
		// The field is static, so it survives AppProcess.end while the test JVM keeps running; it
		// is put back to false here before the next test signs in.
		FakturaApp.IS_STORIES_ALREADY_LOAD = false;
	}

	private Steps mainPage() throws Exception {
		// The one-second wait lets the main page settle before a test's own script starts.
		return SignIn.mainPage(screens.getRoot()).does("wait 1000");
	}

	private static String texts(Steps app) {
		// Formatted sums use no-break (U+00A0) and narrow no-break (U+202F) spaces. Both become
		// plain spaces, so contains checks written with ordinary spaces match the screen's text.
		// The result is also the failure message of those checks.
		return app.texts().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
	}

	@Test
	public void cardLimitIsChangedAndAnOverMaximumOneRefused() throws Exception {
		Steps app = mainPage().does(CARD + "click Настройки\nwait 500\nclick Лимиты\nwait 1500\n"
				+ "click hint_btn\nwait 300");
		assertShows(app, "#title Лимит на день");
		assertShows(app, "#set_sum 100 000 ₽");
		assertShows(app, "#max_sum 300 000 ₽");
		// button1 is Android's positive dialog button and closes the hint first. 400 000 is over
		// the 300 000 ₽ maximum shown above, so no save message may appear.
		app.does("click button1\nwait 300\ntype value 400000\nclick btn\nwait 500");
		assertFalse(texts(app), texts(app).contains("Настройки сохранены"));
		// 50 000 lies within the maximum, so the save is confirmed by a toast. Reopening Лимиты
		// must then show the new 50 000 ₽ limit with nothing spent.
		app.does("type value 50000\nclick btn\nwait 1500");
		assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());
		app.does("back\nwait 500\nclick Лимиты\nwait 1500");
		assertScreen(app, "CardLimitsFragment");
		assertShows(app, "#hintWithLimit Потрачено 0 ₽ из 50 000 ₽");
	}

	@Test
	public void cardIsRenamedFromItsSettings() throws Exception {
		Steps app = mainPage().does(CARD + "click Настройки\nwait 500\nclick Переименовать\nwait 500");
		assertShows(app, "#name Visa Classic");
		app.does("type name Моя карта\nclick button1\nwait 1500\nback\nwait 1000");
		assertScreen(app, "FinancesFragment");
		assertShows(app, "#left_top Моя карта");
	}

	@Test
	public void cardPinIsChangedOnceBothEntriesMatch() throws Exception {
		// The two PIN entries differ (1234 and 1235), so the form must refuse. Only after the
		// second entry is retyped to match does the change go through.
		Steps app = mainPage().does(CARD + "click Настройки\nwait 500\nscroll Сменить ПИН\nclick Сменить ПИН\nwait 500\n"
				+ "type frag_action_input 1234\ntype frag_action_input_second 1235\nclick frag_action_button\nwait 300");
		assertShows(app, "ПИН-коды не совпадают");
		app.does("type frag_action_input_second 1234\nclick frag_action_button\nwait 1500");
		assertShows(app, "#message PIN-код карты 4276 **** **** 4821 изменён");
	}

	@Test
	public void cardIsReplenishedFromTheOtherOwnAccount() throws Exception {
		Steps app = mainPage().does(CARD + "click Пополнить\nwait 800\nclick Со своего счёта\nwait 1500");
		assertShows(app, "#name Накопительный счёт •• 0102");
		assertShows(app, "#name Текущий счёт •• 0101");
		// 500 000 ₽ is more than the source account holds, so the server refuses. button2, the
		// dialog's negative button, dismisses the refusal, and the same form is tried again with 5
		// 000 ₽.
		app.does("type value 500000\nclick btn\nwait 1000");
		assertShows(app, "#message Недостаточно средств на счёте списания");
		app.does("click button2\nwait 300\ntype value 5000\nclick btn\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Перевод выполнен");
		assertShows(app, "#confirmedPaymentAmount 5 000 ₽");
	}

	@Test
	public void depositIsToppedUpThenClosedToTheAccountInItsCurrency() throws Exception {
		// The deposit is not among the four products the main page shows, so the finances list is
		// scrolled before it is clicked.
		Steps app = scroll(mainPage().does("click finances_header_all\nwait 1000\nback"), "recycler", 20)
				.does("click Вклад «Надёжный»\nwait 1000");
		// it allows top-up: the deposit is the target, 5 000 ₽ go on to it; its term runs to its end date
		app.does("click Пополнить\nwait 1500");
		assertShows(app, "#name Куда, #name Вклад «Надёжный» •• 0301");
		// After the top-up's result, confirmedPaymentDone and back return to the deposit's detail,
		// where Условия lists its terms.
		app.does("type value 5000\nclick Продолжить\nwait 2000\nclick confirmedPaymentDone\nwait 1000\nback\nwait 1000");
		app.does("click Условия\nwait 1500");
		assertShows(app, "365 дн.", "01.02.2027", "Пополнение, Да");
		app.does("back\nwait 1000\nclick Настройки\nwait 500\nclick Закрыть вклад\nwait 500");
		assertScreen(app, "DepositCloseFragment");
		assertShows(app, "Вклад «Надёжный»");
		app.does("click frag_action_button\nwait 1500");
		// Worked: the deposit's 200 000 ₽ (see depositDetail) plus the 5 000 ₽ topped up above
		// gives the 205 000,00 ₽ paid out on closing, which proves the top-up reached the deposit.
		assertShows(app, "#message Вклад закрыт, 205 000,00 ₽ перечислены на счёт 40817810000000000101");
	}

	@Test
	public void loanIsPaidAndASumOverTheDebtRefused() throws Exception {
		Steps app = scroll(mainPage().does(FINANCES), "recycler", 20).does("click Потребительский кредит\nwait 1000\n"
				+ "click loanDetailFragmentPayButton\nwait 1500");
		assertScreen(app, "PayLoanFragment");
		assertShows(app, "#value Автоградбанк");
		assertShows(app, "#value 45505810000000000401");
		// The loan's debt is 300 000 ₽, so 400 000 is over it and refused. 14531.75 is the next
		// payment the loan detail shows; it is typed with a point and shown back with a comma.
		app.does("type value:3 400000\nclick btn\nwait 1500");
		assertShows(app, "Сумма больше задолженности по кредиту");
		app.does("click button2\nwait 300\ntype value:3 14531.75\nclick btn\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentMessage Погашение кредита 45505810000000000401: выполнено");
		assertShows(app, "#confirmedPaymentAmount 14 531,75 ₽");
	}

	@Test
	public void cardIsAddedToTheWalletAndLeavesItsSettings() throws Exception {
		Steps app = mainPage().does(CARD + "click Настройки\nwait 500\nclick Добавить в Google Pay\nwait 1000\n"
				+ "click Добавить в Google Pay\nwait 1500");
		// For the same card's screen, after the second click, the wallet icon must be visible and
		// the add option must be gone.
		assertEquals(View.VISIBLE, app.activity().findViewById(R.id.android_pay_icon).getVisibility());
		assertFalse(texts(app), texts(app).contains("Добавить в Google Pay"));
	}

	@Test
	public void cashIsWithdrawnInHundredsAtTheAtmWhoseQrCodeWasRead() throws Exception {
		Steps app = mainPage().does(CARD + "click Снять наличные\nwait 1500\nclick Понятно\nwait 1000");
		assertScreen(app, "CashWithdrawalByQrCodeFragment");
		assertShows(app, "#top_block Отсканируйте QR-код на экране банкомата", "#name Visa Classic •• 4821");
		// 150 is not a whole number of hundreds, so the screen stays put; 1 000 is, and the QR
		// scanner opens.
		app.does("type value 150\nclick btn\nwait 500");
		assertScreen(app, "CashWithdrawalByQrCodeFragment");
		app.does("type value 1000\nclick btn\nwait 1000");
		assertScreen(app, "QrScannerFragment");
		// decoded feeds the scanner a code in place of the camera. The same code then names the
		// withdrawal in the history, which is reached after the dialog and two backs.
		decoded(app, "ATM-0042-7f3a").does("wait 1500");
		assertShows(app, "#message Операция подтверждена. Заберите наличные в банкомате");
		app.does("click button1\nwait 500\nback\nwait 500\nback\nwait 500\ntab navigation_history_page\nwait 1500");
		assertShows(app, "#top Снятие наличных по QR-коду ATM-0042-7f3a", "#amount -1 000 ₽");
	}

	/** The card page that the web view shows (a browser engine is a device: the test loads it and follows its links). */
	private static WebView page(Steps app) {
		// Starts from the view of the fragment in content_frame and searches its tree breadth
		// first. The head of the queue is taken off and its children are queued, until the head is
		// a WebView, which is returned.
		View view = ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ArrayDeque<View> views = new ArrayDeque<>(Collections.singleton(view));
		while (!(views.peek() instanceof WebView)) {
			View next = views.poll();
			for (int i = 0; next instanceof ViewGroup && i < ((ViewGroup) next).getChildCount(); i++) views.add(((ViewGroup) next).getChildAt(i));
		}
		return (WebView) views.peek();
	}

	private static String load(String url) throws Exception {
		// Reads the whole response of the URL into a UTF-8 string; try-with-resources closes the
		// stream even if reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page goes to the link in its html (found by the pattern): the app's web view client is asked first. */
	private static Steps follow(Steps app, WebView page, String html, String pattern) {
		// group(1) of the first match is the link. If the pattern finds none, assertTrue fails
		// with the HTML as its message.
		Matcher link = Pattern.compile(pattern).matcher(html);
		assertTrue(html, link.find());
		// The href comes from HTML, so &amp; is turned back into & before the link is handed on.
		// Calling shouldOverrideUrlLoading plays the navigation the page would make and lets the
		// app's client decide what the link leads to.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
		return app.does("wait 1500");
	}

	@Test
	public void anOutsideCardIsAddedOnTheBanksCardPageAndACancelAddsNone() throws Exception {
		String add = "click Карта другого банка\nwait 1000";
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Открыть новый продукт\nwait 1500\n" + add);
		assertScreen(app, "CardWebViewFragment");
		// The card page's URL must carry merchant=AGB01 and an rnd parameter, and must end with
		// the backurl parameter.
		String url = shadowOf(page(app)).getLastLoadedUrl();
		assertTrue(url, url.contains("mpi/cardPage?merchant=AGB01&rnd=") && url.endsWith("&backurl=https://android.cardreturn.example"));
		// The toast count taken before the cancel lets the test prove that the cancel adds no
		// card: it may show no toast.
		int toasts = ShadowToast.shownToastCount();
		follow(app, page(app), load(url), "<a href=\"([^\"]+)\">Отмена");
		assertScreen(app, "ProductShowcaseFragment");
		assertEquals(toasts, ShadowToast.shownToastCount());
		app.does(add);
		url = shadowOf(page(app)).getLastLoadedUrl();
		// The card's data is appended to the page's URL as if filled in. The HTML returned carries
		// a url= target, which follow passes to the client; the showcase must then return with the
		// added-card toast.
		follow(app, page(app), load(url + "&pan=5536913700001239&expiry=12/29&cvc=123"), "url=([^\"]+)\"");
		assertScreen(app, "ProductShowcaseFragment");
		assertEquals("Карта добавлена", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyAVirtualCardHasItsRequisitesSent() throws Exception {
		Steps app = mainPage().does(CARD);
		assertFalse(texts(app), texts(app).contains("Реквизиты карты"));
		app.does("back\nwait 500\nclick Виртуальная карта\nwait 1000");
		// The onboarding dialog is closed by back only when it is the current screen, so the test
		// passes whether or not it appears.
		if (app.screenName().equals("OnBoardingDialog")) app.does("back\nwait 300");
		assertShows(app, "#pan_start 5536", "#pan 7730");
		app.does("click Реквизиты карты\nwait 1500");
		assertShows(app, "#message Реквизиты виртуальной карты отправлены вам в SMS");
	}
}
