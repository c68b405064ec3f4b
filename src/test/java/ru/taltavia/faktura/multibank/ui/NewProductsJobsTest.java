/*
 * Scripted Robolectric tests of opening new products from the showcase and of loan actions from
 * the finances list, under native graphics mode. reveal finds a visible view by id name or exact
 * trimmed text breadth-first and asks its parents to scroll to it. tick uses reveal, then sends a
 * raw touch down and up inside the check box's left padding. financesShow backs out to the main
 * page, opens the finances list and advances it row by row until the product's row exists. Each
 * test starts a fresh sign-in, and end() stops the process afterwards.
 */
package ru.taltavia.faktura.multibank.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayDeque;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The jobs of the new products (the showcase, credits, cards, accounts and deposits), run from the
 * start signed in as ivanov.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewProductsJobsTest {

	/**
	 * Its root is handed to SignIn.mainPage; JUnit creates and removes the folder around each
	 * test.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	private Steps showcase() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 1000\nclick Открыть новый продукт\nwait 1500");
	}

	/** Scrolls the view with this text (or id name) into the screen, as a swipe over its scrolling parent would. */
	private static Steps reveal(Steps app, String key) {
		// The key is tried as an id name first. getIdentifier gives 0 when no such id exists, and
		// then only a text match counts.
		int id = app.activity().getResources().getIdentifier(key, "id", app.activity().getPackageName());
		ArrayDeque<View> views = new ArrayDeque<>();
		views.add(app.activity().getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			boolean named = id != 0 && view.getId() == id;
			// Only VISIBLE views match, and the children of a view that isn't VISIBLE are never
			// queued, so matches inside hidden parts are skipped.
			if (view.getVisibility() == View.VISIBLE && (named || view instanceof TextView && key.equals(((TextView) view).getText().toString().trim()))) {
				// The rectangle is in the view's own coordinates; true makes the parents scroll
				// there without animation.
				view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
				app.report("scroll to " + key);
				return app;
			}
			if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no view " + key + " on the screen");
	}

	/** A tap on the box of the check box with this text (its text may hold a link). */
	private static Steps tick(Steps app, String text) {
		// Scrolling first gives the box a real on-screen position before it is looked up again and
		// measured.
		reveal(app, text);
		View box = find(app.activity().getWindow().getDecorView(), text);
		int[] at = new int[2];
		box.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Aims into the left padding, where the box's button is drawn, so a link in the label
			// isn't hit. With the box at window x 32 and 96 px of left padding, x = 32 + 48 + 4 =
			// 84; y is the vertical middle.
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + box.getPaddingLeft() / 2f + 4, at[1] + box.getHeight() / 2f, 0);
			// Sent from the root view so the touch is routed through the hierarchy as a real tap
			// would be; window and root coordinates coincide.
			box.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		return app.does("wait 100");
	}

	/**
	 * Depth-first search on exact trimmed text that ignores visibility, so it also finds rows not
	 * yet on screen; returns null when nothing matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}


	/** Back to the main page (so many steps back), then my finances (its hint closed), the product scrolled into view. */
	private static Steps financesShow(Steps app, int backs, String product) {
		for (int i = 0; i < backs; i++) {
			app.does("back\nwait 300");
		}
		// Opening the finances list and going back once closes its hint, leaving the list itself.
		app.does("wait 500\nclick finances_header_all\nwait 1000\nback");
		// the list is moved on row by row, as a swipe would, until the product's row is made
		RecyclerView list = app.activity().findViewById(app.activity().getResources().getIdentifier("recycler", "id", app.activity().getPackageName()));
		// RecyclerView only makes rows near the viewport, so the list is stepped one position at a
		// time until the product's text view exists or the rows run out.
		for (int row = 0; row < list.getAdapter().getItemCount() && find(app.activity().getWindow().getDecorView(), product) == null; row++) {
			list.scrollToPosition(row);
			app.does("wait 100");
		}
		// If the product never appeared, reveal throws.
		return reveal(app, product);
	}

	@Test
	public void aCreditApplicationIsSentWithTheFormsValuesAndListed() throws Exception {
		// the term left at its prompt and an amount under the product's minimum are refused
		Steps app = showcase().does("click Заявка на кредит\nwait 1500\ntype amount 1000\nclick btn");
		assertScreen(app, "CreditProductsFragment");
		assertShows(app, "#text1 Срок кредита", "#error Заполните поле", "#textinput_error Не меньше 30 000");
		app.does("type amount 100000");
		tick(app, "Я даю согласие на запрос кредитной истории");
		reveal(app, "creditProductsFragmentPhoneNumberField").does("type creditProductsFragmentPhoneNumberField 031234567");
		// With consent and phone filled, the missing term alone blocks the form; "scroll term"
		// brings that field's error into view.
		reveal(app, "btn").does("click btn\nwait 500\nscroll term");
		assertShows(app, "#error Заполните поле");
		// the term chosen on its seek bar, the application goes
		app.does("click seekbar");
		assertShows(app, "#summ_title 3 года");
		reveal(app, "btn").does("click btn\nwait 1500");
		assertScreen(app, "CreditFormFragment");
		// the personal data and the address as the bank has them; the work's page left empty is refused
		app.does("click btn\nwait 500\nclick btn\nwait 500\nclick btn\nwait 500");
		assertShows(app, "#name Стаж, #textinput_error Заполните поле");
		app.does("type value:1 7\ntype value:2 80000\nclick btn\nwait 500\nclick Отправить заявку\nwait 1500");
		assertShows(app, "#message Заявка № ");
		// Reopening the credit entry from the showcase now lists the sent application, with its
		// status.
		app.does("click button1\nwait 1000\nclick profileOrBackButton\nwait 1000\nclick Открыть новый продукт\nwait 1500\nclick Заявка на кредит\nwait 1500");
		assertScreen(app, "CreditApplicationsFragment");
		assertShows(app, "#name Одобрена");
		app.does("click Одобрена\nwait 1000");
		assertScreen(app, "CreditApplicationFragment");
		assertShows(app, "100 000 ₽");
	}

	@Test
	public void aCreditTermPickedFromTheListStaysOnTheSeekBar() throws Exception {
		Steps app = showcase().does("click Заявка на кредит\nwait 1500\nclick seekbar");
		assertShows(app, "#summ_title 3 года");
		// the term's list opened on the chosen term, another term picked in it
		app.does("click 3 года\nwait 500\nclick 12 месяцев\nwait 1000");
		assertScreen(app, "CreditProductsFragment");
		assertShows(app, "#summ_title 12 месяцев");
		assertShows(app, "#text1 12 месяцев");
	}

	@Test
	public void aDepositIsOpenedFromAnAccountAndListed() throws Exception {
		// 500 is under the deposit's 1 000 ₽ minimum, and the message says so.
		Steps app = showcase().does("click Вклад\nwait 1500\nclick Вклад «Пополняемый»\nwait 1000\ntype value 500\nclick btn\nwait 1500");
		assertScreen(app, "DepositOpenFormFragment");
		assertShows(app, "#name Текущий счёт •• 0101");
		assertShows(app, "#message Сумма вклада не меньше 1 000,00 ₽");
		// button2 closes the message; 50 000 passes and the application is sent.
		app.does("click button2\nwait 300\ntype value 50000\nclick btn\nwait 1500");
		assertShows(app, "#message Заявка отправлена в банк");
		// Three backs lead from the form to the main page before the finances list is opened.
		financesShow(app.does("click button2\nwait 300"), 3, "Вклад «Пополняемый»");
		assertScreen(app, "FinancesFragment");
		assertShows(app, "#left_top Вклад «Пополняемый»");
		assertShows(app, "#right_top 50 000 ₽");
	}

	@Test
	public void anAccountIsOpenedFromTheShowcase() throws Exception {
		Steps app = showcase().does("click Счёт\nwait 1500\nclick Накопительный счёт\nwait 1000");
		assertScreen(app, "AccountOpenFormFragment");
		app.does("click btn\nwait 1500");
		assertScreen(app, "AccountProductsFragment");
		assertShows(app, "#message Заявка отправлена в банк");
	}

	@Test
	public void aBrokerageAccountIsOpenedByTheBanksLink() throws Exception {
		Steps app = showcase().does("click Брокерский счёт\nwait 1500");
		assertScreen(app, "AccountOpenFormFragment");
		app.does("click btn\nwait 1500");
		assertShows(app, "#message Заявка отправлена в банк");
		financesShow(app.does("click button2\nwait 300"), 2, "Брокерский счёт");
		assertShows(app, "Брокерский счёт");
	}

	@Test
	public void aLoanPaymentOfTheScheduleShowsItsParts() throws Exception {
		Steps app = financesShow(SignIn.mainPage(screens.getRoot()), 0, "Потребительский кредит").does("click Потребительский кредит\nwait 1000\nclick График платежей\nwait 1000\nclick frag_item_value\nwait 500");
		assertScreen(app, "LoanScheduleFragment");
		assertShows(app, "Основной долг");
		assertShows(app, "10 806,75");
	}

	@Test
	public void aLoanIsPaidByAnotherBanksCardOnThePaymentPage() throws Exception {
		Steps app = financesShow(SignIn.mainPage(screens.getRoot()), 0, "Потребительский кредит").does("click Потребительский кредит\nwait 1000\nclick Оплатить картой другого банка\nwait 1000");
		assertScreen(app, "DpLoanWebViewFragment");
		// The fragment in content_frame has the WebView itself as its view; its shadow records the
		// last URL loaded.
		WebView page = (WebView) ((MainActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		// the bank's page for the loan's site, the loan's account given to fill in
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://pay.avtogradbank.example/dp/loans"));
		// The loan's account number is passed in the URL to be filled in on the bank's page.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("45505810000000000401"));
	}

	@Test
	public void aCardIsOrderedToAnOfficeAndTheBankKeepsTheOrder() throws Exception {
		Steps app = showcase().does("click Visa Classic\nwait 1500");
		assertScreen(app, "CardIssueProductsFragment");
		assertShows(app, "#text Classic");
		// a name on the card in Cyrillic and no code word are refused by the form
		app.does("click btn\nwait 1500\ntype value:1 ИВАН ИВАНОВ");
		tick(app, "Согласен с условиями выпуска карты").does("click btn\nwait 500");
		assertScreen(app, "CardIssueFormFragment");
		assertShows(app, "#textinput_error Введите имя латинскими буквами, как на карте", "#textinput_error Заполните поле");
		// the office: first the city, then one of its offices that hand out cards (after the scroll
		// that brings the typed field into view, which a tap would only stop)
		app.does("type value:1 IVAN IVANOV\ntype value:2 Ласточка\nwait 300\nclick value:3\nwait 300\nclick Москва\nwait 1000");
		assertShows(app, "#text1 Доп. офис «Тверской»");
		assertTrue(app.texts().toString(), !app.texts().contains("#text1 Доп. офис «Арбат»"));
		app.does("click Доп. офис «Тверской»\nwait 300\nclick btn\nwait 1500");
		assertShows(app, "на выпуск карты «Visa Classic» принята");
		// The order shows up later among the bank's messages, reached through the back step and
		// that section.
		app.does("click button1\nwait 1000\nback\nwait 500\nclick Сообщения банка\nwait 1500");
		assertShows(app, "Выпуск карты Visa Classic №");
	}

	@Test
	public void aVirtualCardIsIssuedWithTheBanksCommission() throws Exception {
		Steps app = showcase().does("click Виртуальная карта\nwait 1500\nclick btn\nwait 2000");
		assertScreen(app, "VCardIssueFormFragment");
		assertShows(app, "#name Текущий счёт •• 0101");
		// over the bank's maximum: refused by the form
		app.does("type value:1 200000");
		tick(app, "Я согласен с условиями выпуска виртуальной карты").does("click btn\nwait 1000");
		assertShows(app, "#textinput_error Не больше 100 000");
		// the keyboard's "done" leaves the amount: the bank's commission and the total are shown
		app.does("type value:1 5000\ndone value:1\nwait 1500");
		assertShows(app, "#value 50.00", "#value 5 050.00");
		app.does("click btn\nwait 1500");
		assertShows(app, "#message Виртуальная карта *", "выпущена, реквизиты придут в SMS");
	}
}
