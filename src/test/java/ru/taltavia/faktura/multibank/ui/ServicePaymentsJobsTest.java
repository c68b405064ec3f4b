package ru.taltavia.faktura.multibank.ui;

import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.mlkit.common.internal.MlKitInitProvider;

import org.robolectric.Robolectric;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The service payments jobs as the start runs them: signed in as ivanov, the payments tab, then the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicePaymentsJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	private Steps paymentsTab() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("tab navigation_pay_page\nwait 1500");
	}


	/** Scrolls the screen's scrolling views to their ends (the steps have no swipe). */
	private static Steps scrollDown(Steps app) {
		scroll(app.activity().getWindow().getDecorView(), 100000);
		return app.does("wait 300");
	}

	private static Steps scrollUp(Steps app) {
		scroll(app.activity().getWindow().getDecorView(), 0);
		return app.does("wait 300");
	}

	private static void scroll(View view, int y) {
		if (!view.isShown()) return;
		if (view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView) {
			view.scrollTo(0, y);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			scroll(((android.view.ViewGroup) view).getChildAt(i), y);
		}
	}

	/** The code the stand-in bank sent (shown in the confirmation dialog as the SMS would be). */
	private static String smsCode(Steps app) {
		java.util.regex.Matcher code = java.util.regex.Pattern.compile("SMS: (\\d{4})").matcher(String.join("\n", app.texts()));
		assertTrue(app.texts().toString(), code.find());
		return code.group(1);
	}

	/** Types into the sum: the form's second text box, after the payee's number (both are "value"). */
	private static Steps typeSum(Steps app, String sum) {
		java.util.List<android.widget.EditText> boxes = new java.util.ArrayList<>();
		collect(app.activity().getWindow().getDecorView(), boxes);
		boxes.get(1).requestFocus();
		boxes.get(1).setText(sum);
		return app.does("wait 100");
	}

	private static void collect(View view, java.util.List<android.widget.EditText> boxes) {
		if (view instanceof android.widget.EditText && view.getId() == ru.taltavia.faktura.multibank.R.id.value && view.isShown()) boxes.add((android.widget.EditText) view);
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), boxes);
	}

	/** The camera (a device) read this text: the scanner hands it on as it would a frame's code. */
	private static Steps decoded(Steps app, String text) {
		for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
			if (f instanceof ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment) {
				((ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment) f).onDecoded(text);
				return app.does("wait 100");
			}
		}
		throw new AssertionError("no scanner on the screen: " + app.screenName());
	}

	/** Taps the payments tab's search field (a tap on it opens the payments search). */
	private static Steps openSearch(Steps app) {
		for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
			if (f instanceof ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment && f.isVisible()) {
				f.requireView().findViewById(ru.taltavia.faktura.avtogradbank.R.id.search).performClick();
				return app.does("wait 800");
			}
		}
		throw new AssertionError("not on the payments tab: " + app.screenName());
	}

	@Test
	public void payFromATemplateOfThePaymentsTab() throws Exception {
		Steps app = paymentsTab();
		scrollDown(app).does("click Мобильная связь\nwait 1500\ntype value 9161112233");
		typeSum(app, "300").does("click Оплатить\nwait 1500");
		app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500");
		// the result names the kind of the operation
		assertShows(app, "#confirmedPaymentType Оплата услуг");
		app.does("click Сохранить шаблон\nwait 500\ntype created_template_name Мой МТС\nclick button1\nwait 1500");
		assertShows(app, "#confirmedPaymentMessage Шаблон «Мой МТС» сохранён");
		// done leaves the template's result and the payment's under it
		app.does("click Готово\nwait 800");
		assertEquals("ServicePaymentFragment", app.screenName());
		// the tab shows the new template; it opens the form filled in as it was paid
		scrollUp(app.does("back\nwait 1000")).does("click Мой МТС\nwait 1500");
		assertEquals("ServicePaymentFragment", app.screenName());
		assertShows(app, "#title_pay МТС", "#value +7 (916) 111-22-33", "#value 300.00");
		typeSum(app, "250").does("click Оплатить\nwait 1500");
		app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500");
		assertEquals("ConfirmedPaymentFragment", app.screenName());
		assertShows(app, "#confirmedPaymentMessage Оплата услуги «МТС», 9161112233: выполнено", "#confirmedPaymentAmount 250 ₽");
	}

	@Test
	public void allTemplatesOpenAndPay() throws Exception {
		// five templates: the two services found by the address, three phone payments saved
		Steps app = scrollDown(paymentsTab()).does("click Услуги по адресу\nwait 1000\ntype value Москва\ntype value:2 ул. Тверская\n"
				+ "type value:3 10\nclick Продолжить\nwait 1500\nclick Выбрать все\nwait 500\nclick btn\nwait 1500");
		for (String name : new String[]{"Мама", "Папа", "Дом"}) {
			scrollDown(app).does("click Мобильная связь\nwait 1500\ntype value 9161112233");
			typeSum(app, "100").does("click Оплатить\nwait 1500");
			app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500\nclick Сохранить шаблон\nwait 500\ntype created_template_name "
					+ name + "\nclick button1\nwait 1500\nclick Готово\nwait 800\nback\nwait 1000");
		}
		scrollUp(app).does("click templates_show_all\nwait 1500");
		assertEquals("TemplatesFragment", app.screenName());
		assertShows(app, "#recentOperationName ЖКУ Москва", "#recentOperationName Мосэнергосбыт", "#recentOperationName Мама",
				"#recentOperationName Папа", "#recentOperationName Дом");
		app.does("click Папа\nwait 1500");
		assertEquals("ServicePaymentFragment", app.screenName());
		assertShows(app, "#title_pay МТС", "#value +7 (916) 111-22-33");
	}

	@Test
	public void searchAServiceByItsNameOpensItsForm() throws Exception {
		Steps app = openSearch(paymentsTab()).does("type search_src_text qqqq\nwait 1500");
		assertShows(app, "#empty_text Ничего не найдено");
		// up to four digits are taken for the start of an INN
		app.does("type search_src_text 1234\nwait 1500");
		assertShows(app, "#empty_text " + app.activity().getString(ru.taltavia.faktura.multibank.R.string.no_payments_by_inn));
		app.does("type search_src_text мтс\nwait 1500");
		assertShows(app, "#title МТС", "#subtitle Мобильная связь");
		app.does("click МТС\nwait 1500");
		assertEquals("ServicePaymentFragment", app.screenName());
		assertShows(app, "#title_pay МТС", "#name Номер телефона", "#btn Оплатить");
	}

	@Test
	public void servicesByAddressBecomeTemplates() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Услуги по адресу\nwait 1000\ntype value Москва\nclick Продолжить\nwait 1000");
		// the street and the house are required
		assertEquals("GetServicesByAddressFragment", app.screenName());
		assertShows(app, "#textinput_error Заполните поле");
		app.does("type value:2 ул. Тверская\ntype value:3 10\nclick Продолжить\nwait 1500");
		assertEquals("AddServicesByAddressFragment", app.screenName());
		assertShows(app, "#name ЖКУ Москва", "#name Мосэнергосбыт");
		app.does("click ЖКУ Москва\nwait 500\nclick btn\nwait 1500");
		assertEquals("Шаблон сохранён", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// back on the payments tab, with the new template
		assertEquals("PaymentsWithTemplatesFragment", app.screenName());
		assertShows(scrollUp(app), "#recentOperationName ЖКУ Москва");
	}

	@Test
	public void subscriptionsAndPhoneAutoPaymentsAreListed() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Подписки\nwait 1500");
		assertEquals("SubscriptionsFragment", app.screenName());
		assertShows(app, "#rowTitle Квартплата", "#rowSubtitle ЖКУ Москва");
		scrollDown(app.does("back\nwait 800")).does("click Автоплатежи\nwait 1500");
		assertEquals("AutoPaymentsFragment", app.screenName());
		assertShows(app, "Мой телефон");
	}

	@Test
	public void payByAQrCodeThatTheCameraRead() throws Exception {
		Steps app = paymentsTab();
		// what ML Kit's init provider does when the system starts the app
		Robolectric.setupContentProvider(MlKitInitProvider.class, "ru.taltavia.faktura.multibank.mlkitinitprovider");
		scrollDown(app).does("click Оплата по QR-коду\nwait 1000\nclick Понятно\nwait 1000");
		assertEquals("QrScannerFragment", app.screenName());
		// a code that is no payment's: the scanner goes on, the QR screen under it tells so
		decoded(app, "hello").does("wait 1500");
		assertEquals("QrScannerFragment", app.screenName());
		decoded(app, "ST00012|Name=ЖКУ Москва|PersonalAcc=40702810000000000001|PayeeINN=7704000001|Sum=150000").does("wait 1500");
		assertEquals("ServiceSelectFragment", app.screenName());
		app.does("click ЖКУ Москва\nwait 1500");
		assertEquals("ServicePaymentFragment", app.screenName());
		assertShows(app, "#title_pay ЖКУ Москва");
	}

	/** A template opens the form of its kind; one whose kind the app has no form for is left out of the lists. */
	@Test
	public void templatesOpenTheFormOfTheirKind() throws Exception {
		org.json.JSONObject json = new org.json.JSONObject().put("id", 7).put("name", "Телефон").put("orderFormType", "BILLING_ITEM1");
		ru.taltavia.faktura.multibank.model.Template phone = ru.taltavia.faktura.multibank.model.Template.parse(json);
		androidx.fragment.app.Fragment form = phone.getFormFragment();
		assertTrue(String.valueOf(form), form instanceof ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment);
		assertEquals(phone, form.getArguments().getParcelable("order"));
		// a billing kind the app does not list is paid by the billing form
		assertTrue(ru.taltavia.faktura.multibank.model.Template.parse(json.put("orderFormType", "BILLING_ITEM42")).getFormFragment()
				instanceof ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment);
		assertEquals(null, ru.taltavia.faktura.multibank.model.Template.parse(json.put("orderFormType", "SERVICE")));
		assertEquals(null, ru.taltavia.faktura.multibank.model.Template.parse(new org.json.JSONObject().put("id", 8).put("name", "Без формы")));
	}
}
