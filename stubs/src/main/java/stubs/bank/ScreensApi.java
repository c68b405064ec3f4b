// Stand-in bank server's screens API: the json/... paths of the app's screens (payments, cards, documents, credits, settings).
package stubs.bank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The paths that {@link BankApi} hands on. Every answer is computed from the client's state
 * (accounts and cards of bank-data.json, deposits, loans, templates, documents, ... of
 * screens-seed.json, joined into the client at its first request) and from the request;
 * payments move money between the products and write the operation into the client's history.
 */
final class ScreensApi {

	private static final Map<BankState, ScreensApi> APIS = new WeakHashMap<>();

	static synchronized ScreensApi of(BankState state) {
		ScreensApi api = APIS.get(state);
		if (api == null) {
			api = new ScreensApi(state);
			APIS.put(state, api);
		}
		return api;
	}

	/** a request refused with the server's code */
	private static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Handler {
		BankApi.Reply answer(JSONObject client, Map<String, String> p, JSONObject body) throws JSONException;
	}

	/** paths answered without a session */
	private static final Set<String> BEFORE_LOGIN = new HashSet<>(java.util.Arrays.asList("json/getDiscounts", "json/getPOIDescription", "mpi/cardPage"));
	private static final int OBJECT_NOT_FOUND = 7;
	private static final int SERVICE_FORM_CHANGED = 6;
	private static final int REQUEST_ALREADY_SENT = 15;
	private static final int REPEAT_TRANSFER = 17;

	private final BankState state;
	private final JSONObject seed;
	private final Map<String, Handler> handlers = new HashMap<>();
	/** orders of payments by their id (= the operation's pfmOperationId) */
	private final Map<String, JSONObject> orders = new HashMap<>();
	/** FPS transfers that were checked (code 6) and wait for the second send, by their parameters */
	private final Set<String> checkedFps = new HashSet<>();
	private final Set<JSONObject> joined = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	private ScreensApi(BankState state) {
		this.state = state;
		this.seed = load();
		// payments and transfers
		on("json/payOrder", (c, p, b) -> pay(c, p, account(c, p.get("from")), money(p, "sum"), null, "Оплата заказа № " + need(p, "orderId"), "PAY_ORDER"));
		on("json/payCredit", this::payCredit);
		on("json/cashWithdrawalByQrCode", (c, p, b) -> pay(c, p, account(c, p.get("from")), money(p, "amount"), null,
				"Снятие наличных по QR-коду " + need(p, "qrCode"), "CASH_WITHDRAWAL"));
		on("json/cardToCardTransfer", (c, p, b) -> pay(c, p, account(c, p.get("from")), money(p, "sum"), null,
				"Перевод на карту " + first(p, "merchant", "params"), "CARD_TO_CARD"));
		on("json/b2pCardToCardTransfer", this::b2pTransfer);
		on("json/card2CardTransferByPhoneNumber", (c, p, b) -> byPhone(c, p, "from", "amount"));
		on("json/transferByPhoneNumber", (c, p, b) -> byPhone(c, p, null, null));
		on("json/budgetPay", (c, p, b) -> pay(c, p, account(c, first(p, "from", "accountId", "payerAccount")), money(p, "sum", "amount"), null,
				("CUSTOMS".equals(p.get("type")) ? "Таможенный платёж" : "Налоговый платёж") + (first(p, "payeeKbk104", "kbk") != null ? ", КБК " + first(p, "payeeKbk104", "kbk") : ""), "BUDGET"));
		on("json/budgetPayFormChangeEvent", this::budgetForm);
		on("json/loyaltyBonusTransfer", this::bonusTransfer);
		on("json/fpsTransfer", this::fpsTransfer);
		on("json/fpsTransferOrg", this::fpsTransferOrg);
		on("json/me2meRequest", this::me2meRequest);
		on("json/me2meAcceptTransfer", this::me2meAccept);
		on("json/findUserByPhoneNumber", this::userByPhoneNumber);
		on("json/pingFpsTransferStatus", (c, p, b) -> BankApi.Reply.ok(completed(order(c, need(p, "id")))));
		on("json/saveTemplateByOrderId", this::templateByOrder);
		on("json/paymentStates", this::paymentStates);
		on("json/sendPrintedFormByEmail", this::sendPrintedForm);
		on("json/revokeForm", this::revokeForm);
		on("json/revoke", this::revoke);
		// history
		on("json/getPfmTape", this::tape);
		on("json/getPfmStats", this::stats);
		// stories of the client's bank
		on("json/getStories", (c, p, b) -> {
			JSONArray stories = new JSONArray();
			for (JSONObject story : BankState.list(seed.getJSONArray("stories"))) {
				if (!p.containsKey("bankId") || p.get("bankId").equals(story.optString("bankId"))) stories.put(story);
			}
			return list("stories", stories);
		});
		on("json/compensateByBonuses", this::compensate);
		// templates
		on("json/templatesList", (c, p, b) -> list("templates", arr(c, "templates")));
		on("json/renameTemplate", (c, p, b) -> {
			template(c, p).put("name", need(p, "name").trim());
			return BankApi.Reply.ok(null);
		});
		on("json/deleteTemplate", (c, p, b) -> {
			remove(arr(c, "templates"), template(c, p));
			return BankApi.Reply.ok(null);
		});
		on("json/updateTemplate", this::updateTemplate);
		on("json/nextAutoPayments", this::nextAutoPayments);
		on("json/addTemplatesByAbonents", this::templatesByAbonents);
		// cards
		on("json/changeCardState", this::cardState);
		on("json/reissueCard", this::reissue);
		on("json/changeCardPin", (c, p, b) -> {
			JSONObject card = card(c, p.get("cardId"));
			if (!need(p, "pin").matches("\\d{4}")) throw invalid("PIN-код должен состоять из 4 цифр");
			card.put("pinChanged", today());
			return message("PIN-код карты " + card.optString("number") + " изменён");
		});
		on("json/getCardPermissions", (c, p, b) -> list("settings", security(card(c, p.get("cardId")))));
		on("json/controlCardLimit", this::controlLimits);
		on("json/getAndroidPayCardTokens", (c, p, b) -> {
			JSONObject card = card(c, p.get("cardId"));
			JSONObject tokens = c.optJSONObject("cardTokens");
			JSONArray list = tokens == null ? null : tokens.optJSONArray(card.optString("productId"));
			return list("tokens", list == null ? new JSONArray() : list);
		});
		on("json/getAndroidOpc", this::androidOpc);
		on("json/resendingVCardAttributes", (c, p, b) -> resend(c, p, "virtual", "Карта не является виртуальной"));
		on("json/resendingDigitalCardAttributes", (c, p, b) -> resend(c, p, "digitalCard", "Карта не является цифровой"));
		on("json/getCardIssueProducts", (c, p, b) -> BankApi.Reply.ok(seed.getJSONObject("cardIssueProducts")));
		on("json/getCityFilials", (c, p, b) -> {
			JSONArray filials = new JSONArray();
			// the city by its id or by its name (the card form sends the name)
			JSONObject city = find(seed.getJSONObject("cardIssueProducts").getJSONArray("cities"), "name", need(p, "city"));
			String cityId = city == null ? p.get("city") : city.optString("id");
			for (JSONObject f : BankState.list(seed.getJSONArray("filials"))) {
				if (f.optString("city").equals(cityId) && (!"true".equals(p.get("cardDelivery")) || f.optBoolean("cardDelivery"))) {
					filials.put(f);
				}
			}
			return list("filials", filials);
		});
		on("json/issueCard", this::issueCard);
		on("json/vCardIssueForm", this::vCardForm);
		on("json/vCardIssueCommission", (c, p, b) -> BankApi.Reply.ok(vCardCommission(money(p, "amount"))));
		on("json/vCardIssue", this::vCardIssue);
		// loyalty
		on("json/getLoyaltyCategories", (c, p, b) -> loyaltyCategories(loyalty(c, p)));
		on("json/activateLoyaltyCategory", this::activateCategory);
		on("json/getLoyaltyBonusValidator", (c, p, b) -> {
			card(c, p.get("cardId"));
			JSONObject loyalty = loyalty(c, null);
			double bonus = loyalty.optDouble("bonus"), min = loyalty.optDouble("minAmount");
			JSONObject object = new JSONObject().put("valid", bonus >= min).put("minAmount", min).put("maxAmount", bonus);
			return bonus >= min ? BankApi.Reply.ok(object)
					: BankApi.Reply.error(0, "Для перевода нужно не менее " + amountText(min) + " бонусов, на счёте " + amountText(bonus), object);
		});
		on("json/getPersonalLoyaltyCabinetInfo", (c, p, b) -> BankApi.Reply.ok(new JSONObject()
				.put("url", "https://loyalty.avtogradbank.example/cabinet?card=" + card(c, p.get("cardId")).optString("productId"))));
		on("json/getOnlineCashbackLink", (c, p, b) -> BankApi.Reply.ok(new JSONObject()
				.put("linkUrl", "https://cashback.avtogradbank.example/?client=" + c.optString("absClientId") + "&card=" + card(c, p.get("cardId")).optString("productId"))));
		on("json/getLoyaltyInfo", this::loyaltyInfo);
		on("json/getAdmitadCheques", (c, p, b) -> list("cheques", arr(c, "cheques")));
		on("json/getMyInvestingPage", (c, p, b) -> {
			JSONObject investing = c.optJSONObject("investing");
			JSONObject page = new JSONObject().put("isInvestor", investing != null).put("promoEnabled", false);
			return BankApi.Reply.ok(investing == null ? page : page.put("productName", investing.get("productName"))
					.put("balance", investing.get("balance")).put("profit", investing.get("profit")).put("profitPercent", investing.get("profitPercent")));
		});
		on("json/getDiscounts", (c, p, b) -> {
			JSONArray discounts = new JSONArray();
			for (JSONObject d : BankState.list(seed.getJSONArray("discounts"))) {
				discounts.put(pick(d, "id", "name", "iconName", "iconBg"));
			}
			return list("discounts", discounts);
		});
		on("json/getPOIDescription", (c, p, b) -> {
			// the bank's own office or ATM, or a partner's discount place told by its discount
			JSONObject d = find(state.seed.getJSONArray("objects"), "id", need(p, "id"));
			if (d != null && Boolean.parseBoolean(p.get("discount"))) d = find(seed.getJSONArray("discounts"), "id", d.optString("discountId"));
			if (d == null) throw notFound("Объект не найден");
			return BankApi.Reply.ok(pick(d, "description", "phones", "urls"));
		});
		// deposits, loans, products
		on("json/closeDeposit", this::closeDeposit);
		on("json/getLoanSchedule", (c, p, b) -> list("schedule", schedule(loan(c, p.get("loanId")))));
		on("json/loanEarlyRepayment", this::earlyRepayment);
		on("json/getDepositProducts", (c, p, b) -> list("products", seed.getJSONArray("depositProducts")));
		on("json/getAccountProducts", (c, p, b) -> list("products", seed.getJSONArray("accountProducts")));
		on("json/openAccount", this::openAccount);
		on("json/openDeposit", this::openDeposit);
		// a brokerage account is opened as the bank's account product of that name, by the app's link to it
		on("json/openBrokerageAccount", (c, p, b) -> {
			JSONObject broker = find(seed.getJSONArray("accountProducts"), "name", "Брокерский счёт");
			return BankApi.Reply.ok(new JSONObject().put("openBrokerageAccount", broker == null ? null
					: "https://avtogradbank.example/app/openAccount?product=" + broker.opt("id")));
		});
		// credits
		on("json/getCreditProducts", this::creditProducts);
		on("json/creditApplications", (c, p, b) -> list("creditApplications", arr(c, "creditApplications")));
		on("json/creditApplicationOnMain", this::applicationOnMain);
		on("json/getCreditProductsVariants", this::creditVariants);
		on("json/sendCreditUserForm", this::sendCreditForm);
		on("json/receivingCreditOffer", this::creditOffer);
		on("json/creditApplicationAction", this::applicationAction);
		on("json/deliveryCreditApplication", (c, p, b) -> {
			JSONObject app = application(c, p.get("id"));
			String delivery = need(p, "delivery");
			if ("true".equals(delivery) && (p.get("address") == null || p.get("address").isEmpty())) throw invalid("Укажите адрес доставки");
			app.put("delivery", new JSONObject().put("delivery", delivery).put("address", p.get("address")).put("date", p.get("date")));
			return message("true".equals(delivery) ? "Курьер доставит документы по адресу " + p.get("address")
					+ (p.get("date") == null ? "" : " " + p.get("date")) : "Документы можно получить в офисе банка");
		});
		on("json/getCreditUserForm", this::creditUserForm);
		on("json/getExternalCreditUserForm", (c, p, b) -> BankApi.Reply.ok(new JSONObject()
				.put("url", "https://credit.avtogradbank.example/form?client=" + c.optString("absClientId"))));
		// documents
		on("json/getDocs", this::docs);
		on("json/getDocView", this::docView);
		on("json/getFreeDocView", (c, p, b) -> {
			JSONObject doc = doc(c, p.get("id"), "FREE_DOC");
			return BankApi.Reply.ok(pick(doc, "htmlView", "fileNames").put("states", doc.optJSONArray("states") == null ? new JSONArray() : doc.getJSONArray("states")));
		});
		on("json/orderBankDocument", (c, p, b) -> {
			String email = need(p, "email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("Неверный адрес электронной почты");
			JSONObject doc = newDoc(c, "FREE_DOC", "Заказ документа: " + need(p, "document"), "Принят");
			doc.put("htmlView", "<p>Документ «" + p.get("document") + "» будет направлен на " + email + "</p>").put("fileNames", new JSONArray());
			return message("Заявка № " + doc.get("number") + " принята. Документ будет направлен на " + email);
		});
		on("json/getNewFreeDocTypes", this::freeDocTypes);
		on("json/sendFreeDoc", this::sendFreeDoc);
		on("json/signDocument", this::signDocument);
		// subscriptions, notifications, auto payments
		on("json/getSubscriptionNotifications", (c, p, b) -> BankApi.Reply.ok(subscriptions(c)));
		on("json/setSubscriptionNotifications", this::setSubscription);
		on("json/getSubscriptionCharges", (c, p, b) -> BankApi.Reply.ok(charges(c)));
		on("json/subscriptionPayService", this::payCharge);
		on("json/setNotificationBySMS", (c, p, b) -> {
			boolean sms = Boolean.parseBoolean(need(p, "notificationBySMS"));
			sub(c).put("notificationBySMS", sms);
			return BankApi.Reply.ok(new JSONObject().put("notificationBySMS", sms));
		});
		on("json/getNotificationDevices", (c, p, b) -> BankApi.Reply.ok(devices(c)));
		on("json/selectNotificationDevice", (c, p, b) -> {
			JSONObject device = device(c, p);
			for (JSONObject d : BankState.list(arr(c, "devices"))) d.put("active", d == device);
			return BankApi.Reply.ok(devices(c));
		});
		on("json/deleteNotificationDevice", (c, p, b) -> {
			remove(arr(c, "devices"), device(c, p));
			return BankApi.Reply.ok(devices(c));
		});
		on("json/getPhoneAutoPayList", (c, p, b) -> list("autoPayments", arr(c, "phoneAutoPays")));
		on("json/savePhoneAutoPay", this::savePhoneAutoPay);
		on("json/phoneAutoPay", (c, p, b) -> {
			if (!"DELETE".equals(need(p, "action"))) throw invalid("Неизвестное действие");
			JSONObject pay = find(arr(c, "phoneAutoPays"), "id", need(p, "id"));
			if (pay == null) throw notFound("Автоплатёж не найден");
			remove(arr(c, "phoneAutoPays"), pay);
			return BankApi.Reply.ok(null);
		});
		// faster payments and default accounts
		on("json/getFpsSettingsForm", (c, p, b) -> BankApi.Reply.ok(new JSONObject().put("listAcc", rubAccountIds(c))
				.put("accDefault", defaultAccount(c, "fpsDefAcc")).put("phoneNumber", c.getJSONObject("user").optString("phone"))));
		on("json/fpsSetDefAcc", (c, p, b) -> setDefaultAccount(c, p, "fpsDefAcc"));
		on("json/intraSetDefAccForm", (c, p, b) -> BankApi.Reply.ok(new JSONObject().put("accountList", rubAccountIds(c))
				.put("defAccount", defaultAccount(c, "intraDefAcc"))));
		on("json/intraSetDefAcc", (c, p, b) -> setDefaultAccount(c, p, "intraDefAcc"));
		on("json/fpsPayeeBanks", this::payeeBanks);
		on("json/fpsSetDefaultBank", (c, p, b) -> {
			if (!normalize(need(p, "phoneNumber")).equals(normalize(c.getJSONObject("user").optString("phone")))) {
				throw new Refused(BankApi.SERVER_MESSAGE, "Номер телефона не принадлежит клиенту");
			}
			c.put("fpsDefaultBank", true);
			return message("Автоградбанк выбран банком по умолчанию для переводов СБП на номер " + p.get("phoneNumber"));
		});
		// search dictionaries
		for (String name : names(seed.optJSONObject("dictionaries"))) {
			on("json/" + name, (c, p, b) -> search(name, p));
		}
		// services
		on("json/searchServices", (c, p, b) -> services(p, "els", "inn", "orgName"));
		on("json/getServicesByAddress", (c, p, b) -> services(p, "city", "street", "house"));
		on("json/getCategoryServices", (c, p, b) -> services(p, "category"));
		on("json/qrFormParams", this::qrForm);
		on("json/formParams", this::formParams);
		on("json/formParamsElfPayService", this::payService);
		on("json/formParamsOnChangeEvent", (c, p, b) -> BankApi.Reply.ok(null));
		on("json/addCard", this::addCard);
		on("mpi/cardPage", this::cardPage);
		on("json/callBackForm", this::callBackForm);
		on("json/callBack", this::callBack);
		on("json/cashWithdrawalByQrCodeForm", (c, p, b) -> BankApi.Reply.ok(new JSONObject().put("infoBlock", seed.getJSONObject("cashWithdrawal"))));
	}

	private void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	private static JSONObject load() {
		try (InputStream in = ScreensApi.class.getResourceAsStream("/stubs/bank/screens-seed.json")) {
			return new JSONObject(BankServer.readBody(in));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("screens-seed.json is missing or broken", e);
		}
	}

	/**
	 * The answer of a path of the screens, or null for a path the stand-in does not know.
	 */
	BankApi.Reply call(String path, Map<String, String> params, JSONObject body) throws JSONException {
		Handler handler = handlers.get(path);
		if (handler == null) {
			return null;
		}
		BankState.Session session = state.session(params.get("sessionId"));
		if (BEFORE_LOGIN.contains(path) && (session == null || session.registration || session.pushCode != null)) {
			// the partners' discounts are shown before login too (DiscountsFragment, PoiDetailFragment)
			return handler.answer(null, params, body);
		}
		if (session == null || session.registration || session.pushCode != null) {
			return BankApi.Reply.error(BankApi.SESSION_EXPIRED, "Сессия истекла");
		}
		Map<String, String> p = new HashMap<>(params);
		if (body != null) {
			for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = body.get(key);
				if (!(value instanceof JSONObject) && !(value instanceof JSONArray) && !p.containsKey(key)) {
					p.put(key, String.valueOf(value));
				}
			}
		}
		synchronized (state) {
			join(session.client);
			try {
				return handler.answer(session.client, p, body);
			} catch (Refused e) {
				return BankApi.Reply.error(e.code, e.getMessage());
			}
		}
	}

	/** the client's part of screens-seed.json, copied into the client once */
	void join(JSONObject client) throws JSONException {
		if (!joined.add(client)) {
			return;
		}
		BankState.addSeed(client, seed.getJSONObject("clients"));
	}

	// ------------------------------------------------------------------ common shapes

	private static Refused invalid(String message) {
		return new Refused(BankApi.INVALID_PARAMETERS, message);
	}

	private static Refused notFound(String message) {
		return new Refused(OBJECT_NOT_FOUND, message);
	}

	private static Refused refused(String message) {
		return new Refused(BankApi.SERVER_MESSAGE, message);
	}

	private static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null || value.trim().isEmpty()) {
			throw invalid("Неверные параметры запроса: не задан параметр " + key);
		}
		return value;
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String key : keys) {
			String value = p.get(key);
			if (value != null && !value.isEmpty()) return value;
		}
		return null;
	}

	/** a positive sum under one of the names */
	private static double money(Map<String, String> p, String... keys) {
		String value = first(p, keys);
		try {
			double sum = Double.parseDouble(value.replace(',', '.').replace(" ", ""));
			if (sum > 0) return round(sum);
		} catch (NumberFormatException | NullPointerException e) {
			// refused below
		}
		throw invalid("Неверная сумма");
	}

	private static BankApi.Reply list(String key, JSONArray items) throws JSONException {
		return BankApi.Reply.ok(new JSONObject().put(key, items));
	}

	/** an action done: the text the confirmation dialog shows, also as object.message */
	private static BankApi.Reply message(String text) throws JSONException {
		return BankApi.Reply.error(0, text, new JSONObject().put("message", text));
	}

	private static JSONArray arr(JSONObject owner, String key) throws JSONException {
		JSONArray array = owner.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			owner.put(key, array);
		}
		return array;
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject item : BankState.list(array)) {
			if (value != null && value.equals(item.optString(key))) return item;
		}
		return null;
	}

	private static void remove(JSONArray array, JSONObject item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item) {
				array.remove(i);
				return;
			}
		}
	}

	private static List<String> names(JSONObject object) {
		List<String> names = new ArrayList<>();
		for (Iterator<String> keys = object == null ? null : object.keys(); keys != null && keys.hasNext(); ) names.add(keys.next());
		return names;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) if (array.optString(i).equals(value)) return true;
		return false;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject result = new JSONObject();
		for (String key : keys) {
			if (from.has(key)) result.put(key, from.get(key));
		}
		return result;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String amountText(double value) {
		return String.format(Locale.forLanguageTag("ru"), "%,.2f", value);
	}

	private static String normalize(String phone) {
		// a number without the country's code (as the phone fields send it) is a Russian one
		return phone == null ? "" : phone.replaceAll("[^0-9]", "").replaceFirst("^8(\\d{10})$", "7$1").replaceFirst("^(\\d{10})$", "7$1");
	}

	private static String today() {
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
	}

	private static Date date(String text) {
		if (text == null || text.isEmpty()) return null;
		for (String pattern : new String[]{"dd.MM.yyyy", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException e) {
				// next pattern
			}
		}
		try {
			return new Date(Long.parseLong(text));
		} catch (NumberFormatException e) {
			throw invalid("Неверная дата: " + text);
		}
	}

	// ------------------------------------------------------------------ products

	/** the client's account with this product id or id; a card gives its account */
	private static JSONObject account(JSONObject client, String id) {
		if (id == null || id.isEmpty()) throw invalid("Не задан счёт списания");
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if (id.equals(account.optString("productId")) || id.equals(account.optString("id")) || id.equals(account.optString("number"))) {
				return account;
			}
			for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
				for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
					if (id.equals(card.optString("productId")) || id.equals(card.optString("id"))) return account;
				}
			}
		}
		throw notFound("Счёт не найден");
	}

	private static JSONObject card(JSONObject client, String id) {
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
				for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
					if (id != null && (id.equals(card.optString("productId")) || id.equals(card.optString("id")))) return card;
				}
			}
		}
		if (id == null || id.isEmpty()) throw invalid("Не задана карта");
		throw notFound("Карта не найдена");
	}

	private static JSONObject loan(JSONObject client, String id) {
		JSONObject loan = find(client.optJSONArray("loans"), "productId", id);
		if (loan == null) loan = find(client.optJSONArray("loans"), "id", id);
		if (loan == null) throw id == null ? invalid("Не задан кредит") : notFound("Кредит не найден");
		return loan;
	}

	private static JSONArray rubAccountIds(JSONObject client) {
		JSONArray ids = new JSONArray();
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if ("RUB".equals(account.optJSONObject("currency").optString("code"))) ids.put(account.optString("productId"));
		}
		return ids;
	}

	private static String defaultAccount(JSONObject client, String key) {
		String id = client.optString(key, null);
		return id != null ? id : rubAccountIds(client).optString(0, null);
	}

	private BankApi.Reply setDefaultAccount(JSONObject client, Map<String, String> p, String key) throws JSONException {
		JSONObject account = account(client, need(p, "accountId"));
		if (!"RUB".equals(account.getJSONObject("currency").optString("code"))) throw refused("Нужен счёт в рублях");
		client.put(key, account.optString("productId"));
		return BankApi.Reply.ok(null);
	}

	/** a new balance of an account, shown by its cards too */
	private static void setBalance(JSONObject account, double balance) throws JSONException {
		account.put("balance", round(balance));
		for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
			for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
				card.put("balance", account.get("balance"));
			}
		}
	}

	/** writes an operation at the top of the client's history */
	private JSONObject operation(JSONObject client, JSONObject product, double amount, String details, String category) throws JSONException {
		JSONObject cat = find(state.seed.getJSONArray("pfmCategories"), "code", category);
		if (cat == null) cat = find(state.seed.getJSONArray("pfmCategories"), "code", "TRANSFERS");
		Date now = new Date();
		JSONObject operation = new JSONObject()
				.put("pfmOperationId", state.nextId()).put("operDate", new SimpleDateFormat("dd.MM.yyyy").format(now))
				.put("operDateTime", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(now))
				.put("amount", round(amount)).put("currency", product.get("currency"))
				.put("details", details).put("purpose", details).put("productId", product.optString("productId"))
				.put(amount < 0 ? "payerAccount" : "payeeAccountNumber", product.optString("number"))
				.put("pfmCategoryTO", cat)
				.put("pfmIconObject", new JSONObject().put("icon", "ic_pfm_other").put("iconColor", "FFFFFF")
						.put("backgroundColor", cat.optString("color").replace("#", "")));
		if (amount > 0) {
			// money in: the payer the history names (the client, unless the bank gives it back)
			JSONObject user = client.optJSONObject("user");
			operation.put("payerName", details.startsWith("Возврат") || user == null ? "Банк" : user.optString("name"));
		}
		JSONArray old = arr(client, "operations");
		JSONArray updated = new JSONArray().put(operation);
		for (int i = 0; i < old.length(); i++) updated.put(old.get(i));
		client.put("operations", updated);
		return operation;
	}

	/** takes money off an account (refused when it is short) and writes the operation */
	private JSONObject debit(JSONObject client, JSONObject account, double sum, String details, String category) throws JSONException {
		JSONObject permissions = account.optJSONObject("permissions");
		if (permissions != null && !permissions.optBoolean("debitAvailable", true)) throw refused("Списание со счёта недоступно");
		if (account.optDouble("balance", 0) < sum) throw refused("Недостаточно средств на счёте списания");
		setBalance(account, account.optDouble("balance", 0) - sum);
		return operation(client, account, -sum, details, category);
	}

	private JSONObject credit(JSONObject client, JSONObject account, double sum, String details, String category) throws JSONException {
		setBalance(account, account.optDouble("balance", 0) + sum);
		return operation(client, account, sum, details, category);
	}

	/** the client's first rouble account, where the bank pays money in */
	private static JSONObject mainAccount(JSONObject client) {
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if ("RUB".equals(account.optJSONObject("currency").optString("code"))) return account;
		}
		throw refused("Нет рублёвого счёта для зачисления");
	}

	// ------------------------------------------------------------------ payments

	/**
	 * The common path of a payment: a commission quote, a template saved or changed only, or the
	 * payment itself (money off "from", onto "to" when it is the client's, the order kept).
	 */
	private BankApi.Reply pay(JSONObject client, Map<String, String> p, JSONObject from, double sum, JSONObject to,
							  String details, String type) throws JSONException {
		double commission = to == null ? commission(type, sum) : 0;
		JSONObject currency = from.getJSONObject("currency");
		if (p.get("commissionType") != null) {
			return BankApi.Reply.ok(new JSONObject().put("commissionAmount", commission).put("commissionCurrency", currency)
					.put("totalAmount", round(sum + commission)).put("totalCurrency", currency).put("amount", sum).put("currency", currency));
		}
		if ("true".equals(p.get("onlySaveTemplate")) || "true".equals(p.get("onlyChangeTemplateParam"))) {
			JSONObject template = "true".equals(p.get("onlyChangeTemplateParam")) ? template(client, p) : newTemplate(client, need(p, "templateName"));
			fillTemplate(template, p, type, sum, currency);
			return BankApi.Reply.ok(new JSONObject().put("state", "SUCCESSES").put("type", typeName(type))
					.put("message", "Шаблон «" + template.optString("name") + "» сохранён"));
		}
		if (from.optDouble("balance", 0) < sum + commission) throw refused("Недостаточно средств на счёте списания");
		JSONObject operation = debit(client, from, sum + commission, details, p.getOrDefault("pfmCategory", "TRANSFERS"));
		if (to != null) {
			credit(client, to, sum, details, "TRANSFERS");
		}
		String id = operation.getString("pfmOperationId");
		JSONObject order = new JSONObject().put("id", id).put("login", client.optString("login")).put("type", type)
				.put("from", from.optString("productId")).put("to", to == null ? null : to.optString("productId"))
				.put("sum", sum).put("commission", commission).put("currency", currency).put("details", details)
				.put("params", new JSONObject(p)).put("state", "SUCCESSES").put("revocable", to == null);
		orders.put(id, order);
		addState(order, "Создан", "HOLD", "FFA000", details);
		addState(order, "Исполнен", "SUCCESSES", "43A047", null);
		operation.put("state", last(order.getJSONArray("states"))).put("canSendPrintedForm", true).put("orderId", id);
		String templateName = p.get("templateName");
		if (templateName != null && !templateName.isEmpty() && p.get("templateId") == null) {
			fillTemplate(newTemplate(client, templateName), p, type, sum, currency);
		}
		return BankApi.Reply.ok(completed(order));
	}

	private static double commission(String type, double sum) {
		switch (type) {
			case "CARD_TO_CARD":
			case "B2P_CARD_TO_CARD":
				return round(Math.max(30, sum * 0.01));
			case "FPS":
				return sum > 100000 ? round(sum * 0.005) : 0;
			default:
				return 0;
		}
	}

	/** a completed operation as the app reads it ("op_inf") */
	private static JSONObject completed(JSONObject order) throws JSONException {
		boolean revoked = "REVOKED".equals(order.optString("state"));
		return new JSONObject().put("amount", order.get("sum")).put("currency", order.get("currency"))
				.put("commission", order.optDouble("commission", 0)).put("currencyCommission", order.get("currency"))
				.put("type", typeName(order.optString("type"))).put("orderId", order.getLong("id"))
				.put("state", revoked ? "FAILED" : "SUCCESSES")
				.put("message", revoked ? "Операция отозвана" : order.optString("details") + ": выполнено")
				.put("canSaveTemplate", !revoked).put("canSendPrintedForm", !revoked);
	}

	/** the name of an operation's kind that a completed operation carries ("type"), as the client reads it */
	static String typeName(String type) {
		switch (type) {
			case "SERVICE_PAYMENT": return "Оплата услуг";
			case "SUBSCRIPTION_PAYMENT": return "Оплата начисления";
			case "PAY_CREDIT": return "Погашение кредита";
			case "PAY_ORDER": return "Оплата заказа";
			case "CASH_WITHDRAWAL": return "Снятие наличных";
			case "BUDGET": return "Платёж в бюджет";
			case "CARD_TO_CARD":
			case "B2P_CARD_TO_CARD": return "Перевод с карты на карту";
			case "FPS": return "Перевод через СБП";
			case "LOYALTY_BONUS": return "Перевод бонусов";
			case "TRANSFER_OWN_INSIDE_BANK":
			case "TRANSFER_OWN": return "Перевод между своими счетами";
			default: return "Перевод";
		}
	}

	/** an own transfer (made by BankApi's transferRequest) kept as an order, so a template can be saved from it */
	void ownTransfer(JSONObject client, long id, JSONObject from, JSONObject to, double sum, JSONObject body) throws JSONException {
		JSONObject params = new JSONObject(body.toString()).put("orderFormType", "TRANSFER_OWN_INSIDE_BANK");
		String details = "Перевод между своими счетами " + from.optString("name") + " → " + to.optString("name");
		orders.put(String.valueOf(id), new JSONObject().put("id", String.valueOf(id)).put("login", client.optString("login"))
				.put("type", "TRANSFER_OWN_INSIDE_BANK").put("from", from.optString("productId")).put("to", to.optString("productId"))
				.put("sum", sum).put("currency", from.get("currency")).put("details", details).put("params", params)
				.put("state", "SUCCESSES").put("revocable", false));
	}

	private JSONObject order(JSONObject client, String id) {
		JSONObject order = orders.get(id);
		if (order == null || !client.optString("login").equals(order.optString("login"))) throw notFound("Операция не найдена");
		return order;
	}

	private BankApi.Reply payCredit(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject loan = loan(c, need(p, "loanId"));
		double sum = money(p, "sum");
		if (sum > loan.optDouble("outstandingDebt")) throw refused("Сумма больше задолженности по кредиту");
		BankApi.Reply reply = pay(c, p, account(c, p.get("from")), sum, null, "Погашение кредита " + loan.optString("number"), "PAY_CREDIT");
		if (reply.object instanceof JSONObject && ((JSONObject) reply.object).has("orderId")) {
			loan.put("outstandingDebt", round(loan.optDouble("outstandingDebt") - sum));
			orders.get(((JSONObject) reply.object).getString("orderId")).put("revocable", false);
		}
		return reply;
	}

	/**
	 * The generic form of a service (of a category, or the service of a template): the payee's
	 * number, the sum and the account to pay from.
	 */
	private BankApi.Reply formParams(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		if (p.get("sbpRequestId") != null) return me2meAcceptForm(c, p.get("sbpRequestId"));
		if (p.get("templateId") == null && String.valueOf(p.get("orderFormType")).startsWith("BUDGET")) {
			return BankApi.Reply.ok(new JSONObject().put("budgetForm", budgetFormOf("BUDGET_CUSTOM".equals(p.get("orderFormType")) ? "CUSTOMS" : "BUDGET", null)));
		}
		if ("CARD2CARD_PHONE".equals(p.get("orderFormType")) && p.get("templateId") == null && p.get("pfmOperationId") == null) {
			return BankApi.Reply.ok(new JSONObject().put("orderForm", new JSONObject().put("vadsTransferInfo", c.opt("vadsFound"))));
		}
		if ("SUBSCRIPTION_PAYMENT".equals(p.get("orderFormType"))) {
			return BankApi.Reply.ok(new JSONObject().put("subscriptionChargeFormTO", charge(c, need(p, "subscriptionId"), p.get("subscriptionChargeUin"))));
		}
		JSONObject params = p.get("templateId") == null ? new JSONObject() : template(c, p).optJSONObject("params");
		String serviceId = params != null && params.has("serviceId") ? params.optString("serviceId") : p.get("serviceId");
		JSONObject service = find(seed.getJSONArray("services"), "id", serviceId);
		if (service == null) service = find(seed.getJSONArray("services"), "categoryCode", p.get("orderFormType"));
		if (service == null) throw notFound("Услуга не найдена");
		// the form of a service that a scanned payment code found: the code's account and sum (in kopecks) fill it
		JSONObject qr = "true".equals(p.get("fromQR")) ? c.optJSONObject("qr") : null;
		if (qr != null && service.optString("inn").equals(qr.optString("payeeinn"))) params = new JSONObject()
				.put("account", qr.optString("persacc", qr.optString("personalacc"))).putOpt("sum", roubles(qr.optString("sum", null)));
		boolean mobile = "BILLING_ITEM1".equals(service.optString("categoryCode"));
		JSONArray accounts = new JSONArray();
		JSONArray ids = rubAccountIds(c);
		for (int i = 0; i < ids.length(); i++) accounts.put(new JSONObject().put("id", ids.get(i)));
		JSONArray fields = new JSONArray()
				.put(formField(params, mobile ? "phone" : "account", mobile ? "Номер телефона" : "Лицевой счёт", mobile ? "MOBILEBOX" : "TEXTBOX"))
				.put(formField(params, "sum", "Сумма", "CURRENCYBOX").put("sum", true))
				.put(formField(params, "from", "Счёт списания", "ACCOUNT").put("values", accounts));
		return BankApi.Reply.ok(new JSONObject().put("canSaveTemplate", true).putOpt("pfmCategory", service.opt("pfmCategory")).put("billingForm", new JSONObject()
				.put("serviceId", service.optString("id")).put("serviceName", service.optString("name"))
				.put("submitButton", "Оплатить").put("fields", fields)));
	}

	private static JSONObject formField(JSONObject params, String key, String name, String input) throws JSONException {
		return new JSONObject().put("reqKey", key).put("name", name).put("input", input).put("required", true)
				.put("hint", "account".equals(key) ? "Номер лицевого счёта указан в квитанции над штрихкодом" : null)
				.put("defValue", params == null ? null : params.opt(key));
	}

	/**
	 * Pays a service by its form's values; the payment waits for the code sent to the client
	 * (the stand-in tells it in the answer, as the SMS would).
	 */
	private BankApi.Reply payService(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		if (p.getOrDefault("orderFormType", "").startsWith("TRANSFER_") && "null".equals(String.valueOf(p.get("serviceId")))) return byAccount(c, p, b);
		JSONObject service = find(seed.getJSONArray("services"), "id", need(p, "serviceId"));
		if (service == null) throw notFound("Услуга не найдена");
		for (JSONObject field : BankState.list(b == null ? null : b.optJSONArray("fields"))) {
			if (!field.isNull("reqKey") && !field.isNull("value")) p.put(field.getString("reqKey"), field.getString("value"));
		}
		String payee = first(p, "phone", "account");
		if (payee == null || payee.trim().isEmpty()) throw invalid("Не задан номер получателя");
		// the PFM category that the form gave (the service's), as the app sends it back
		p.put("pfmCategory", b != null && !b.isNull("pfmCategory") ? b.getString("pfmCategory") : service.optString("pfmCategory", "TRANSFERS"));
		if (p.get("commissionType") == null && !"true".equals(p.get("onlySaveTemplate")) && !"true".equals(p.get("onlyChangeTemplateParam"))) {
			String code = p.get("verificationCode");
			if (code == null) {
				c.put("smsCode", String.format(Locale.ROOT, "%04d", new java.util.Random().nextInt(10000)));
				return BankApi.Reply.error(1, "Код подтверждения отправлен в SMS: " + c.getString("smsCode"));
			}
			if (!code.equals(c.optString("smsCode"))) throw refused("Неверный код подтверждения");
		}
		BankApi.Reply reply = pay(c, p, account(c, p.get("from")), money(p, "sum"), null,
				"Оплата услуги «" + service.optString("name") + "», " + payee, "SERVICE_PAYMENT");
		if (reply.object instanceof JSONObject && ((JSONObject) reply.object).has("orderId")) c.remove("smsCode");
		return reply;
	}

	/**
	 * A transfer by the payee's requisites: onto the account with this number when it is in the
	 * stand-in bank (no BIC, or the bank's own), else out of the bank.
	 */
	private BankApi.Reply byAccount(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		for (JSONObject field : BankState.list(b == null ? null : b.optJSONArray("fields"))) {
			if (!field.isNull("reqKey") && !field.isNull("value")) p.put(field.getString("reqKey"), field.getString("value"));
		}
		String type = p.get("orderFormType"), number = need(p, "toAccNumber"), bic = p.get("toBic");
		if (!number.matches("\\d{20}")) throw invalid("Номер счёта — 20 цифр");
		JSONObject payee = null, to = null;
		boolean inner = bic == null || bic.isEmpty() || bic.equals(state.seed.getJSONArray("banks").getJSONObject(0).optString("bic"));
		for (JSONObject other : inner ? state.allClients() : new ArrayList<JSONObject>()) {
			for (JSONObject account : BankState.list(other.optJSONArray("accounts"))) {
				if (number.equals(account.optString("number"))) {
					payee = other;
					to = account;
				}
			}
		}
		if (inner && to == null) throw refused("Счёт " + number + " в банке не найден");
		if (payee == c && !"TRANSFER_OWN_OTHER_BANK".equals(type)) throw refused("Для переводов между своими счетами используйте перевод между счетами");
		JSONObject from = account(c, p.get("from"));
		double sum = money(p, "amount", "sum");
		if (to != null && !from.getJSONObject("currency").optString("code").equals(to.getJSONObject("currency").optString("code"))) {
			throw refused("Валюта счёта получателя не совпадает с валютой счёта списания");
		}
		String name = p.getOrDefault("toName", "");
		BankApi.Reply reply = pay(c, p, from, sum, null, "Перевод по реквизитам" + (name.isEmpty() ? "" : " " + name) + ", счёт " + number, type);
		if (payee != null && reply.object instanceof JSONObject && ((JSONObject) reply.object).has("orderId")) {
			join(payee);
			credit(payee, to, sum, "Перевод от " + c.getJSONObject("user").optString("name"), "TRANSFERS");
			orders.get(((JSONObject) reply.object).getString("orderId")).put("revocable", false);
		}
		return reply;
	}

	private BankApi.Reply b2pTransfer(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		double sum = money(p, "sum");
		String toId = need(p, "to");
		JSONObject external = find(c.optJSONArray("b2pCards"), "id", need(p, "from"));
		JSONObject to = null;
		try {
			to = account(c, toId);
		} catch (Refused e) {
			// a card of another bank
		}
		if (external != null) {
			if (to == null) throw refused("Перевод между картами других банков недоступен");
			if (p.get("commissionType") != null) {
				return BankApi.Reply.ok(new JSONObject().put("commissionAmount", 0).put("totalAmount", sum)
						.put("commissionCurrency", to.get("currency")).put("totalCurrency", to.get("currency")));
			}
			JSONObject operation = credit(c, to, sum, "Пополнение с карты " + external.optString("number"), "TRANSFERS");
			JSONObject order = new JSONObject().put("id", operation.getString("pfmOperationId")).put("login", c.optString("login"))
					.put("type", "B2P_CARD_TO_CARD").put("sum", sum).put("currency", to.get("currency"))
					.put("details", operation.optString("details")).put("state", "SUCCESSES").put("revocable", false);
			orders.put(order.getString("id"), order);
			return BankApi.Reply.ok(completed(order));
		}
		JSONObject outside = find(c.optJSONArray("b2pCards"), "id", toId);
		return pay(c, p, account(c, p.get("from")), sum, to, "Перевод с карты на карту" + (to == null ? " " + (outside != null ? outside.optString("number") : toId) : ""), to == null ? "B2P_CARD_TO_CARD" : "TRANSFER_OWN");
	}

	/**
	 * The ways to pay a phone number: inside the bank (a client's number) and by SBP, to a card of
	 * another bank when the number has a card alias there (the seed's vadsAliases); a number of
	 * neither is refused with code 10 (the app then offers SBP alone).
	 */
	private BankApi.Reply userByPhoneNumber(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String phone = normalize(need(p, "phoneNumber"));
		JSONObject payee = clientByPhone(phone);
		JSONObject alias = null;
		for (JSONObject item : BankState.list(seed.optJSONArray("vadsAliases"))) {
			if (phone.equals(normalize(item.optString("phoneNumber")))) alias = item;
		}
		if (payee == null && alias == null) throw new Refused(10, "Получатель с номером " + phone + " не найден");
		JSONObject ways = new JSONObject().put("fpsTransfer", new JSONObject().put("orderFormType", "TRANSFER_OTHER_OTHER_BANK_PHONE"));
		if (payee != null) ways.put("insideBankTransfer", new JSONObject().put("orderFormType", "TRANSFER_OTHER_PHONE_INSIDE_BANK").put("name", masked(payee)));
		if (alias != null) ways.put("vadsTransfer", alias);
		// the payee of the card transfer by phone that follows (its form asks the bank for it)
		c.put("vadsFound", alias);
		return BankApi.Reply.ok(ways);
	}

	/** a client of the stand-in bank with this phone number */
	private JSONObject clientByPhone(String phone) {
		for (JSONObject other : state.allClients()) {
			JSONObject user = other.optJSONObject("user");
			if (user != null && !normalize(phone).isEmpty() && normalize(phone).equals(normalize(user.optString("phone")))) return other;
		}
		return null;
	}

	/**
	 * A transfer to a phone number: to the payee's first rouble account when the payee is a client
	 * of this bank, else out of the bank.
	 */
	private BankApi.Reply byPhone(JSONObject c, Map<String, String> p, String fromKey, String sumKey) throws JSONException {
		JSONObject from = account(c, fromKey != null ? p.get(fromKey) : first(p, "from", "accountId", "payerAccount"));
		double sum = sumKey != null ? money(p, sumKey) : money(p, "sum", "amount");
		String phone = first(p, "phoneNumber", "phone", "payeePhone");
		if (phone == null && fromKey == null && p.get("userName") != null) phone = c.optString("foundPhone", null);
		if (phone == null || normalize(phone).length() != 11) throw invalid("Неверный номер телефона");
		JSONObject payee = clientByPhone(phone);
		if (fromKey == null && payee == null) throw refused("Получатель с номером " + phone + " не найден в банке");
		if (payee == c) throw new Refused(10, "Для переводов между своими счетами используйте перевод между счетами");
		BankApi.Reply reply = pay(c, p, from, sum, null, "Перевод по номеру телефона " + phone, "TRANSFER_BY_PHONE");
		if (payee != null && reply.object instanceof JSONObject && ((JSONObject) reply.object).has("orderId")) {
			join(payee);
			credit(payee, mainAccount(payee), sum, "Перевод от " + c.getJSONObject("user").optString("name"), "TRANSFERS");
			orders.get(((JSONObject) reply.object).getString("orderId")).put("revocable", false);
		}
		return reply;
	}

	private BankApi.Reply fpsTransfer(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject from = account(c, first(p, "from", "accountId", "payerAccount"));
		double sum = money(p, "sum", "amount");
		String phone = first(p, "phoneNumber", "phone", "payeePhone");
		if (phone == null || normalize(phone).length() != 11) throw invalid("Неверный номер телефона");
		JSONObject bank = find(seed.getJSONArray("fpsBanks"), "id", need(p, "payeeBankId"));
		if (bank == null) throw notFound("Банк получателя не найден");
		// the same transfer sent again (with the commission shown to the payer) goes through
		String key = c.optString("login") + "|" + from.optString("productId") + "|" + normalize(phone) + "|" + p.get("payeeBankId") + "|" + sum;
		if (p.get("commissionType") == null && !"true".equals(p.get("onlySaveTemplate")) && checkedFps.add(key)) {
			JSONObject payee = clientByPhone(phone);
			double commission = commission("FPS", sum);
			return BankApi.Reply.error(SERVICE_FORM_CHANGED, "Проверьте данные перевода", new JSONObject()
					.put("pam", payee == null ? "Получатель " + phone : masked(payee))
					.put("commission", new JSONObject().put("commissionAmount", commission).put("commissionCurrency", from.get("currency"))
							.put("totalAmount", round(sum + commission)).put("totalCurrency", from.get("currency"))));
		}
		checkedFps.remove(key);
		BankApi.Reply reply = pay(c, p, from, sum, null, "Перевод СБП в " + bank.optString("name") + " по номеру " + phone, "FPS");
		if (!(reply.object instanceof JSONObject) || !((JSONObject) reply.object).has("orderId")) return reply;
		String id = ((JSONObject) reply.object).getString("orderId");
		JSONObject payee = clientByPhone(phone);
		if (payee != null && payee != c && "100000000001".equals(bank.optString("id"))) {
			join(payee);
			credit(payee, mainAccount(payee), sum, "Перевод СБП от " + c.getJSONObject("user").optString("name"), "TRANSFERS");
		}
		orders.get(id).put("revocable", false);
		return BankApi.Reply.error(REPEAT_TRANSFER, "Перевод обрабатывается", new JSONObject().put("sleepTime", 1000).put("id", id));
	}

	/**
	 * The client pulls its own money from its account in another bank (FPS me2me): it comes onto
	 * the account chosen for such transfers, else the first rouble one.
	 */
	private BankApi.Reply me2meRequest(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject bank = find(seed.getJSONArray("fpsBanks"), "id", p.get("payerBankId"));
		if (bank == null) throw refused("Выберите банк, из которого перевести деньги");
		double sum = money(p, "amount");
		JSONObject to = c.has("me2meDefAcc") ? account(c, c.getString("me2meDefAcc")) : mainAccount(c);
		JSONObject operation = credit(c, to, sum, "Перевод себе из " + bank.optString("name") + " через СБП", "TRANSFERS");
		JSONObject order = new JSONObject().put("id", operation.getString("pfmOperationId")).put("login", c.optString("login"))
				.put("type", "FPS_ME2ME").put("sum", sum).put("currency", to.get("currency"))
				.put("details", operation.optString("details")).put("state", "SUCCESSES").put("revocable", false);
		orders.put(order.getString("id"), order);
		return BankApi.Reply.ok(completed(order));
	}

	/**
	 * An SBP request of another bank to debit the client's own account here (me2me pull from this
	 * bank): its form, opened by the push's request id, and kept as the one the answer decides.
	 */
	private BankApi.Reply me2meAcceptForm(JSONObject c, String requestId) throws JSONException {
		JSONObject request = find(c.optJSONArray("me2mePullRequests"), "id", requestId);
		if (request == null) throw refused("Запрос на перевод не найден или уже исполнен");
		c.put("me2meOpened", requestId);
		JSONObject bank = find(seed.getJSONArray("fpsBanks"), "id", request.optString("payeeBankId"));
		return BankApi.Reply.ok(new JSONObject().put("me2meAcceptForm", new JSONObject().put("amount", request.getDouble("amount"))
				.put("currency", state.seed.getJSONObject("currencies").get("RUB")).put("payeeBank", bank)
				.put("message", request.optString("message", null))
				.put("agreement", new JSONObject().put("text", "Согласен на списание по запросу СБП").put("value", false).put("readOnly", false))));
	}

	/** the answer to the opened request: declined it is dropped; accepted, the commission is shown first (code 6), then the money goes */
	private BankApi.Reply me2meAccept(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONArray requests = c.optJSONArray("me2mePullRequests");
		JSONObject request = find(requests, "id", c.optString("me2meOpened", null));
		if (request == null) throw refused("Запрос на перевод не найден или уже исполнен");
		if (!"true".equals(p.get("accept"))) {
			remove(requests, request);
			return BankApi.Reply.ok(new JSONObject().put("state", "SUCCESSES"));
		}
		if (!"true".equals(p.get("agreement"))) throw refused("Подтвердите согласие на списание");
		JSONObject from = account(c, need(p, "from"));
		double sum = request.getDouble("amount");
		JSONObject bank = find(seed.getJSONArray("fpsBanks"), "id", request.optString("payeeBankId"));
		if (first(p, "commissionAmount") == null) {
			double commission = commission("FPS", sum);
			return BankApi.Reply.error(SERVICE_FORM_CHANGED, "Проверьте данные перевода", new JSONObject()
					.put("commission", new JSONObject().put("commissionAmount", commission).put("commissionCurrency", from.get("currency"))
							.put("totalAmount", round(sum + commission)).put("totalCurrency", from.get("currency"))));
		}
		BankApi.Reply reply = pay(c, p, from, sum, null, "Перевод себе в " + bank.optString("name") + " по запросу СБП", "FPS");
		remove(requests, request);
		return reply;
	}

	private static String masked(JSONObject client) {
		String[] parts = client.optJSONObject("user").optString("name").split(" ");
		return parts.length < 2 ? parts[0] : parts[1] + " " + parts[0].charAt(0) + ".";
	}

	private BankApi.Reply bonusTransfer(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject loyalty = loyalty(c, null);
		double sum = money(p, "sum");
		card(c, need(p, "from"));
		JSONObject to = account(c, need(p, "to"));
		if (sum < loyalty.optDouble("minAmount") || sum > loyalty.optDouble("bonus")) {
			throw refused("Можно перевести от " + amountText(loyalty.optDouble("minAmount")) + " до " + amountText(loyalty.optDouble("bonus")) + " бонусов");
		}
		if (p.get("commissionType") != null) {
			return BankApi.Reply.ok(new JSONObject().put("commissionAmount", 0).put("totalAmount", sum).put("totalCurrency", to.get("currency")));
		}
		loyalty.put("bonus", round(loyalty.optDouble("bonus") - sum));
		card(c, p.get("from")).put("actualBonusBalance", loyalty.get("bonus"));
		JSONObject operation = credit(c, to, sum, "Перевод бонусов на счёт", "TRANSFERS");
		JSONObject order = new JSONObject().put("id", operation.getString("pfmOperationId")).put("login", c.optString("login"))
				.put("type", "LOYALTY_BONUS").put("sum", sum).put("currency", to.get("currency"))
				.put("details", "Перевод бонусов").put("state", "SUCCESSES").put("revocable", false);
		orders.put(order.getString("id"), order);
		return BankApi.Reply.ok(completed(order));
	}

	/** the budget form after a field changed: which fields show depends on the payment type and the KBK */
	private BankApi.Reply budgetForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		need(p, "lastParamName");
		return BankApi.Reply.ok(budgetFormOf(need(p, "type"), first(p, "payeeKbk104", "kbk")));
	}

	/** the bank's word on a KBK of the tax on professional income, which is paid in the tax service's own app */
	static final String PROFESSIONAL_TAX_ERROR = "Налог на профессиональный доход оплачивается в приложении «Мой налог»";

	/**
	 * The payer's and the payment's fields of a budget payment as the form reads them (objects with
	 * reqKey, name, input, values): a tax (KBK 182...) has its purpose prefixed "Налог", customs
	 * add the customs office's code.
	 */
	private static JSONObject budgetFormOf(String type, String kbk) throws JSONException {
		boolean tax = kbk != null && kbk.startsWith("182");
		JSONArray payer = new JSONArray()
				.put(budgetField("payerStatus101", "Статус плательщика (101)", "COMBOBOX", "13")
						.put("values", new JSONArray().put(item("01", "01 — юридическое лицо")).put(item("09", "09 — индивидуальный предприниматель"))
								.put(item("13", "13 — физическое лицо"))))
				.put(budgetField("payerInn", "ИНН плательщика", "TEXTBOX", null).put("digitOnly", true).put("maxLength", 12));
		JSONArray payment = new JSONArray()
				.put(budgetField("reason106", "Основание платежа (106)", "COMBOBOX", "0")
						.put("values", new JSONArray().put(item("0", "0")).put(item("ТП", "ТП — платежи текущего года")).put(item("ЗД", "ЗД — задолженность"))
								.put(item("ТР", "ТР — требование налогового органа"))))
				.put(budgetField("period107", "Налоговый период (107)", "TEXTBOX", "0"))
				.put(budgetField("number108", "Номер документа (108)", "TEXTBOX", "0"))
				.put(budgetField("uin", "УИН", "TEXTBOX", "0"));
		if ("CUSTOMS".equals(type)) payment.put(budgetField("customsCode", "Код таможенного органа", "TEXTBOX", null).put("digitOnly", true));
		return new JSONObject().put("payerFields", payer).put("paymentFields", payment)
				.put("houseAndUtilityVisible", false)
				.put("purposePrefix", tax ? "Налог" : "Платёж").put("professionalTaxError", "18210115000011000110".equals(kbk) ? PROFESSIONAL_TAX_ERROR : JSONObject.NULL);
	}

	private static JSONObject budgetField(String key, String name, String input, String value) throws JSONException {
		return new JSONObject().put("reqKey", key).put("name", name).put("input", input).put("required", true).put("defValue", value);
	}

	private static JSONObject item(String id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("name", name);
	}

	// ------------------------------------------------------------------ templates

	private JSONObject template(JSONObject client, Map<String, String> p) {
		JSONObject template = find(client.optJSONArray("templates"), "id", need(p, "templateId"));
		if (template == null) throw notFound("Шаблон не найден");
		return template;
	}

	private JSONObject newTemplate(JSONObject client, String name) throws JSONException {
		for (JSONObject other : BankState.list(arr(client, "templates"))) {
			if (other.optString("name").equalsIgnoreCase(name.trim())) throw refused("Шаблон с названием «" + name.trim() + "» уже есть");
		}
		JSONObject template = new JSONObject().put("id", state.nextId()).put("name", name.trim())
				.put("settings", new JSONObject().put("editable", true));
		arr(client, "templates").put(template);
		return template;
	}

	private void fillTemplate(JSONObject template, Map<String, String> p, String type, double sum, JSONObject currency) throws JSONException {
		JSONObject params = new JSONObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().matches("sessionId|locale|templateName|templateId|onlySaveTemplate|onlyChangeTemplateParam|verificationCode|commissionType")) {
				params.put(e.getKey(), e.getValue());
			}
		}
		template.put("type", type).put("sum", sum).put("currency", currency).put("params", params);
		// the form the template opens: the one it was paid by, a service's category, else the order's own kind
		JSONObject service = p.get("serviceId") == null ? null : find(seed.getJSONArray("services"), "id", p.get("serviceId"));
		template.put("orderFormType", p.get("orderFormType") != null ? p.get("orderFormType") : service != null ? service.optString("categoryCode") : type);
	}

	private BankApi.Reply templateByOrder(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject order = order(c, need(p, "orderId"));
		JSONObject template = newTemplate(c, need(p, "templateName"));
		Map<String, String> params = new HashMap<>();
		JSONObject sent = order.optJSONObject("params");
		for (String key : names(sent)) params.put(key, sent.optString(key));
		fillTemplate(template, params, order.optString("type"), order.optDouble("sum"), order.optJSONObject("currency"));
		return BankApi.Reply.ok(completed(order).put("message", "Шаблон «" + template.optString("name") + "» сохранён"));
	}

	private BankApi.Reply updateTemplate(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject template = template(c, p);
		if ("true".equals(p.get("changeAutoPay"))) {
			autoPayDates(p, 1);
			template.getJSONObject("settings").put("autoPay", new JSONObject().put("active", "true".equals(p.get("autoPayActive")))
					.put("periodType", p.get("periodType")).put("periodDays", p.get("periodDays"))
					.put("periodBegin", p.get("periodBegin")).put("periodEnd", p.get("periodEnd")));
		}
		if ("true".equals(p.get("changeSmsCode"))) {
			String code = need(p, "smsCode");
			if (!code.matches("[A-Za-z0-9]{1,10}")) throw invalid("Код для SMS — до 10 латинских букв или цифр");
			template.put("smsCode", code);
		}
		return BankApi.Reply.ok(null);
	}

	private BankApi.Reply nextAutoPayments(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		template(c, p);
		if (!"true".equals(p.get("autoPayActive"))) {
			return BankApi.Reply.error(0, "Автоплатёж выключен", new JSONObject().put("message", "Автоплатёж выключен"));
		}
		List<String> dates = autoPayDates(p, 5);
		if (dates.isEmpty()) {
			return BankApi.Reply.error(0, "В заданном периоде нет дат платежей", new JSONObject().put("message", "В заданном периоде нет дат платежей"));
		}
		return BankApi.Reply.ok(new JSONObject().put("dates", new JSONArray(dates)));
	}

	/** the next dates of an auto payment (from tomorrow, within its period) */
	private static List<String> autoPayDates(Map<String, String> p, int count) {
		String type = need(p, "periodType");
		Set<Integer> days = new HashSet<>();
		for (String day : p.getOrDefault("periodDays", "").split(",")) {
			if (!day.trim().isEmpty()) {
				try {
					days.add(Integer.parseInt(day.trim()));
				} catch (NumberFormatException e) {
					throw invalid("Неверные дни автоплатежа");
				}
			}
		}
		if (!type.matches("DAY|WEEK|MONTH") || (!"DAY".equals(type) && days.isEmpty())) throw invalid("Неверная периодичность автоплатежа");
		Date begin = date(p.get("periodBegin"));
		Date end = date(p.get("periodEnd"));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		if (begin != null && begin.after(day.getTime())) day.setTime(begin);
		List<String> dates = new ArrayList<>();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		for (int i = 0; i < 800 && dates.size() < count; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			if (end != null && day.getTime().after(end)) break;
			int weekDay = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			if ("DAY".equals(type) || ("WEEK".equals(type) && days.contains(weekDay))
					|| ("MONTH".equals(type) && days.contains(day.get(Calendar.DAY_OF_MONTH)))) {
				dates.add(format.format(day.getTime()));
			}
		}
		return dates;
	}

	private BankApi.Reply templatesByAbonents(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONArray abonents = b == null ? null : b.optJSONArray("abonents");
		if (abonents == null || abonents.length() == 0) throw invalid("Не выбраны лицевые счета");
		List<String> names = new ArrayList<>();
		for (JSONObject abonent : BankState.list(abonents)) {
			JSONObject service = find(seed.getJSONArray("services"), "id", abonent.optString("serviceId"));
			if (service == null) throw notFound("Услуга не найдена");
			String name = abonent.optString("templateName", service.optString("name"));
			JSONObject template = newTemplate(c, name.isEmpty() ? service.optString("name") : name);
			template.put("type", "SERVICE").put("orderFormType", service.optString("categoryCode")).put("params", new JSONObject().put("serviceId", service.get("id"))
					.put("instanceId", abonent.opt("instanceId")).put("accNumber", abonent.optString("accNumber")));
			names.add(template.optString("name"));
		}
		return message("Созданы шаблоны: " + String.join(", ", names));
	}

	// ------------------------------------------------------------------ revoke

	private static boolean revocable(JSONObject order) {
		return order.optBoolean("revocable") && "SUCCESSES".equals(order.optString("state"));
	}

	private static JSONObject revokeInfo(String type, JSONObject item) throws JSONException {
		boolean can = "OPERATION".equals(type) ? revocable(item) : item.optBoolean("canRevoke");
		JSONObject info = new JSONObject().put("type", type).put("id", item.optString("id")).put("canRevoke", can);
		if ("OPERATION".equals(type) && "REVOKED".equals(item.optString("state"))) {
			JSONObject revoked = last(item.getJSONArray("states"));
			info.put("status", new JSONObject(revoked.toString()).put("comment", "Платёж отозван"))
					.put("reason", revoked.optString("comment")).put("date", revoked.optString("dateS"));
		}
		return info;
	}

	private static JSONArray newestFirst(JSONArray states) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = states.length() - 1; i >= 0; i--) result.put(states.get(i));
		return result;
	}

	private static JSONObject last(JSONArray array) throws JSONException {
		return array.getJSONObject(array.length() - 1);
	}

	/** a payment's states and whether it can still be revoked; an operation with no order of the client's has its own state only */
	private BankApi.Reply paymentStates(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String id = need(p, "pfmOperationId");
		JSONObject order = orders.get(id);
		if (order != null && c.optString("login").equals(order.optString("login"))) {
			return BankApi.Reply.ok(new JSONObject().put("canRevoke", revocable(order)).put("revokeInfo", revokeInfo("OPERATION", order))
					.put("states", newestFirst(arr(order, "states"))));
		}
		JSONObject operation = find(c.optJSONArray("operations"), "pfmOperationId", id);
		if (operation == null) throw notFound("Операция не найдена");
		JSONArray states = new JSONArray();
		if (operation.has("state")) states.put(operation.get("state"));
		return BankApi.Reply.ok(new JSONObject().put("canRevoke", false).put("states", states));
	}

	/** the printed form of a payment (by its order) or of a document, sent to an address: kept as sent mail */
	private BankApi.Reply sendPrintedForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String email = need(p, "email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("Неверный адрес электронной почты");
		String subject;
		if (p.containsKey("orderId")) {
			JSONObject order = order(c, p.get("orderId"));
			if ("REVOKED".equals(order.optString("state"))) throw refused("Чек по отозванному платежу не формируется");
			subject = "Чек: " + order.optString("details");
		} else if (p.containsKey("docId")) {
			JSONObject doc = doc(c, p.get("docId"), need(p, "kind"));
			subject = "Заявление: " + doc.optString("subject", doc.optString("kind"));
		} else {
			String key = null;
			for (String k : p.keySet()) if (k.endsWith("DocId")) key = k;
			if (key == null) throw invalid("Не задан документ");
			JSONObject doc = find(c.optJSONArray("docs"), "id", p.get(key));
			if (doc == null) throw notFound("Документ не найден");
			subject = "Заявление: " + doc.optString("subject", doc.optString("kind"));
		}
		arr(c, "sentMail").put(new JSONObject().put("to", email).put("subject", subject));
		return BankApi.Reply.ok(null);
	}

	/** what a revoke refers to: a payment's order or a document */
	private JSONObject revokable(JSONObject c, Map<String, String> p) {
		String type = need(p, "type");
		String id = need(p, "id");
		switch (type) {
			case "OPERATION": return order(c, id);
			case "LOAN_EARLY_REPAY":
			case "VCARD_ISSUE": return doc(c, id, type);
			default: throw invalid("Неизвестный тип отзыва");
		}
	}

	private BankApi.Reply revokeForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject item = revokable(c, p);
		if (!revokeInfo(p.get("type"), item).getBoolean("canRevoke")) throw refused("Операцию уже нельзя отозвать");
		return BankApi.Reply.ok(new JSONObject().put("topInfoBlock", "Отзыв: " + item.optString("details", item.optString("subject")))
				.put("reasonRequired", "OPERATION".equals(p.get("type"))).put("showReason", true));
	}

	private BankApi.Reply revoke(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject item = revokable(c, p);
		String type = p.get("type");
		if (!revokeInfo(type, item).getBoolean("canRevoke")) throw refused("Операцию уже нельзя отозвать");
		String reason = p.get("reason");
		if ("OPERATION".equals(type)) {
			if (reason == null || reason.trim().isEmpty()) throw invalid("Укажите причину отзыва");
			item.put("state", "REVOKED");
			addState(item, "Отозван", "ERRORS", "E53935", reason);
			JSONObject operation = find(c.optJSONArray("operations"), "pfmOperationId", item.optString("id"));
			if (operation != null) operation.put("state", last(item.getJSONArray("states")));
			credit(c, account(c, item.getString("from")), item.getDouble("sum") + item.optDouble("commission", 0),
					"Возврат: " + item.optString("details"), "TRANSFERS");
		} else {
			item.put("canRevoke", false).put("state", "Отозван");
			addState(item, "Отозван", "REVOKED", "E53935", reason);
			JSONObject refund = item.optJSONObject("refund");
			if (refund != null) {
				JSONObject loan = loan(c, refund.optString("loanId"));
				loan.put("outstandingDebt", round(loan.optDouble("outstandingDebt") + refund.getDouble("amount")));
				credit(c, account(c, refund.getString("accountId")), refund.getDouble("amount"), "Отзыв досрочного погашения", "TRANSFERS");
			}
		}
		return BankApi.Reply.ok(null);
	}

	// ------------------------------------------------------------------ history

	private List<JSONObject> operations(JSONObject c, Map<String, String> p, boolean all) throws JSONException {
		Date from = date(p.get("dateFrom"));
		Date to = date(p.get("dateTo"));
		String product = p.get("productId");
		String category = p.get("pfmCategoryCode");
		String search = p.getOrDefault("search", "").toLowerCase();
		// a search that reads as a sum ("300", "1 500,50") finds the operations of that amount too
		String sum = search.replaceAll("\\s", "").replace(',', '.');
		double amount = sum.matches("\\d+(\\.\\d{1,2})?") ? Double.parseDouble(sum) : -1;
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject op : BankState.list(c.optJSONArray("operations"))) {
			Date day = date(op.optString("operDate"));
			JSONObject cat = op.optJSONObject("pfmCategoryTO");
			if ((from != null && day != null && day.before(from)) || (to != null && day != null && day.after(to))) continue;
			// the product's account number, where the operation is not the product's own
			String number = !all && product != null && !product.isEmpty() && !product.equals(op.optString("productId"))
					? account(c, product).optString("number") : null;
			if (number != null && !number.matches(java.util.regex.Pattern.quote(op.optString("payerAccount", "-")) + "|" + java.util.regex.Pattern.quote(op.optString("payeeAccountNumber", "-")))) continue;
			if (!all && category != null && !category.isEmpty() && (cat == null || !category.equals(cat.optString("code")))) continue;
			if (!search.isEmpty() && !(op.optString("details") + " " + op.optString("payeeName")).toLowerCase().contains(search)
					&& Math.abs(op.optDouble("amount")) != amount) continue;
			// an own transfer is kept once, as the payer's: in the history of the account it went to, the money comes in
			if (number != null && op.optDouble("amount") < 0 && number.equals(op.optString("payeeAccountNumber"))) {
				JSONObject user = c.optJSONObject("user");
				op = new JSONObject(op.toString()).put("amount", -op.optDouble("amount")).put("payerName", user == null ? "" : user.optString("name"));
			}
			result.add(op);
		}
		return result;
	}

	private BankApi.Reply tape(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		List<JSONObject> found = operations(c, p, false);
		int page, count;
		try {
			page = Integer.parseInt(p.getOrDefault("page", "1"));
			count = Integer.parseInt(p.getOrDefault("count", "20"));
		} catch (NumberFormatException e) {
			throw invalid("Неверный номер страницы");
		}
		if (page < 1 || count < 1) throw invalid("Неверный номер страницы");
		JSONArray operations = new JSONArray();
		for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) operations.put(found.get(i));
		JSONObject object = new JSONObject().put("operations", operations);
		if ("true".equals(p.get("needTotals"))) {
			object.put("expenses", totals(found, true)).put("incoming", totals(found, false));
		}
		return BankApi.Reply.ok(object);
	}

	private static JSONArray totals(List<JSONObject> operations, boolean expenses) throws JSONException {
		Map<String, Double> sums = new LinkedHashMap<>();
		Map<String, Object> currencies = new HashMap<>();
		for (JSONObject op : operations) {
			double amount = op.optDouble("amount", 0);
			if (expenses == amount < 0) {
				String code = op.getJSONObject("currency").optString("code");
				sums.put(code, sums.getOrDefault(code, 0d) + Math.abs(amount));
				currencies.put(code, op.get("currency"));
			}
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			result.put(new JSONObject().put("amount", round(e.getValue())).put("currency", currencies.get(e.getKey())));
		}
		return result;
	}

	/** spendings of the period by category, with their share */
	private BankApi.Reply stats(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		List<JSONObject> found = operations(c, p, true);
		Map<String, Double> byCategory = new LinkedHashMap<>();
		Map<String, JSONObject> categories = new HashMap<>();
		double spent = 0, incoming = 0;
		for (JSONObject op : found) {
			double amount = op.optDouble("amount", 0);
			if (amount >= 0) {
				incoming += amount;
				continue;
			}
			JSONObject cat = op.optJSONObject("pfmCategoryTO");
			String code = cat == null ? "OTHER" : cat.optString("code");
			byCategory.put(code, byCategory.getOrDefault(code, 0d) - amount);
			categories.put(code, cat == null ? new JSONObject().put("code", "OTHER").put("name", "Прочее").put("color", "9E9E9E") : cat);
			spent -= amount;
		}
		JSONArray legends = new JSONArray();
		for (Map.Entry<String, Double> e : byCategory.entrySet()) {
			JSONObject cat = categories.get(e.getKey());
			legends.put(new JSONObject().put("categoryCode", e.getKey()).put("name", cat.optString("name")).put("color", cat.optString("color"))
					.put("icon", cat.opt("icon")).put("amount", round(e.getValue())).put("percent", round(e.getValue() * 100 / spent)));
		}
		Object rub = state.seed.getJSONObject("currencies").get("RUB");
		return BankApi.Reply.ok(new JSONObject().put("legends", legends)
				.put("expenses", new JSONObject().put("amount", round(spent)).put("currency", rub))
				.put("incoming", new JSONObject().put("amount", round(incoming)).put("currency", rub)));
	}

	private BankApi.Reply compensate(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String id = need(p, "pfmOperationId");
		JSONObject op = find(c.optJSONArray("operations"), "pfmOperationId", id);
		if (op == null) throw notFound("Операция не найдена");
		if (op.optDouble("amount") >= 0 || op.optBoolean("compensated")) throw refused("Эту операцию нельзя компенсировать бонусами");
		JSONObject loyalty = loyalty(c, null);
		double sum = -op.optDouble("amount");
		if (loyalty.optDouble("bonus") < sum) throw refused("Недостаточно бонусов: нужно " + amountText(sum) + ", на счёте " + amountText(loyalty.optDouble("bonus")));
		loyalty.put("bonus", round(loyalty.optDouble("bonus") - sum));
		op.put("compensated", true).put("bonus", sum);
		credit(c, account(c, op.optString("productId")), sum, "Компенсация бонусами: " + op.optString("details"), "TRANSFERS");
		return message("Операция компенсирована бонусами: " + amountText(sum) + " ₽ зачислено на счёт");
	}

	// ------------------------------------------------------------------ cards

	private BankApi.Reply cardState(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject card = card(c, p.get("cardId"));
		boolean lock = Boolean.parseBoolean(need(p, "lock"));
		String status = card.optString("status", "WORK");
		if ("CLOSE".equals(status)) throw refused("Карта закрыта");
		if (lock == "BLOCKED".equals(status)) throw refused(lock ? "Карта уже заблокирована" : "Карта не заблокирована");
		card.put("status", lock ? "BLOCKED" : "WORK").put("canLock", !lock).put("canUnlock", lock);
		newDoc(c, lock ? "CARD_LOCK" : "CARD_UNLOCK", (lock ? "Блокировка карты " : "Разблокировка карты ") + card.optString("number"), "Исполнен");
		return message(lock ? "Карта " + card.optString("number") + " заблокирована" : "Карта " + card.optString("number") + " разблокирована");
	}

	private BankApi.Reply reissue(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject card = card(c, p.get("cardId"));
		String reason = need(p, "reason");
		if (card.optBoolean("reissueRequested")) throw new Refused(REQUEST_ALREADY_SENT, "Заявка на перевыпуск карты уже отправлена");
		if ("CLOSE".equals(card.optString("status"))) throw refused("Карта закрыта");
		card.put("reissueRequested", true);
		JSONObject doc = newDoc(c, "CARD_REISSUE", "Перевыпуск карты " + card.optString("number") + " (" + reason + ")", "Принят");
		return message("Заявка № " + doc.get("number") + " на перевыпуск карты принята");
	}

	private JSONArray security(JSONObject card) throws JSONException {
		if (!card.has("security")) {
			card.put("security", new JSONArray(seed.getJSONArray("cardSecurity").toString()));
		}
		return card.getJSONArray("security");
	}

	private BankApi.Reply controlLimits(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject card = card(c, need(p, "cardId"));
		if ("BLOCKED".equals(card.optString("status")) || "CLOSE".equals(card.optString("status"))) throw refused("Карта заблокирована");
		JSONArray settings = security(card);
		Set<String> on = new HashSet<>();
		JSONArray permissions = b == null ? null : b.optJSONArray("permissions");
		for (int i = 0; permissions != null && i < permissions.length(); i++) on.add(permissions.optString(i));
		JSONArray limits = b == null ? null : b.optJSONArray("limits");
		// checked before anything changes
		List<Object[]> changes = new ArrayList<>();
		for (JSONObject change : BankState.list(limits)) {
			JSONObject limit = null;
			for (JSONObject setting : BankState.list(settings)) {
				JSONObject category = setting.optJSONObject("limitCategory");
				if (category != null && category.optString("code").equals(change.optString("category"))) {
					limit = find(category.optJSONArray("limits"), "period", change.optString("period"));
				}
			}
			if (limit == null) throw notFound("Лимит не найден");
			double value = change.optDouble("value", -1);
			if (value < 0 || value > limit.optDouble("max")) throw invalid("Лимит должен быть от 0 до " + amountText(limit.optDouble("max")));
			changes.add(new Object[]{limit, value});
		}
		for (JSONObject setting : BankState.list(settings)) {
			JSONObject permission = setting.optJSONObject("permission");
			if (permission != null && permission.optBoolean("enabled") && permissions != null) {
				permission.put("active", on.contains(permission.optString("id")));
			}
		}
		for (Object[] change : changes) ((JSONObject) change[0]).put("value", change[1]);
		return BankApi.Reply.ok(null);
	}

	/** a wallet asks to add the card: a new token of the card for that wallet and device, its OPC for the wallet */
	private BankApi.Reply androidOpc(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject card = card(c, need(p, "cardId"));
		if (!"WORK".equals(card.optString("status", "WORK"))) throw refused("Карта заблокирована");
		String wallet = need(p, "walletAccountId");
		String device = need(p, "deviceId");
		if (c.optJSONObject("cardTokens") == null) c.put("cardTokens", new JSONObject());
		String token = String.format("DNITHE%018d", state.nextId());
		arr(c.getJSONObject("cardTokens"), card.optString("productId")).put(token);
		String opc = java.util.Base64.getEncoder().encodeToString((card.optString("productId") + ":" + wallet + ":" + device + ":" + token)
				.getBytes(StandardCharsets.UTF_8));
		return BankApi.Reply.ok(new JSONObject().put("opc", opc));
	}

	private BankApi.Reply resend(JSONObject c, Map<String, String> p, String kind, String notKind) throws JSONException {
		JSONObject card = card(c, need(p, "cardId"));
		if (!card.optBoolean(kind)) throw refused(notKind);
		if (!"WORK".equals(card.optString("status", "WORK"))) throw refused("Карта заблокирована");
		String phone = c.getJSONObject("user").optString("phone");
		String text = "Реквизиты карты отправлены в SMS на номер " + phone.replaceAll("\\d(?=\\d{4})", "*");
		return BankApi.Reply.error(0, text, "virtual".equals(kind) ? new JSONObject().put("message", text) : null);
	}

	private BankApi.Reply issueCard(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject product = find(seed.getJSONObject("cardIssueProducts").getJSONArray("products"), "id", need(p, "productId"));
		if (product == null) throw notFound("Карточный продукт не найден");
		// the currency, the payment system and its plastic type among the product's own
		if (find(product.optJSONArray("currencies"), "code", need(p, "currency")) == null) throw invalid("Неверное значение параметра currency");
		JSONObject system = find(product.optJSONArray("cardTypes"), "code", need(p, "paymentSystem"));
		if (system == null) throw invalid("Неверное значение параметра paymentSystem");
		if (find(system.optJSONArray("plasticTypes"), "code", need(p, "cardType")) == null) throw invalid("Неверное значение параметра cardType");
		if (product.optBoolean("canEditHolderName") && !need(p, "cardholder").matches("[A-Za-z][A-Za-z .\\-]{1,25}")) throw invalid("Имя на карте латинскими буквами");
		if (product.optBoolean("needCodeword") && need(p, "codeword").trim().isEmpty()) throw invalid("Укажите кодовое слово");
		boolean digital = "true".equals(p.get("digitalCard"));
		JSONObject office = find(seed.getJSONArray("filials"), "id", p.get("department"));
		if (!digital && product.optBoolean("needOffice") && (office == null || !office.optBoolean("cardDelivery"))) throw invalid("Выберите офис получения карты");
		JSONObject doc = newDoc(c, "CARD_ISSUE", "Выпуск карты", "Принят").put("cardName", product.optString("name"));
		JSONObject bank = state.bank(1);
		doc.put("view", new JSONObject().put("bankBic", bank.optString("bic")).put("bankName", bank.optString("name")));
		if (digital) {
			JSONObject account = mainAccount(c);
			JSONObject card = new JSONObject().put("id", state.nextId()).put("accountId", account.opt("id")).put("name", product.optString("name"))
					.put("paySystem", p.get("paymentSystem")).put("status", "WORK").put("digitalCard", true).put("bankId", account.opt("bankId"))
					.put("currency", account.get("currency")).put("balance", account.opt("balance"));
			String tail = String.format("%04d", card.getLong("id") % 10000);
			card.put("productId", account.optString("productId") + "_C" + card.get("id")).put("number", "2200 **** **** " + tail).put("last4Pan", tail);
			cardsOf(account).put(card);
			doc.put("state", "Исполнен");
			addState(doc, "Исполнен", "DONE", "43A047", "Цифровая карта выпущена");
		}
		return message("Заявка № " + doc.get("number") + " на выпуск карты «" + product.optString("name") + "» принята");
	}

	private static JSONArray cardsOf(JSONObject account) throws JSONException {
		JSONArray limits = arr(account, "limits");
		if (limits.length() == 0) limits.put(new JSONObject());
		return arr(limits.getJSONObject(0), "cards");
	}

	private BankApi.Reply vCardForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject v = seed.getJSONObject("vCard");
		JSONArray accounts = new JSONArray();
		JSONArray debiting = new JSONArray();
		for (JSONObject account : BankState.list(c.optJSONArray("accounts"))) {
			if (!"RUB".equals(account.getJSONObject("currency").optString("code"))) continue;
			accounts.put(account);
			if (account.optDouble("balance", 0) > 0) debiting.put(account);
		}
		return BankApi.Reply.ok(new JSONObject().put("accounts", accounts).put("accountsForDebiting", debiting)
				.put("agreement", v.get("agreement")).put("infoBlock", pick(v, "topInfoBlock", "bottomInfoBlock"))
				.put("minSum", v.get("minSum")).put("maxSum", v.get("maxSum")).put("staticEntryAmount", false).put("openAccountEnabled", true));
	}

	private JSONObject vCardCommission(double amount) throws JSONException {
		JSONObject v = seed.getJSONObject("vCard");
		if (amount > v.optDouble("maxSum")) throw invalid("Сумма не больше " + amountText(v.optDouble("maxSum")));
		double commission = round(Math.max(v.optDouble("minCommission"), amount * v.optDouble("commissionPercent") / 100));
		Object rub = state.seed.getJSONObject("currencies").get("RUB");
		return new JSONObject().put("commissionAmount", commission).put("commissionCurrency", rub)
				.put("totalAmount", round(amount + commission)).put("totalCurrency", rub);
	}

	private BankApi.Reply vCardIssue(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		double amount = money(p, "amount");
		JSONObject quote = vCardCommission(amount);
		if (Math.abs(quote.getDouble("commissionAmount") - money(p, "commission")) > 0.009) {
			throw new Refused(16, "Комиссия изменилась: " + amountText(quote.getDouble("commissionAmount")) + " ₽");
		}
		boolean newAccount = "true".equals(p.get("openNewAccount"));
		JSONObject from = account(c, p.getOrDefault("accountFromId", p.get("accountId")));
		JSONObject target;
		if (newAccount) {
			long id = state.nextId();
			target = new JSONObject().put("id", id).put("productId", "AC_" + id).put("name", "Счёт виртуальной карты")
					.put("number", String.format("40817810%012d", id)).put("bankId", from.opt("bankId")).put("currency", from.get("currency"))
					.put("balance", 0.0).put("permissions", new JSONObject().put("canPay", true).put("debitAvailable", true).put("creditAvailable", true));
			c.getJSONArray("accounts").put(target);
		} else {
			target = account(c, need(p, "accountId"));
		}
		debit(c, from, quote.getDouble("commissionAmount"), "Комиссия за выпуск виртуальной карты", "TRANSFERS");
		if (from != target) {
			debit(c, from, amount, "Пополнение виртуальной карты", "TRANSFERS");
			credit(c, target, amount, "Пополнение виртуальной карты", "TRANSFERS");
		}
		long id = state.nextId();
		String tail = String.format("%04d", id % 10000);
		cardsOf(target).put(new JSONObject().put("id", id).put("productId", target.optString("productId") + "_V" + id).put("accountId", target.opt("id"))
				.put("name", "Виртуальная карта").put("number", "4276 **** **** " + tail).put("last4Pan", tail).put("paySystem", "VISA")
				.put("status", "WORK").put("virtual", true).put("bankId", target.opt("bankId")).put("currency", target.get("currency"))
				.put("balance", target.opt("balance")));
		JSONObject doc = newDoc(c, "VCARD_ISSUE", "Выпуск виртуальной карты *" + tail, "Исполнен");
		doc.put("canRevoke", false).put("view", new JSONObject().put("linkToAccount", target.optString("number")).put("amount", amount)
				.put("commissionAmount", quote.get("commissionAmount")).put("totalAmount", quote.get("totalAmount"))
				.put("accountDebitNumber", from.optString("number")));
		return message("Виртуальная карта *" + tail + " выпущена, реквизиты придут в SMS");
	}

	// ------------------------------------------------------------------ loyalty

	private static JSONObject loyalty(JSONObject c, Map<String, String> p) {
		JSONObject loyalty = c.optJSONObject("loyalty");
		if (loyalty == null) throw refused("Карта не участвует в программе лояльности");
		if (p != null) {
			card(c, need(p, "cardId"));
			if (!loyalty.optString("loyaltyId").equals(need(p, "loyaltyId"))) throw notFound("Программа лояльности не найдена");
		}
		return loyalty;
	}

	private static BankApi.Reply loyaltyCategories(JSONObject loyalty) throws JSONException {
		return BankApi.Reply.ok(new JSONObject().put("categories", loyalty.getJSONArray("categories")).put("maxActiveCount", loyalty.get("maxActiveCount")));
	}

	private BankApi.Reply activateCategory(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject loyalty = loyalty(c, p);
		JSONObject category = find(loyalty.getJSONArray("categories"), "id", need(p, "categoryId"));
		if (category == null) throw notFound("Категория не найдена");
		int active = 0;
		for (JSONObject other : BankState.list(loyalty.getJSONArray("categories"))) if (other.optBoolean("active")) active++;
		if (!category.optBoolean("active") && active >= loyalty.optInt("maxActiveCount")) {
			throw refused("Можно выбрать не больше " + loyalty.optInt("maxActiveCount") + " категорий");
		}
		category.put("active", !category.optBoolean("active"));
		return loyaltyCategories(loyalty);
	}

	private BankApi.Reply loyaltyInfo(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject loyalty = loyalty(c, null);
		if (!loyalty.optString("loyaltyId").equals(need(p, "loyaltyId"))) throw notFound("Программа лояльности не найдена");
		StringBuilder html = new StringBuilder("<p>Бонусов на счёте: <b>").append(amountText(loyalty.optDouble("bonus"))).append("</b></p><ul>");
		for (JSONObject category : BankState.list(loyalty.getJSONArray("categories"))) {
			if (category.optBoolean("active")) html.append("<li>").append(category.optString("name")).append(" — ").append(category.opt("percent")).append("%</li>");
		}
		return BankApi.Reply.ok(new JSONObject().put("html", html.append("</ul>").toString()));
	}

	// ------------------------------------------------------------------ deposits and loans

	private BankApi.Reply closeDeposit(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String id = need(p, "depositId");
		JSONObject deposit = find(c.optJSONArray("deposits"), "productId", id);
		if (deposit == null) throw notFound("Вклад не найден");
		if (!deposit.optBoolean("closeEnabled")) throw refused("Вклад нельзя закрыть досрочно");
		JSONObject target = null;
		for (JSONObject account : BankState.list(c.optJSONArray("accounts"))) {
			if (target == null && account.getJSONObject("currency").optString("code").equals(deposit.getJSONObject("currency").optString("code"))) target = account;
		}
		if (target == null) throw refused("Нет счёта в валюте вклада для перечисления средств");
		double balance = deposit.optDouble("balance", 0);
		operation(c, deposit, -balance, "Закрытие вклада " + deposit.optString("number"), "TRANSFERS");
		credit(c, target, balance, "Перечисление средств закрытого вклада " + deposit.optString("number"), "TRANSFERS");
		remove(c.getJSONArray("deposits"), deposit);
		newDoc(c, "DEPOSIT_CLOSE", "Закрытие вклада " + deposit.optString("name"), "Исполнен");
		return message("Вклад закрыт, " + amountText(balance) + " " + deposit.getJSONObject("currency").optString("shortName")
				+ " перечислены на счёт " + target.optString("number"));
	}

	/** the client's loans as the finances page shows them: the debt and the next payment as objects */
	JSONArray loansView(JSONObject client) throws JSONException {
		JSONArray loans = new JSONArray();
		for (JSONObject loan : BankState.list(client.optJSONArray("loans"))) {
			JSONObject view = new JSONObject(loan.toString());
			view.put("outstandingDebt", new JSONObject().put("amount", loan.optDouble("outstandingDebt")));
			JSONArray schedule = schedule(loan);
			if (schedule.length() > 0) view.put("nextPayment", schedule.getJSONObject(0));
			// a payment goes to the loan's own account at its bank
			view.put("recipient", new JSONObject().put("repayPayeeName", state.bank(loan.optLong("bankId", 1)).optString("name"))
					.put("repayAccount", loan.optString("number")).put("repayAccountId", loan.optLong("id"))
					.put("repayAccountCurrency", loan.get("currency")).put("repayBankId", loan.optLong("bankId", 1)));
			loans.put(view);
		}
		return loans;
	}

	/** the annuity schedule of what is left of a loan, month by month */
	private static JSONArray schedule(JSONObject loan) throws JSONException {
		double debt = loan.optDouble("outstandingDebt");
		int months = loan.optInt("months");
		double rate = loan.optDouble("rate") / 1200;
		double payment = months == 0 ? 0 : round(debt * rate / (1 - Math.pow(1 + rate, -months)));
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, loan.optInt("paymentDay", 15));
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		JSONArray schedule = new JSONArray();
		for (int i = 0; i < months && debt > 0; i++) {
			day.add(Calendar.MONTH, 1);
			double interest = round(debt * rate);
			double principal = i == months - 1 ? debt : Math.min(debt, round(payment - interest));
			debt = round(debt - principal);
			schedule.put(new JSONObject().put("date", format.format(day.getTime())).put("amount", round(principal + interest))
					.put("principalAmount", principal).put("interestAmount", interest).put("chargesAmount", 0)
					.put("earlyRepaymentAmount", 0).put("finalBalance", debt).put("actual", false));
		}
		return schedule;
	}

	private BankApi.Reply earlyRepayment(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject loan = loan(c, need(p, "loanId"));
		if (!loan.optBoolean("showEarlyRepayment")) throw refused("Досрочное погашение недоступно");
		boolean full = "true".equals(p.get("full"));
		double debt = loan.optDouble("outstandingDebt");
		double amount = full ? debt : money(p, "amount");
		if (amount > debt) throw refused("Сумма больше остатка долга " + amountText(debt));
		JSONObject account = account(c, loan.optString("repayAccount"));
		debit(c, account, amount, (full ? "Полное" : "Частичное") + " досрочное погашение кредита " + loan.optString("number"), "TRANSFERS");
		loan.put("outstandingDebt", round(debt - amount));
		JSONObject doc = newDoc(c, "LOAN_EARLY_REPAY", "Досрочное погашение кредита на " + amountText(amount), "Исполнен");
		doc.put("canRevoke", true).put("refund", new JSONObject().put("loanId", loan.optString("productId"))
				.put("accountId", account.optString("productId")).put("amount", amount));
		return message("Кредит погашен " + (full ? "полностью" : "частично") + ": " + amountText(amount) + " ₽, остаток долга " + amountText(debt - amount) + " ₽");
	}

	/** a new account of the chosen product, empty, in the client's bank */
	private BankApi.Reply openAccount(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject product = find(seed.getJSONArray("accountProducts"), "id", need(p, "productId"));
		if (product == null) throw notFound("Продукт не найден");
		JSONObject main = mainAccount(c);
		long id = state.nextId();
		JSONObject account = new JSONObject().put("id", id).put("productId", "AC_" + id).put("name", product.optString("name"))
				.put("number", String.format("40817810%012d", id)).put("bankId", main.opt("bankId")).put("currency", main.get("currency"))
				.put("balance", 0.0).put("permissions", new JSONObject().put("canPay", true).put("debitAvailable", true).put("creditAvailable", true));
		c.getJSONArray("accounts").put(account);
		return message("Счёт «" + product.optString("name") + "» № " + account.optString("number") + " открыт");
	}

	/** a new deposit of the chosen product, its first sum taken from the client's account */
	private BankApi.Reply openDeposit(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject product = find(seed.getJSONArray("depositProducts"), "id", need(p, "productId"));
		if (product == null) throw notFound("Продукт не найден");
		double amount = money(p, "amount");
		if (amount < product.optDouble("minAmount")) throw refused("Сумма вклада не меньше " + amountText(product.optDouble("minAmount")) + " ₽");
		JSONObject from = account(c, p.get("from"));
		long id = state.nextId();
		String number = String.format("42305810%012d", id);
		debit(c, from, amount, "Открытие вклада " + product.optString("name") + " № " + number, "TRANSFERS");
		Calendar close = Calendar.getInstance();
		close.add(Calendar.DAY_OF_YEAR, product.getJSONArray("periods").getInt(0));
		arr(c, "deposits").put(new JSONObject().put("id", id).put("productId", "DP_" + id).put("name", product.optString("name")).put("number", number)
				.put("bankId", from.opt("bankId")).put("currency", from.get("currency")).put("balance", amount).put("rate", product.opt("rate"))
				.put("openDate", today()).put("closeDate", new java.text.SimpleDateFormat("dd.MM.yyyy").format(close.getTime())).put("closeEnabled", true));
		return message("Вклад «" + product.optString("name") + "» № " + number + " открыт на " + amountText(amount) + " ₽");
	}

	// ------------------------------------------------------------------ credits

	private List<JSONObject> creditProducts(Map<String, String> p) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		String ppr = p.get("pprId");
		for (JSONObject product : BankState.list(seed.getJSONObject("creditProducts").getJSONArray("products"))) {
			if ((ppr == null || ppr.isEmpty() || "0".equals(ppr) || ppr.equals(product.optString("pprId")))
					&& (p.get("creditType") == null || p.get("creditType").equals(product.optString("creditType")))) {
				result.add(product);
			}
		}
		return result;
	}

	private BankApi.Reply creditProducts(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		return BankApi.Reply.ok(new JSONObject().put("products", new JSONArray(creditProducts(p)))
				.put("agreement", seed.getJSONObject("creditProducts").get("agreement"))
				.put("creditApplications", arr(c, "creditApplications")));
	}

	private JSONObject application(JSONObject c, String id) {
		JSONObject app = find(c.optJSONArray("creditApplications"), "id", id);
		if (app == null) throw id == null ? invalid("Не задана заявка") : notFound("Заявка не найдена");
		return app;
	}

	private static final String[][] CREDIT_STATES = {
			{"NEW", "Новая"}, {"IN_PROGRESS", "На рассмотрении"}, {"APPROVED", "Одобрена"}, {"ISSUED", "Кредит выдан"},
			{"REJECTED", "Отклонена"}, {"CANCELED", "Отменена"}};

	private static void setCreditState(JSONObject app, String code) throws JSONException {
		for (String[] s : CREDIT_STATES) {
			if (s[0].equals(code)) app.put("state", new JSONObject().put("code", code).put("name", s[1]).put("date", today()));
		}
	}

	private BankApi.Reply applicationOnMain(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONArray apps = arr(c, "creditApplications");
		for (int i = apps.length() - 1; i >= 0; i--) {
			JSONObject app = apps.getJSONObject(i);
			if (!app.getJSONObject("state").optString("code").matches("ISSUED|REJECTED|CANCELED")) {
				return BankApi.Reply.ok(pick(app, "pprId", "anyAmount", "anyCurrency", "state"));
			}
		}
		return BankApi.Reply.ok(null);
	}

	private BankApi.Reply creditVariants(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONArray apps = arr(c, "creditApplications");
		JSONObject object = new JSONObject().put("agreement", seed.getJSONObject("creditProducts").get("agreement"));
		if (apps.length() == 0) {
			object.put("creditProducts", new JSONArray(creditProducts(p)));
		} else {
			object.put("comment", "Заявок: " + apps.length());
		}
		return BankApi.Reply.ok(object.put("creditApplications", apps));
	}

	/**
	 * Keeps a sent credit form as an application; the bank approves it at once with the asked
	 * amount (main variant) and a smaller one, the monthly payment computed from the rate.
	 */
	private BankApi.Reply sendCreditForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		// a product with an offer (pprId) or one that the client chose in the list (productId)
		String ppr = p.get("pprId") == null || p.get("pprId").isEmpty() || "null".equals(p.get("pprId")) ? null : p.get("pprId");
		String productId = ppr == null ? need(p, "productId") : null;
		JSONObject product = null;
		for (JSONObject candidate : BankState.list(seed.getJSONObject("creditProducts").getJSONArray("products"))) {
			if (ppr != null ? ppr.equals(candidate.optString("pprId")) : productId.equals(candidate.optString("id"))) product = candidate;
		}
		if (product == null) throw notFound("Кредитный продукт не найден");
		// an offer's amount is the bank's own: the app sends none for it
		double amount = ppr != null && product.has("pprAmount") && (p.get("amount") == null || "null".equals(p.get("amount"))) ? product.getDouble("pprAmount") : money(p, "amount");
		if (amount < product.optDouble("minAmount") || amount > product.optDouble("maxAmount")) {
			throw refused("Сумма кредита от " + amountText(product.optDouble("minAmount")) + " до " + amountText(product.optDouble("maxAmount")));
		}
		JSONObject period = b == null ? null : b.optJSONObject("period");
		if (period == null) period = product.getJSONArray("periods").getJSONObject(0);
		int months = period.optInt("value") * ("YEAR".equals(period.optString("type")) ? 12 : 1);
		if (months <= 0) throw invalid("Неверный срок кредита");
		for (JSONObject app : BankState.list(arr(c, "creditApplications"))) {
			if (product.optString("id").equals(app.optString("productId")) && app.getJSONObject("state").optString("code").matches("NEW|IN_PROGRESS|APPROVED")) {
				throw new Refused(REQUEST_ALREADY_SENT, "Заявка на этот продукт уже отправлена");
			}
		}
		long id = state.nextId();
		JSONObject app = new JSONObject().put("id", id).put("date", today()).put("pprId", product.opt("pprId")).put("productId", product.optString("id"))
				.put("anyAmount", amount).put("anyCurrency", product.get("currency")).put("amount", amount)
				.put("applicationDecisionComment", "Предварительно одобрено").put("actions", new JSONArray().put("CANCEL"));
		JSONArray variants = new JSONArray();
		for (double share : new double[]{1, 0.7}) {
			double sum = round(amount * share);
			double rate = product.optDouble("rate") / 1200;
			variants.put(new JSONObject().put("variantId", id * 10 + variants.length()).put("productName", product.optString("name"))
					.put("mainDecision", variants.length() == 0).put("initialCreditAmount", sum).put("periodMonths", months)
					.put("monthlyPayment", round(sum * rate / (1 - Math.pow(1 + rate, -months))))
					.put("placeOfReceipt", "Счёт в банке").put("actions", new JSONArray().put("GET_CREDIT"))
					.put("decisionInfo", new JSONObject().put("amount", sum).put("currency", product.get("currency")).put("period", period.optString("name"))
							.put("interestRates", new JSONArray().put(new JSONObject().put("name", "Ставка").put("value", product.opt("rate") + "%")))));
		}
		// insured (the client agreed to the product's insurance): 1 % of the sum a year, paid at the start of each year
		if (product.optBoolean("offerInsurance") && b != null && b.optBoolean("insurance")) {
			for (JSONObject variant : BankState.list(variants)) {
				double sum = variant.getDouble("initialCreditAmount");
				JSONArray schedule = new JSONArray();
				Calendar day = Calendar.getInstance();
				for (int left = months; left > 0; left -= 12) {
					schedule.put(new JSONObject().put("date", new SimpleDateFormat("dd.MM.yyyy").format(day.getTime())).put("amount", round(sum * 0.01 * Math.min(12, left) / 12)));
					day.add(Calendar.YEAR, 1);
				}
				variant.put("insuranceInfo", new JSONObject().put("name", product.optString("insuranceText")).put("amount", round(sum * 0.01 * months / 12))
						.put("period", variant.getJSONObject("decisionInfo").optString("period")).put("schedulePayments", schedule));
			}
		}
		app.put("creditVariant", variants);
		// the form's values as the client sent them
		if (b != null) app.put("form", new JSONObject(b.toString()));
		setCreditState(app, "APPROVED");
		arr(c, "creditApplications").put(app);
		return message("Заявка № " + id + " отправлена");
	}

	private JSONObject variant(JSONObject app, String variantId) {
		JSONObject variant = find(app.optJSONArray("creditVariant"), "variantId", variantId);
		if (variant == null) throw notFound("Вариант кредита не найден");
		return variant;
	}

	private BankApi.Reply creditOffer(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject app = application(c, need(p, "id"));
		JSONObject chosen = variant(app, need(p, "variantId"));
		if (!"APPROVED".equals(app.getJSONObject("state").optString("code"))) throw refused("Заявка не одобрена");
		for (JSONObject variant : BankState.list(app.getJSONArray("creditVariant"))) variant.put("mainDecision", variant == chosen);
		JSONObject product = find(seed.getJSONObject("creditProducts").getJSONArray("products"), "pprId", app.optString("pprId"));
		return BankApi.Reply.ok(new JSONObject().put("amount", chosen.get("initialCreditAmount"))
				.put("period", new JSONObject().put("value", chosen.optInt("periodMonths")).put("type", "MONTH").put("name", chosen.getJSONObject("decisionInfo").optString("period")))
				.put("agreement", seed.getJSONObject("creditProducts").get("agreement"))
				.put("insuranceText", product == null ? null : product.opt("insuranceText"))
				.put("description", "Ежемесячный платёж " + amountText(chosen.optDouble("monthlyPayment")) + " ₽"));
	}

	/** signing takes the main variant: the loan is opened and its amount paid into the client's account */
	private BankApi.Reply applicationAction(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject app = application(c, need(p, "id"));
		String action = need(p, "action");
		String code = app.getJSONObject("state").optString("code");
		if ("CANCEL".equals(action)) {
			if (code.matches("ISSUED|REJECTED|CANCELED")) throw refused("Заявку уже нельзя отменить");
			setCreditState(app, "CANCELED");
			return message("Заявка № " + app.get("id") + " отменена");
		}
		if (!"SIGN".equals(action)) throw invalid("Неизвестное действие");
		if (!"APPROVED".equals(code)) throw refused("Заявка не одобрена");
		JSONObject main = null;
		for (JSONObject variant : BankState.list(app.getJSONArray("creditVariant"))) if (variant.optBoolean("mainDecision")) main = variant;
		JSONObject account = mainAccount(c);
		double amount = main.getDouble("initialCreditAmount");
		long id = state.nextId();
		arr(c, "loans").put(new JSONObject().put("id", id).put("productId", "LN_" + id).put("name", main.optString("productName"))
				.put("number", String.format("45505810%012d", id)).put("bankId", account.opt("bankId")).put("currency", account.get("currency"))
				.put("outstandingDebt", amount).put("rate", Double.parseDouble(main.getJSONObject("decisionInfo").getJSONArray("interestRates").getJSONObject(0).optString("value").replace("%", "")))
				.put("months", main.optInt("periodMonths")).put("paymentDay", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
				.put("repayAccount", account.optString("productId")).put("canPay", true).put("hasSchedule", true).put("showEarlyRepayment", true));
		credit(c, account, amount, "Выдача кредита по заявке № " + app.get("id"), "TRANSFERS");
		setCreditState(app, "ISSUED");
		app.put("actions", new JSONArray());
		return message("Кредит выдан: " + amountText(amount) + " ₽ зачислены на счёт " + account.optString("number"));
	}

	private BankApi.Reply creditUserForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		if (p.get("pprId") != null && creditProducts(p).isEmpty()) throw notFound("Кредитный продукт не найден");
		JSONObject user = c.getJSONObject("user");
		JSONObject personal = new JSONObject().put("fio", field("fio", "ФИО", user.optString("name")))
				.put("mobilePhone", field("mobilePhone", "Мобильный телефон", user.optString("phone")))
				.put("email", field("email", "Email", user.optString("email")))
				.put("gender", field("gender", "Пол", "M").put("values", new JSONArray()
						.put(new JSONObject().put("id", "M").put("name", "Мужской")).put(new JSONObject().put("id", "F").put("name", "Женский"))))
				.put("birthDate", field("birthDate", "Дата рождения", null)).put("citizenship", field("citizenship", "Гражданство", "Россия"));
		// the bank asks for the work's length and the income (no look-up of employers here)
		JSONObject work = new JSONObject().put("experience", field("experience", "Стаж", null))
				.put("salary", field("salary", "Доход", null));
		return BankApi.Reply.ok(new JSONObject().put("personalInfo", personal).put("workInfo", work)
				.put("addressInfo", new JSONObject().put("residenceEqualsRegAddr", field("residenceEqualsRegAddr", "Адрес проживания совпадает", "true")))
				.put("otherInfo", new JSONObject().put("incomes", new JSONArray()).put("expenses", new JSONArray())));
	}

	private static JSONObject field(String id, String name, String value) throws JSONException {
		// a field's "id" is the chosen value's id in the app: a form's field sends none
		return new JSONObject().put("name", name).put("value", value);
	}

	// ------------------------------------------------------------------ documents

	private JSONObject newDoc(JSONObject c, String kind, String subject, String stateName) throws JSONException {
		long id = state.nextId();
		JSONObject doc = new JSONObject().put("id", id).put("kind", kind).put("date", today()).put("number", String.valueOf(id))
				.put("subject", subject).put("state", stateName).put("fromBank", false);
		addState(doc, "Принят", "ACCEPTED", "1E88E5", null);
		if (!"Принят".equals(stateName)) addState(doc, stateName, "DONE", "43A047", null);
		JSONArray docs = arr(c, "docs");
		JSONArray updated = new JSONArray().put(doc);
		for (int i = 0; i < docs.length(); i++) updated.put(docs.get(i));
		c.put("docs", updated);
		return doc;
	}

	private static void addState(JSONObject doc, String name, String code, String color, String comment) throws JSONException {
		arr(doc, "states").put(new JSONObject().put("name", name).put("dateS", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()))
				.put("code", code).put("color", color).put("comment", comment));
	}

	private static JSONObject doc(JSONObject c, String id, String kind) {
		JSONObject doc = find(c.optJSONArray("docs"), "id", id);
		if (doc == null || !kind.equals(doc.optString("kind"))) throw id == null ? invalid("Не задан документ") : notFound("Документ не найден");
		return doc;
	}

	private BankApi.Reply docs(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		int page, count;
		try {
			page = Integer.parseInt(need(p, "page"));
			count = Integer.parseInt(p.getOrDefault("count", "20"));
		} catch (NumberFormatException e) {
			throw invalid("Неверный номер страницы");
		}
		if (page < 1 || count < 1) throw invalid("Неверный номер страницы");
		String kind = p.get("kind");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject doc : BankState.list(c.optJSONArray("docs"))) {
			if (kind == null || kind.isEmpty() || kind.equals(doc.optString("kind"))) found.add(doc);
		}
		JSONArray docs = new JSONArray();
		for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
			JSONObject doc = pick(found.get(i), "id", "kind", "date", "number", "subject", "state", "fromBank", "content", "canAnswered", "actions", "cardName");
			JSONArray states = found.get(i).optJSONArray("states");
			if (states != null && states.length() > 0) doc.put("state", states.get(states.length() - 1));
			docs.put(doc);
		}
		return list("docs", docs);
	}

	/** the kinds of free documents of the client's bank, by group; a type (CARDS_AND_ACCOUNTS, CREDIT, DEPOSIT) keeps its groups */
	private BankApi.Reply freeDocTypes(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONArray groups = new JSONArray();
		for (JSONObject group : BankState.list(seed.getJSONArray("freeDocTypes"))) {
			if (p.get("type") == null || p.get("type").equals(group.optString("type"))) groups.put(pick(group, "name", "types"));
		}
		JSONObject bank = state.seed.getJSONArray("banks").getJSONObject(0);
		return list("filials", new JSONArray().put(new JSONObject().put("id", bank.getLong("id"))
				.put("absId", String.valueOf(bank.getLong("id"))).put("name", bank.optString("name")).put("groups", groups)));
	}

	private JSONObject freeDocType(String id) throws JSONException {
		for (JSONObject group : BankState.list(seed.getJSONArray("freeDocTypes"))) {
			JSONObject type = find(group.getJSONArray("types"), "id", id);
			if (type != null) return type;
		}
		throw notFound("Вид документа не найден");
	}

	/**
	 * A free document to the bank: the answer to a bank's document (offerId) or a new one of a kind
	 * with its text, or a photo (file) with a comment; kept in the client's documents.
	 */
	private BankApi.Reply sendFreeDoc(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String offerId = first(p, "offerId", "onlineOfferId");
		JSONObject offer = offerId == null || "null".equals(offerId) ? null : doc(c, offerId, "FREE_DOC");
		JSONObject type = offer != null ? find(offer.optJSONArray("actions"), "id", need(p, "docTypeId")) : freeDocType(need(p, "docTypeId"));
		if (type == null) throw notFound("Действие не найдено");
		String typeName = type.optString("name");
		String comment = p.get("comment");
		String file = p.get("file");
		if ("true".equals(p.get("photoDoc"))) {
			if (file == null || file.isEmpty()) throw invalid("Добавьте фотографию документа");
			// the photo for the bank names the file uploaded before (json/uploadFile); others send it whole
			if (find(c.optJSONArray("files"), "fileName", file) == null) try {
				java.util.Base64.getDecoder().decode(file);
			} catch (IllegalArgumentException e) {
				throw invalid("Файл повреждён");
			}
		} else if (offer == null && (comment == null || comment.trim().isEmpty())) {
			throw invalid("Введите текст обращения");
		}
		JSONObject doc = newDoc(c, "FREE_DOC", offer == null ? typeName : typeName + ": " + offer.optString("subject"), "Принят");
		doc.put("htmlView", "<p>" + (comment == null ? typeName : comment.replace("<", "&lt;")) + "</p>")
				.put("fileNames", file == null ? new JSONArray() : new JSONArray().put("photo.jpg"));
		if (offer != null) offer.put("canAnswered", false).put("answered", true);
		return message("Документ № " + doc.get("number") + " «" + typeName + "» отправлен в банк");
	}

	/** signs a document to sign (MobwsApi lists them): each required option must be accepted */
	private BankApi.Reply signDocument(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject doc = find(arr(c, "docsToSign"), "docId", need(p, "docId"));
		if (doc == null) throw notFound("Документ не найден");
		if (!doc.optString("dateSign").isEmpty()) throw refused("Документ уже подписан");
		Date before = date(doc.optString("signBefore"));
		if (before != null && before.before(date(today()))) throw refused("Срок подписания документа истёк");
		JSONArray given = b == null ? null : b.optJSONArray("options");
		for (JSONObject option : BankState.list(doc.optJSONArray("options"))) {
			JSONObject answer = find(given, "priority", option.optString("priority"));
			boolean accepted = answer == null ? option.optBoolean("def") : answer.optBoolean("value");
			if (option.optBoolean("required") && !accepted) throw invalid("Подтвердите: " + option.optString("name"));
			option.put("selected", accepted);
		}
		doc.put("dateSign", today());
		return BankApi.Reply.ok(null);
	}

	private BankApi.Reply docView(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String kind = need(p, "kind");
		if (!kind.matches("CARD_ISSUE|VCARD_ISSUE|LOAN_EARLY_REPAY")) throw invalid("Неверный вид документа");
		JSONObject doc = doc(c, need(p, "id"), kind);
		JSONObject view = doc.has("view") ? new JSONObject(doc.getJSONObject("view").toString()) : new JSONObject();
		view.put("states", doc.optJSONArray("states"));
		if (!"CARD_ISSUE".equals(kind)) {
			view.put("canRevoke", doc.optBoolean("canRevoke")).put("revokeInfo", revokeInfo(kind, doc));
		}
		return BankApi.Reply.ok(view);
	}

	// ------------------------------------------------------------------ settings

	private static JSONObject sub(JSONObject c) throws JSONException {
		JSONObject sub = c.optJSONObject("subscriptions");
		if (sub == null) {
			sub = new JSONObject().put("notificationBySMS", false).put("services", new JSONArray());
			c.put("subscriptions", sub);
		}
		return sub;
	}

	private static JSONObject subscriptions(JSONObject c) throws JSONException {
		JSONObject sub = sub(c);
		return new JSONObject().put("services", sub.getJSONArray("services")).put("hasSubscriptions", sub.getJSONArray("services").length() > 0)
				.put("notificationBySMS", sub.optBoolean("notificationBySMS"))
				.put("lastUpdateTimeMsk", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
	}

	/** The unpaid charges of the client's subscriptions (each subscription keeps its own), grouped by subscription. */
	private JSONArray charges(JSONObject c) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject s : BankState.list(sub(c).getJSONArray("services"))) {
			JSONArray charges = s.optJSONArray("charges");
			if (charges == null || charges.length() == 0) continue;
			double sum = 0;
			for (JSONObject charge : BankState.list(charges)) sum += charge.optDouble("amount");
			JSONObject service = find(seed.getJSONArray("services"), "name", s.optString("serviceName"));
			result.put(new JSONObject().put("subscriptionId", s.getLong("subscriptionId")).put("subscriptionServiceCode", service == null ? 0 : service.optLong("id"))
					.put("subscriptionTypeName", s.optString("name")).put("fio", c.getJSONObject("user").optString("name"))
					.put("sumAmount", round(sum)).put("charges", charges));
		}
		return result;
	}

	private static JSONObject charge(JSONObject c, String subscriptionId, String uin) throws JSONException {
		JSONObject s = find(sub(c).getJSONArray("services"), "subscriptionId", subscriptionId);
		JSONObject charge = s == null ? null : find(s.optJSONArray("charges"), "uin", uin);
		if (charge == null) throw notFound("Начисление не найдено или уже оплачено");
		return charge;
	}

	/**
	 * Pays a subscription's charge from the chosen account once the client gives the code sent to
	 * him (the stand-in tells it in the answer, as the SMS would); the charge is then paid off.
	 */
	private BankApi.Reply payCharge(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		for (String key : names(b)) if (!b.isNull(key)) p.put(key, String.valueOf(b.get(key)));
		JSONObject s = find(sub(c).getJSONArray("services"), "subscriptionId", need(p, "subscriptionId"));
		JSONObject charge = charge(c, p.get("subscriptionId"), need(p, "subscriptionChargeUin"));
		JSONObject from = account(c, p.get("from"));
		String code = p.get("verificationCode");
		if (code == null) {
			c.put("smsCode", String.format(Locale.ROOT, "%04d", new java.util.Random().nextInt(10000)));
			return BankApi.Reply.error(1, "Код подтверждения отправлен в SMS: " + c.getString("smsCode"));
		}
		if (!code.equals(c.optString("smsCode"))) throw refused("Неверный код подтверждения");
		BankApi.Reply reply = pay(c, p, from, charge.getDouble("amount"), null,
				"Оплата начисления «" + s.optString("name") + "», " + charge.optString("name") + ", УИН " + charge.optString("uin"), "SUBSCRIPTION_PAYMENT");
		if (reply.object instanceof JSONObject && ((JSONObject) reply.object).has("orderId")) {
			remove(s.getJSONArray("charges"), charge);
			c.remove("smsCode");
		}
		return reply;
	}

	private BankApi.Reply setSubscription(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONArray services = sub(c).getJSONArray("services");
		String action = need(p, "action");
		if ("DELETE".equalsIgnoreCase(action)) {
			JSONObject found = find(services, "subscriptionId", need(p, "subscriptionId"));
			if (found == null) throw notFound("Подписка не найдена");
			remove(services, found);
		} else if ("save".equalsIgnoreCase(action)) {
			String tag = need(p, "tag");
			JSONObject found = p.get("subscriptionId") == null ? null : find(services, "subscriptionId", p.get("subscriptionId"));
			if (p.get("subscriptionId") != null && found == null) throw notFound("Подписка не найдена");
			// a changed subscription keeps its document number when none is given
			String value = found != null && p.get("value") == null ? found.optString("value") : need(p, "value");
			JSONObject service = find(seed.getJSONArray("services"), "els", value);
			if (found == null) {
				found = new JSONObject().put("subscriptionId", state.nextId());
				services.put(found);
			}
			found.put("name", p.getOrDefault("name", tag)).put("tag", tag).put("value", value)
					.put("serviceName", service == null ? tag : service.optString("name"));
		} else {
			throw invalid("Неизвестное действие");
		}
		return BankApi.Reply.ok(subscriptions(c));
	}

	private static JSONObject device(JSONObject c, Map<String, String> p) {
		JSONObject device = find(c.optJSONArray("devices"), "mdseRef", need(p, "mdseRef"));
		if (device == null) throw notFound("Устройство не найдено");
		return device;
	}

	private static JSONObject devices(JSONObject c) throws JSONException {
		return new JSONObject().put("devices", arr(c, "devices")).put("otpPhonesName", "SMS на номер " + c.getJSONObject("user").optString("phone"));
	}

	private BankApi.Reply savePhoneAutoPay(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String phone = need(p, "phoneNumber");
		if (normalize(phone).length() != 11) throw invalid("Неверный номер телефона");
		double amount = money(p, "amount");
		if (amount < 10 || amount > 15000) throw refused("Сумма автоплатежа от 10 до 15 000 ₽");
		JSONArray pays = arr(c, "phoneAutoPays");
		JSONObject pay = p.get("id") == null ? null : find(pays, "id", p.get("id"));
		if (p.get("id") != null && pay == null) throw notFound("Автоплатёж не найден");
		if (pay == null) {
			pay = new JSONObject().put("id", state.nextId()).put("name", "Телефон " + phone).put("active", true)
					.put("accountId", mainAccount(c).optString("productId"));
			pays.put(pay);
		}
		pay.put("phoneNumber", phone).put("amount", amount);
		return message("Автоплатёж на номер " + phone + " сохранён: " + amountText(amount) + " ₽");
	}

	private BankApi.Reply payeeBanks(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		account(c, need(p, "accountId"));
		String phone = need(p, "phoneNumber");
		if (normalize(phone).length() != 11) throw invalid("Неверный номер телефона");
		JSONArray banks = seed.getJSONArray("fpsBanks");
		JSONObject payee = clientByPhone(phone);
		JSONObject object = new JSONObject().put("payeeBanks", banks);
		// a client of this bank gets the money here
		if (payee != null) object.put("defaultPayeeBank", banks.getJSONObject(0).getString("id"));
		return BankApi.Reply.ok(object);
	}

	// ------------------------------------------------------------------ look-ups

	private BankApi.Reply search(String dictionary, Map<String, String> p) throws JSONException {
		String text = need(p, "search").trim().toLowerCase();
		JSONArray items = new JSONArray();
		for (JSONObject item : BankState.list(seed.getJSONObject("dictionaries").getJSONArray(dictionary))) {
			boolean match = (item.optString("name") + " " + item.optString("id") + " " + item.optString("bic") + " " + item.optString("inn")).toLowerCase().contains(text);
			for (String key : new String[]{"city", "street", "house", "countryCode", "region"}) {
				String wanted = p.get(key);
				if (wanted != null && !wanted.isEmpty() && item.has(key) && !(item.get(key) instanceof JSONObject)
						&& !wanted.equalsIgnoreCase(item.optString(key))) match = false;
			}
			if (match) items.put(item);
		}
		return list("items", items);
	}

	/** services of the catalogue whose fields hold all the values sent (FoundServiceList) */
	private BankApi.Reply services(Map<String, String> p, String... keys) throws JSONException {
		boolean any = false;
		JSONArray services = new JSONArray();
		for (String key : keys) any |= p.get(key) != null && !p.get(key).isEmpty();
		if (!any) throw invalid("Задайте условия поиска");
		for (JSONObject service : BankState.list(seed.getJSONArray("services"))) {
			boolean match = true;
			for (String key : keys) {
				String wanted = p.get(key);
				String field = "category".equals(key) ? "categoryCode" : "orgName".equals(key) ? "name" : key;
				if (wanted != null && !wanted.isEmpty() && !service.optString(field).toLowerCase().contains(wanted.toLowerCase())) match = false;
			}
			if (match) services.put(found(service));
		}
		return BankApi.Reply.ok(new JSONObject().put("services", services).put("templates", new JSONArray()));
	}

	/** a service as a search finds it: also under the names of a found service (its id, provider, template name, payer's account) */
	private static JSONObject found(JSONObject service) throws JSONException {
		return new JSONObject(service.toString()).put("serviceId", service.optLong("id")).put("providerName", service.optString("name"))
				.put("defaultTemplateName", service.optString("name")).put("accNumber", service.optString("els", null));
	}

	/**
	 * The payment to the shop of the SBP code read last: one that names another shop or sum gets the code's
	 * form back (code 6, the form has changed), the app shows it and the client pays by it.
	 */
	private BankApi.Reply fpsTransferOrg(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject form = c.optJSONObject("sbpQr");
		if (form == null) throw refused("Отсканируйте QR-код СБП");
		if (!form.optString("toTSCName").equals(p.get("tscName")) || form.has("sumS") && money(p, "amount") != Double.parseDouble(form.getString("sumS"))) {
			return BankApi.Reply.error(6, "Данные формы изменились", new JSONObject().put("orderFormType", "FPS_TRANSFER_ORG").put("orderForm", form));
		}
		return pay(c, p, account(c, p.get("from")), money(p, "amount"), null, "Оплата по QR-коду СБП: " + form.optString("toTSCName"), "FPS");
	}

	/** A payment code's sum in kopecks as the forms show it in roubles ("510.00"); null without one. */
	private static String roubles(String kopecks) {
		return kopecks == null ? null : String.format(Locale.ROOT, "%.2f", Long.parseLong(kopecks) / 100.0);
	}

	/**
	 * a payment QR code (ST00012|Name=...|PersonalAcc=...|Sum=...): the forms that can pay it; an SBP link
	 * (https://qr.nspk.ru/ID?type=02&sum=...): the payment to the shop that the code is registered for
	 */
	private BankApi.Reply qrForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String code = need(p, "qrCode");
		java.util.regex.Matcher sbp = java.util.regex.Pattern.compile("qr\\.nspk\\.ru/(\\w+)(?:\\?(.*))?").matcher(code);
		if (sbp.find()) {
			JSONObject shop = find(seed.getJSONArray("sbpQrCodes"), "id", sbp.group(1));
			if (shop == null) throw new Refused(-204, "QR-код не зарегистрирован в СБП");
			Map<String, String> query = new HashMap<>();
			for (String part : String.valueOf(sbp.group(2)).split("&")) if (part.indexOf('=') > 0) query.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
			String sum = roubles(query.get("sum"));
			c.put("sbpQr", new JSONObject().put("toTSCName", shop.optString("tscName")).put("toName", shop.optString("name")).putOpt("sumS", sum).put("readOnlySum", sum != null));
			return BankApi.Reply.ok(new JSONObject().put("orderFormType", "FPS_TRANSFER_ORG").put("orderForm", c.get("sbpQr")));
		}
		if (!code.startsWith("ST0001")) throw new Refused(-204, "QR-код не распознан");
		Map<String, String> fields = new HashMap<>();
		for (String part : code.split("\\|")) {
			int eq = part.indexOf('=');
			if (eq > 0) fields.put(part.substring(0, eq).toLowerCase(), part.substring(eq + 1));
		}
		if (!fields.containsKey("personalacc") || !fields.containsKey("name")) throw new Refused(-204, "В QR-коде нет реквизитов получателя");
		JSONArray services = new JSONArray();
		for (JSONObject service : BankState.list(seed.getJSONArray("services"))) {
			if (service.optString("inn").equals(fields.get("payeeinn"))) services.put(found(service));
		}
		// the forms by their codes (Order.Type): a service's own form, or the payment by requisites to an organisation,
		// which the app opens at once with the code's payee, account, bank (its BIC as id) and sum (the orderForm)
		JSONObject object = new JSONObject().put("orderFormType", services.length() > 0 ? "BILLING" : "TRANSFER_ORG").put("services", services)
				.put("alternativeOrderFormTypes", services.length() > 0 ? new JSONArray().put("TRANSFER_ORG") : new JSONArray());
		object.put("orderForm", new JSONObject().put("toName", fields.get("name")).put("toAccNumber", fields.get("personalacc"))
				.putOpt("toInn", fields.get("payeeinn")).putOpt("toKpp", fields.get("kpp")).putOpt("purpose", fields.get("purpose"))
				.putOpt("toBank", fields.containsKey("bic") ? new JSONObject().put("id", fields.get("bic")).putOpt("name", fields.get("bankname")).putOpt("ks", fields.get("correspacc")) : null)
				.putOpt("sumS", roubles(fields.get("sum"))));
		c.put("qr", new JSONObject(fields));
		return BankApi.Reply.ok(object);
	}

	/**
	 * The card page that mpiSettings.url names (a web page the app shows in CardWebViewFragment): a form
	 * for the card's number, term and code; sent right, it goes on to the app's return address with
	 * the masked number, a wrong field shows the form again with the error. Cancel goes to backurl/close.
	 */
	private BankApi.Reply cardPage(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		String back = need(p, "backurl");
		String pan = p.getOrDefault("pan", "").replaceAll("\\s", "");
		String error = null;
		if (p.containsKey("pan")) {
			int sum = 0;
			for (int i = pan.length() - 1, k = 0; i >= 0 && pan.matches("\\d{16,19}"); i--, k++) {
				int d = pan.charAt(i) - '0';
				sum += k % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
			}
			String term = p.getOrDefault("expiry", "");
			Calendar now = Calendar.getInstance();
			if (!pan.matches("\\d{16,19}") || sum % 10 != 0) error = "Неверный номер карты";
			else if (!term.matches("(0[1-9]|1[0-2])/\\d{2}") || Integer.parseInt(term.substring(3)) * 12 + Integer.parseInt(term.substring(0, 2))
					< (now.get(Calendar.YEAR) % 100) * 12 + now.get(Calendar.MONTH) + 1) error = "Неверный срок действия карты";
			else if (!p.getOrDefault("cvc", "").matches("\\d{3}")) error = "Неверный код CVC";
			if (error == null) {
				String to = back + "?panmask=" + pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4) + "&rnd=" + p.getOrDefault("rnd", "");
				return BankApi.Reply.text("text/html; charset=UTF-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + html(to)
						+ "\"></head><body>Карта принята</body></html>");
			}
		}
		StringBuilder page = new StringBuilder("<html><body><h3>Карта другого банка</h3>");
		if (error != null) page.append("<p class=\"error\">").append(error).append("</p>");
		page.append("<form method=\"get\" action=\"cardPage\">");
		for (String key : new String[]{"merchant", "rnd", "backurl"}) {
			page.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(html(p.getOrDefault(key, ""))).append("\">");
		}
		page.append("<input name=\"pan\" placeholder=\"Номер карты\" value=\"").append(html(pan)).append("\">")
				.append("<input name=\"expiry\" placeholder=\"ММ/ГГ\"><input name=\"cvc\" placeholder=\"CVC\">")
				.append("<button type=\"submit\">Добавить</button></form><a href=\"").append(html(back + "/close")).append("\">Отмена</a></body></html>");
		return BankApi.Reply.text("text/html; charset=UTF-8", page.toString());
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** a card of another bank added after the card page; kept with the client's other such cards */
	private BankApi.Reply addCard(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		need(p, "rnd");
		String pan = first(p, "pan", "cardNumber", "number", "panMask", "panmask");
		if (pan == null) throw invalid("Нет номера карты");
		String digits = pan.replaceAll("[^0-9*]", "");
		if (digits.length() < 8) throw invalid("Неверный номер карты");
		JSONArray cards = arr(c, "b2pCards");
		for (JSONObject card : BankState.list(cards)) {
			if (card.optString("number").endsWith(digits.substring(digits.length() - 4))) throw new Refused(REQUEST_ALREADY_SENT, "Карта уже добавлена");
		}
		JSONObject card = new JSONObject().put("id", state.nextId()).put("number", digits.substring(0, 4) + " **** **** " + digits.substring(digits.length() - 4))
				.put("currency", state.seed.getJSONObject("currencies").get("RUB")).put("ownBank", false)
				.put("cardForOnlyInnerTransfer", !"true".equals(p.get("writeOff")));
		cards.put(card);
		return BankApi.Reply.ok(card);
	}

	private BankApi.Reply callBackForm(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject cb = seed.getJSONObject("callBack");
		Date day = p.get("date") == null ? new Date() : date(p.get("date"));
		Calendar now = Calendar.getInstance();
		Calendar asked = Calendar.getInstance();
		asked.setTime(day);
		boolean today = asked.get(Calendar.YEAR) == now.get(Calendar.YEAR) && asked.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		JSONArray times = new JSONArray();
		for (int hour = cb.getInt("fromHour"); hour < cb.getInt("toHour"); hour++) {
			if (!today || hour > now.get(Calendar.HOUR_OF_DAY)) {
				times.put(new JSONObject().put("id", String.valueOf(hour)).put("name", String.format("%02d:00–%02d:00", hour, hour + 1)));
			}
		}
		return BankApi.Reply.ok(new JSONObject().put("themes", cb.getJSONArray("themes")).put("times", times)
				.put("phone", c.getJSONObject("user").optString("phone")));
	}

	private BankApi.Reply callBack(JSONObject c, Map<String, String> p, JSONObject b) throws JSONException {
		JSONObject theme = find(seed.getJSONObject("callBack").getJSONArray("themes"), "id", need(p, "theme"));
		if (theme == null) throw invalid("Выберите тему звонка");
		Map<String, String> form = new HashMap<>(p);
		form.put("date", need(p, "date"));
		JSONObject times = (JSONObject) callBackForm(c, form, b).object;
		JSONObject time = find(times.getJSONArray("times"), "id", need(p, "time"));
		if (time == null) throw invalid("Выбранное время недоступно");
		arr(c, "callBacks").put(new JSONObject().put("theme", theme.get("id")).put("date", p.get("date")).put("time", time.get("id")));
		return message("Сотрудник банка позвонит " + p.get("date") + " " + time.optString("name") + " по теме «" + theme.optString("name") + "»");
	}
}
