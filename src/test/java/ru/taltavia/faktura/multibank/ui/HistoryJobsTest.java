package ru.taltavia.faktura.multibank.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.PaymentStatesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.RevokeRequest;
import ru.taltavia.faktura.multibank.model.OperationsByDate;
import ru.taltavia.faktura.multibank.model.PaymentStatus;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.RevokeInfo;
import ru.taltavia.faktura.multibank.model.RevokeType;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The jobs of the history: the operations list, an operation's detail and its states, the printed
 * form sent by e-mail, a payment revoked, search and the period filter, the spendings by category.
 * Run from the app's start as ivanov, whose history starts empty: each test first pays 300 ₽ for
 * a mobile phone from the payments tab (a payment out of the bank, which can be revoked).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class HistoryJobsTest {

	private static final String PAYMENT = "Оплата услуги «МТС», 9161112233";

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
		FakturaApp.IS_STORIES_ALREADY_LOAD = false;
	}

	/** Signed in, 300 ₽ paid for a phone with the code the bank sent, then the history tab. */
	private Steps historyAfterAPayment() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("tab navigation_pay_page\nwait 2500\nclick Мобильная связь\nwait 1500\n"
				+ "type value 9161112233");
		List<EditText> boxes = new ArrayList<>();
		collect(app.activity().getWindow().getDecorView(), boxes);
		boxes.get(1).requestFocus();
		boxes.get(1).setText("300");
		app.does("wait 100\nclick Оплатить\nwait 1500");
		Matcher code = Pattern.compile("SMS: (\\d{4})").matcher(String.join("\n", app.texts()));
		assertTrue(app.texts().toString(), code.find());
		app.does("type code " + code.group(1) + "\nclick Подтвердить\nwait 1500");
		assertShows(app, PAYMENT + ": выполнено");
		// back from the result to a screen with the bottom bar
		for (int i = 0; i < 3 && !app.screenName().matches("MainPageFragment|PaymentsWithTemplatesFragment"); i++) {
			app.does("back\nwait 500");
		}
		return app.does("tab navigation_history_page\nwait 1500");
	}

	private static void collect(View view, List<EditText> boxes) {
		if (view instanceof EditText && view.getId() == R.id.value && view.isShown()) boxes.add((EditText) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), boxes);
	}


	/** Scrolls the screen until the view with that id is on it, as a swipe would (the steps have no swipe). */
	private static Steps show(Steps app, String id) {
		View view = app.activity().findViewById(app.activity().getResources().getIdentifier(id, "id", app.activity().getPackageName()));
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		return app.does("wait 100");
	}

	@Test
	public void historyShowsThePaymentAndItsDetailWithTheStates() throws Exception {
		Steps app = historyAfterAPayment();
		assertScreen(app, "OperationsFragment");
		assertShows(app, "#header_name Сегодня", "#top " + PAYMENT, "#amount -300 ₽", "#cost_analysis_text Анализ расходов");
		app.does("click " + PAYMENT + "\nwait 1500");
		assertScreen(app, "PfmOperationDetailFragment");
		assertShows(app, "#name Исполнен", "40817810000000000101", "#send_btn Отправить");
		app.does("click state\nwait 500");
		assertShows(app, "#chooseDialogTitle История обработки", "#name Создан", "#comment " + PAYMENT);
	}

	@Test
	public void thePrintedFormIsSentByEmailOnceTheAddressIsRight() throws Exception {
		Steps app = historyAfterAPayment().does("click " + PAYMENT + "\nwait 1500\nclick Отправить\nwait 500\n"
				+ "type other_email ivanov@mail\nclick button1\nwait 300");
		// the client's own address is offered, not the bank's
		assertShows(app, "#alertTitle Отправить чек на e-mail", "#own_email ivanov@mail.example", "#textinput_error Неверный e-mail");
		app.does("type other_email ivanov@mail.ru\nclick button1\nwait 1000");
		assertEquals("Чек отправлен на e-mail", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaymentIsRevokedWithItsReasonAndTheMoneyComesBack() throws Exception {
		Steps app = show(historyAfterAPayment().does("click " + PAYMENT + "\nwait 1500"), "revoke_btn")
				.does("click Отозвать\nwait 1500\nclick revokeButton\nwait 300");
		assertScreen(app, "RevokeReasonFragment");
		assertShows(app, "#infoBlock Отзыв: " + PAYMENT, "#textinput_error Заполните поле");
		// another revoke screen made meanwhile (a document's) leaves this one its payment
		ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.RevokeReasonFragment.Companion.newInstance(RevokeType.VCARD_ISSUE, 77L);
		app.does("type reason Ошибся номером\nclick revokeButton\nwait 2000");
		assertScreen(app, "PfmOperationDetailFragment");
		assertShows(app, "#revokeInfoStatus Платёж отозван", "#revokeInfoReason Причина: Ошибся номером");
		assertShows(show(app, "state"), "#name Отозван");
		// the history asked again by itself once the payment was revoked: the money came back
		app.does("back\nwait 1500");
		assertScreen(app, "OperationsFragment");
		assertShows(app, "#top Возврат: " + PAYMENT);
	}

	@Test
	public void theCostAnalysisSplitsTheSpendingsByCategoryAndListsOne() throws Exception {
		Steps app = historyAfterAPayment().does("click Анализ расходов\nwait 1500");
		assertScreen(app, "PfmFragment");
		// the phone's payment is filed under its service's category
		assertShows(app, "#expenses -300 ₽", "#percent 100%", "#name Связь");
		app.does("click Связь\nwait 1500");
		assertScreen(app, "PfmCategoryDetailFragment");
		assertShows(app, "#top " + PAYMENT, "#amount -300 ₽");
	}

	@Test
	public void searchInAPeriodFindsTheOperationFromThreeLetters() throws Exception {
		Steps app = historyAfterAPayment().does("click settingsButton\nwait 1000\nclick За неделю\nwait 1500\n"
				+ "click search\nwait 500\ntype search МТ\nwait 1500");
		assertScreen(app, "PfmSearchFragment");
		assertShows(app, "#text За неделю", "#empty_text Введите название или сумму операции");
		// the sum finds it, as the name does
		app.does("type search 300\nwait 1500");
		assertShows(app, "#top " + PAYMENT);
		app.does("type search мтс\nwait 1500");
		assertShows(app, "#top " + PAYMENT);
	}

	@Test
	public void theStatesAnswerKeepsTheServersOrderNewestFirst() throws Exception {
		PaymentStatesRequest request = new PaymentStatesRequest(operation(7, "14.12.2026"));
		Bundle bundle = request.parse("{\"response\":{\"result\":0,\"object\":{\"canRevoke\":false,"
				+ "\"revokeInfo\":{\"type\":\"OPERATION\",\"id\":7,\"status\":{\"name\":\"Отозван\",\"code\":\"ERRORS\",\"comment\":\"Платёж отозван\"},\"reason\":\"Ошибка\"},"
				+ "\"states\":[{\"name\":\"Отозван\",\"code\":\"ERRORS\"},{\"name\":\"Исполнен\",\"code\":\"SUCCESSES\"}]}}}");
		assertFalse(bundle.getBoolean("canRevoke"));
		ArrayList<State> states = bundle.getParcelableArrayList("states");
		assertEquals("Отозван", states.get(0).getName());
		assertEquals(PaymentStatus.errors, states.get(0).getCode());
		assertEquals("Исполнен", states.get(1).getName());
		RevokeInfo revoke = bundle.getParcelable("revokeInfo");
		assertEquals("Платёж отозван", revoke.getStatus().getComment());
		assertEquals("Ошибка", revoke.getReason());
	}

	@Test
	public void theOperationsOfOneDayShareOneHeading() throws Exception {
		List<Object> list = new ArrayList<>();
		for (PfmOperation operation : new PfmOperation[]{operation(1, "14.12.2026"), operation(2, "14.12.2026"), operation(3, "13.12.2026")}) {
			OperationsByDate.addOperation(list, operation, operation.getDate());
		}
		assertEquals(5, list.size());
		// the main page's list (no date to group by) holds the operations alone
		List<Object> mainPage = new ArrayList<>();
		OperationsByDate.addOperation(mainPage, operation(1, "14.12.2026"), null);
		assertEquals(1, mainPage.size());
		assertEquals("14.12.2026", OperationsByDate.getDate(list, 0));
		assertTrue(OperationsByDate.isOperation(list, 1) && OperationsByDate.isOperation(list, 2));
		assertEquals("13.12.2026", OperationsByDate.getDate(list, 3));
		assertEquals(3, ((PfmOperation) OperationsByDate.getOperation(list, 4)).getPfmOperationId());
	}

	@Test
	public void aRevokeTheBankTookAsksForTheHistoryAgainARefusedOneDoesNot() throws Exception {
		List<String> heard = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, PfmTapeRequest.getUpdateFilter());
		try {
			new RevokeRequest(7, "Ошибка", RevokeType.OPERATION).parse("{\"response\":{\"result\":-101,\"message\":\"Платёж уже отозван\"}}");
			fail("a refused revoke is an error");
		} catch (CustomRequestException refused) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(heard.toString(), heard.isEmpty());
		}
		new RevokeRequest(7, "Ошибка", RevokeType.OPERATION).parse("{\"response\":{\"result\":0}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(PfmTapeRequest.UPDATE_OPERATIONS), heard);
	}

	private static PfmOperation operation(long id, String date) throws Exception {
		return PfmOperation.parse(new JSONObject().put("pfmOperationId", id).put("operDate", date).put("amount", -100)
				.put("currency", new JSONObject().put("code", "RUB")).put("details", "Покупка"));
	}
}
