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



import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static ru.taltavia.faktura.multibank.start.Steps.smsCode;
import static ru.taltavia.faktura.multibank.start.Steps.typeSum;
import static ru.taltavia.faktura.multibank.start.Steps.decoded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The service payments jobs as the start runs them: signed in as ivanov, the payments tab, then the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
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
		assertScreen(app, "ServicePaymentFragment");
		// the search by the payee's INN finds the new template and its service; the template opens the form filled in as it was paid
		openSearch(app.does("back\nwait 1000")).does("type search_src_text 7740000076\nwait 1500");
		assertShows(app, "#title Мой МТС", "#subtitle Шаблон", "#title МТС");
		app.does("click Мой МТС\nwait 1500");
		assertScreen(app, "ServicePaymentFragment");
		assertShows(app, "#title_pay МТС", "#value +7 (916) 111-22-33", "#value 300.00");
		typeSum(app, "250").does("click Оплатить\nwait 1500");
		app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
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
		assertScreen(app, "TemplatesFragment");
		assertShows(app, "#recentOperationName ЖКУ Москва", "#recentOperationName Мосэнергосбыт", "#recentOperationName Мама",
				"#recentOperationName Папа", "#recentOperationName Дом");
		app.does("click Папа\nwait 1500");
		assertScreen(app, "ServicePaymentFragment");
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
		assertScreen(app, "ServicePaymentFragment");
		assertShows(app, "#title_pay МТС", "#name Номер телефона", "#btn Оплатить");
	}

	@Test
	public void servicesByAddressBecomeTemplates() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Услуги по адресу\nwait 1000\ntype value Москва\nclick Продолжить\nwait 1000");
		// the street and the house are required
		assertScreen(app, "GetServicesByAddressFragment");
		assertShows(app, "#textinput_error Заполните поле");
		app.does("type value:2 ул. Тверская\ntype value:3 10\nclick Продолжить\nwait 1500");
		assertScreen(app, "AddServicesByAddressFragment");
		assertShows(app, "#name ЖКУ Москва", "#name Мосэнергосбыт");
		app.does("click ЖКУ Москва\nwait 500\nclick btn\nwait 1500");
		assertEquals("Шаблон сохранён", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// back on the payments tab, with the new template
		assertScreen(app, "PaymentsWithTemplatesFragment");
		assertShows(scrollUp(app), "#recentOperationName ЖКУ Москва");
	}

	@Test
	public void subscriptionsAndPhoneAutoPaymentsAreListed() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Подписки\nwait 1500");
		assertScreen(app, "SubscriptionsFragment");
		assertShows(app, "#rowTitle Квартплата", "#rowSubtitle ЖКУ Москва");
		// the services are more than six now (me2me too): the last tile opens them all
		scrollDown(scrollDown(app.does("back\nwait 800")).does("click more_item_icon\nwait 500")).does("click Автоплатежи\nwait 1500");
		assertScreen(app, "AutoPaymentsFragment");
		assertShows(app, "Мой телефон");
		// a sum over the bank's limit: the bank's own reason is shown
		app.does("click Мой телефон\nwait 1000\ntype frag_action_input_second 20000\nclick frag_action_button\nwait 1500");
		assertShows(app, "Сумма автоплатежа от 10 до 15 000 ₽");
	}

	@Test
	public void theSmsOfNewChargesIsSwitchedOffAndKept() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Подписки\nwait 1500");
		assertShows(app, "#receive_notifications Сообщать о новых начислениях по SMS");
		assertEquals(true, ((android.widget.CheckBox) app.activity().findViewById(ru.taltavia.faktura.multibank.R.id.receive_notifications)).isChecked());
		// the bank keeps the switch: the screen opened again reads it back unticked
		app.does("click receive_notifications\nwait 1500\nback\nwait 800\nscroll Подписки\nclick Подписки\nwait 1500");
		assertShows(app, "#receive_notifications Сообщать о новых начислениях по SMS");
		assertEquals(false, ((android.widget.CheckBox) app.activity().findViewById(ru.taltavia.faktura.multibank.R.id.receive_notifications)).isChecked());
	}

	@Test
	public void payByAQrCodeThatTheCameraRead() throws Exception {
		Steps app = paymentsTab();
		scrollDown(app).does("click Оплата по QR-коду\nwait 1000\nclick Понятно\nwait 1000");
		assertScreen(app, "QrScannerFragment");
		// a code that is no payment's: the scanner goes on, the QR screen under it tells so
		decoded(app, "hello").does("wait 1500");
		assertScreen(app, "QrScannerFragment");
		decoded(app, "ST00012|Name=ЖКУ Москва|PersonalAcc=40702810000000000001|PayeeINN=7704000001|Sum=150000").does("wait 1500");
		assertScreen(app, "ServiceSelectFragment");
		app.does("click ЖКУ Москва\nwait 1500");
		assertScreen(app, "ServicePaymentFragment");
		assertShows(app, "#title_pay ЖКУ Москва");
		// the code's account and sum are in the form
		assertShows(app, "#value 40702810000000000001", "#value 1 500.00");
		// an SBP link: the form of the code's shop and sum, and it is paid
		app.does("open https://qr.nspk.ru/AD10004BANKQR0000000000000000001?type=02&sum=15000&cur=RUB\nwait 2500");
		assertShows(app, "Кафе «Пушкин»", "#value 150.00");
		app.does("click Оплатить\nwait 2000");
		assertShows(app, "#confirmedPaymentMessage Оплата по QR-коду СБП: Кафе «Пушкин»: выполнено");
	}

	/** A code of an organisation that is none of the bank's services: the transfer to it, filled with the code's values, and paid. */
	@Test
	public void payByAQrCodeOfAnOrganisation() throws Exception {
		Steps app = paymentsTab();
		scrollDown(app).does("click Оплата по QR-коду\nwait 1000\nclick Понятно\nwait 1000");
		decoded(app, "ST00012|Name=ТСЖ «Берёзка»|PersonalAcc=40703810800000001234|BankName=ПАО СБЕРБАНК|BIC=044525225"
				+ "|CorrespAcc=30101810400000000225|Sum=51000").does("wait 2500");
		assertScreen(app, "TransferOtherFragment");
		assertShows(app, "#title_pay Перевод в организацию", "#value ТСЖ «Берёзка»", "#value 40703810800000001234", "#value 044525225");
		app.does("scroll Сумма\ntype value:2 7705123456\ntype value:4 Взносы за декабрь\nscroll 510.00");
		assertShows(app, "#value 510.00");
		app.does("click btn\nwait 2500");
		assertShows(app, "#confirmedPaymentMessage Перевод по реквизитам ТСЖ «Берёзка», счёт 40703810800000001234: выполнено",
				"#confirmedPaymentAmount 510 ₽");
		assertShows(app.does("back\nwait 1500\ntab navigation_main_page\nwait 2500"), "#productBalance 149 490 ₽");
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

	@Test
	public void payAChargeOfASubscription() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Подписки\nwait 1500\nclick Квартплата\nwait 1500");
		assertScreen(app, "ChargeSubscriptionFragment");
		// the subscription's charges, the earliest first
		assertShows(app, "#sub_title_pay ЖКУ Москва", "#text_category_notice Квартплата", "#amount_notice 4 520,50 ₽", "#amount_notice 4 380 ₽");
		app.does("click amount_notice\nwait 2000");
		assertScreen(app, "ChargePaymentFragment");
		assertShows(app, "#title_pay ГБУ «Жилищник района Тверской»", "#value 25.11.2026", "#btn Оплатить 4520,50 ₽");
		// a wrong code is refused and the charge stays to pay
		app.does("click btn\nwait 1500\ntype code 0000\nclick Подтвердить\nwait 1500");
		assertShows(app, "#message Неверный код подтверждения");
		app.does("click button2\nwait 300\nclick btn\nwait 1500");
		app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500");
		assertScreen(app, "ConfirmedPaymentFragment");
		assertShows(app, "#confirmedPaymentType Оплата начисления", "#confirmedPaymentAmount 4 520,50 ₽",
				"#confirmedPaymentMessage Оплата начисления «Квартплата», ГБУ «Жилищник района Тверской», УИН 03550000000000000111: выполнено");
	}

	/** A long press on a subscription's row offers to change it (its name) or to remove it. */
	@Test
	public void renameAndRemoveASubscription() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Подписки\nwait 1500\nhold Квартплата\nclick Изменить\nwait 800");
		assertScreen(app, "SubscriptionFormFragment");
		// the name is required
		app.does("type frag_action_input\nclick Сохранить\nwait 300");
		assertShows(app, "Заполните поле");
		app.does("type frag_action_input Коммуналка дом\nclick Сохранить\nwait 1500");
		assertScreen(app, "SubscriptionsFragment");
		assertShows(app, "#rowTitle Коммуналка дом", "#rowSubtitle ЖКУ Москва");
		app.does("hold Коммуналка дом\nclick Удалить\nwait 1500");
		assertShows(app, "#empty_text Подписок нет");
	}

	/** A long press on an auto payment's row offers to remove it. */
	@Test
	public void removeAnAutoPayment() throws Exception {
		Steps app = scrollDown(scrollDown(paymentsTab()).does("click more_item_icon\nwait 500")).does("click Автоплатежи\nwait 1500");
		// the list left empty offers a new one at once (the screen's own rule), back leads to the list
		app.does("hold Мой телефон\nclick Удалить\nwait 1500");
		assertScreen(app, "PhoneAutoPaymentFormFragment");
		app.does("back\nwait 800");
		assertScreen(app, "AutoPaymentsFragment");
		assertFalse(app.texts().toString(), app.texts().toString().contains("Мой телефон"));
	}

	@Test
	public void theChatSearchFindsAProviderByItsInn() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click Услуги\nwait 1500");
		assertScreen(app, "PaymentForServicesFragment");
		assertShows(app, "#prop_text По QR-коду", "#prop_text По ИНН");
		app.does("click По ИНН\nwait 500\ntype send_message 0000000\nclick img_chat_send_message\nwait 1500");
		assertShows(app, "Введите ИНН организации", "Не удалось найти услугу. Попробуйте ещё раз");
		app.does("type send_message 7740000076\nclick img_chat_send_message\nwait 2000");
		assertScreen(app, "ServicePaymentFragment");
		assertShows(app, "#title_pay МТС", "#name Номер телефона");
	}

	@Test
	public void aFieldWithTheBanksHintShowsItAsATooltip() throws Exception {
		Steps app = scrollDown(paymentsTab()).does("click ЖКХ\nwait 1500\nclick Ростелеком\nwait 2000");
		assertScreen(app, "ServicePaymentFragment");
		// the account field carries the bank's hint: its button shows it in a tooltip (while the
		// field is in use; a tap on an idle form first takes the user to the empty required field)
		app.does("type value 3401234567\nclick hint_btn\nwait 800");
		assertShows(app, "Номер лицевого счёта указан в квитанции над штрихкодом");
		// the sum is left empty
		app.does("click Оплатить\nwait 800");
		assertShows(app, "#value 3401234567", "#textinput_error Заполните поле");
	}

	/** A subscription's screen lists only its own charges (of all the answer's entries for it), the earliest first. */
	@Test
	public void theChargesOfASubscriptionAreItsOwnByDate() throws Exception {
		org.json.JSONObject answer = new org.json.JSONObject("{\"object\": ["
				+ "{\"subscriptionId\": 7, \"fio\": \"Иванов\", \"subscriptionTypeName\": \"Штрафы\", \"sumAmount\": 800, \"charges\": ["
				+ "{\"uin\": \"B\", \"name\": \"ГИБДД\", \"date\": 2000, \"amount\": 500, \"commission\": 0},"
				+ "{\"uin\": \"A\", \"name\": \"ГИБДД\", \"date\": 1000, \"amount\": 300, \"commission\": 0}]},"
				+ "{\"subscriptionId\": 8, \"fio\": \"Иванов\", \"subscriptionTypeName\": \"Налоги\", \"sumAmount\": 100, \"charges\": ["
				+ "{\"uin\": \"C\", \"name\": \"ФНС\", \"date\": 500, \"amount\": 100, \"commission\": 0}]},"
				+ "{\"subscriptionId\": 7, \"fio\": \"Иванов\", \"subscriptionTypeName\": \"Штрафы\", \"sumAmount\": 50, \"charges\": ["
				+ "{\"uin\": \"D\", \"name\": \"ГИБДД\", \"date\": 1500, \"amount\": 50, \"commission\": 0}]}]}");
		java.util.ArrayList<ru.taltavia.faktura.multibank.model.SubscriptionCharges> charges =
				ru.taltavia.faktura.multibank.model.SubscriptionCharges.parseSubscriptionChargesList(answer);
		ru.taltavia.faktura.multibank.model.Subscription fines = ru.taltavia.faktura.multibank.model.Subscription.parse(
				new org.json.JSONObject().put("subscriptionId", 7).put("name", "Штрафы"));
		java.util.List<String> uins = new java.util.ArrayList<>();
		for (ru.taltavia.faktura.multibank.model.SubscriptionNotes note : new ru.taltavia.faktura.multibank.storage.NotesInteractor().getChargeList(fines, charges)) {
			uins.add(note.getUin());
		}
		assertEquals(java.util.Arrays.asList("A", "D", "B"), uins);
		// the main page shows every subscription's charges, also by date
		assertEquals("C", new ru.taltavia.faktura.multibank.storage.NotesInteractor().createSubscriptionNotes(charges).get(0).getUin());
	}

	/** The chat asks the address step by step; a flat "0" means none, and the next address starts at the city again. */
	@Test
	public void theChatAsksTheAddressStepByStep() {
		ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor chat = new ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor();
		chat.replyToProp(ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor.ADDRESS_CLICK_CITY);
		assertTrue(chat.getEnterTextEnabledLiveData().getValue());
		assertEquals(Integer.valueOf(ru.taltavia.faktura.multibank.R.string.bot_org_address_enter_street), chat.replyToUserMessage("Москва").getMessageInt());
		assertEquals(Integer.valueOf(ru.taltavia.faktura.multibank.R.string.bot_org_address_enter_house), chat.replyToUserMessage("ул. Тверская").getMessageInt());
		assertEquals(Integer.valueOf(ru.taltavia.faktura.multibank.R.string.bot_org_address_enter_flat), chat.replyToUserMessage("10").getMessageInt());
		assertEquals(null, chat.replyToUserMessage("0"));
		assertEquals(new ru.taltavia.faktura.multibank.model.Address("Москва", "ул. Тверская", "10", null), chat.getServicesByAddressParamsLiveData().getValue());
		assertEquals(Integer.valueOf(ru.taltavia.faktura.multibank.R.string.bot_org_address_enter_street), chat.replyToUserMessage("Казань").getMessageInt());
	}

	/** A second address without a flat is searched without the flat of the first one. */
	@Test
	public void theChatsNextAddressKeepsNoFlatOfTheLastOne() {
		ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor chat = new ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor();
		chat.replyToProp(ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor.ADDRESS_CLICK_CITY);
		for (String answer : new String[]{"Москва", "ул. Тверская", "10", "5", "Казань", "ул. Баумана", "3", "0"}) {
			chat.replyToUserMessage(answer);
		}
		assertEquals(new ru.taltavia.faktura.multibank.model.Address("Казань", "ул. Баумана", "3", null), chat.getServicesByAddressParamsLiveData().getValue());
	}

	/** The QR payment's on-boarding page made anew (as on turning the phone): its title and button are there again. */
	@Test
	public void theQrOnBoardingIsShownAgainWhenTheScreenIsMadeAnew() throws Exception {
		Steps app = paymentsTab();
		scrollDown(app).does("click Оплата по QR-коду\nwait 1000");
		assertScreen(app, "OnBoardingFragment");
		app.activity().recreate();
		app.does("wait 1000");
		// the QR screen under it, made anew too, opens the scanner over it again
		assertShows(app, "#fragmentOnBoardingTitle Оплата по QR-коду", "#fragmentOnBoardingButton Понятно");
	}
}
