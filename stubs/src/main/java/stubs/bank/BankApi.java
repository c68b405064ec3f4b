// Stand-in bank server's API: computes each answer of the app's json/... paths from the state and the request.
package stubs.bank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;

/**
 * The paths of the bank's API that the stand-in serves. Error codes as the app reads them:
 * 3 session expired, 9 temporary password must be changed, 11 push confirmation needed,
 * -95 client not found, -98 PIN not set, -99 device (instance) unknown, -100 wrong parameters,
 * -101 a message to show as it is, -103 sign-in blocked for a while.
 */
final class BankApi {

	static final int SESSION_EXPIRED = 3;
	static final int CHANGE_TEMP_PASSWORD = 9;
	static final int NEED_PUSH_CONFIRM = 11;
	static final int REG_CLIENT_NOT_FOUND = -95;
	static final int PIN_CODE_NOT_SET = -98;
	static final int INSTANCE_ID_NOT_FOUND = -99;
	static final int INVALID_PARAMETERS = -100;
	static final int SERVER_MESSAGE = -101;
	static final int LOGIN_BLOCKED_FOR_TIME = -103;

	/** one answer: an envelope or the bytes of a file */
	static final class Reply {
		final int result;
		final String message;
		final Object object;
		final byte[] file;

		private Reply(int result, String message, Object object, byte[] file) {
			this.result = result;
			this.message = message;
			this.object = object;
			this.file = file;
		}

		String contentType;

		static Reply ok(Object object) {
			return new Reply(0, null, object, null);
		}

		static Reply text(String contentType, String text) {
			Reply reply = new Reply(0, null, null, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			reply.contentType = contentType;
			return reply;
		}

		static Reply error(int code, String message) {
			return new Reply(code, message, null, null);
		}

		static Reply error(int code, String message, JSONObject object) {
			return new Reply(code, message, object, null);
		}

		JSONObject envelope() {
			JSONObject response = new JSONObject();
			try {
				response.put("result", result);
				if (message != null) response.put("message", message);
				if (object != null) response.put("object", object);
				return new JSONObject().put("response", response);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final BankState state;
	private final Random random = new Random();

	BankApi(BankState state) {
		this.state = state;
	}

	Reply call(String path, Map<String, String> p, JSONObject body) throws JSONException {
		switch (path) {
			case "json/login": return login(p);
			case "json/loginByPin": return loginByPin(p);
			case "json/setPin": return setPin(p);
			case "json/verifyPin": return verifyPin(p);
			case "json/deletePin": return deletePin(p);
			case "json/verifyPush": return verifyPush(p);
			case "json/getRegistrationSettings": return Reply.ok(state.seed.getJSONObject("registrationSettings"));
			case "json/register": return register(p);
			case "json/recoverLogin": return recoverLogin(p);
			case "json/registerLogin": return registerLogin(p);
			case "json/changePassword": return changePassword(p);
			case "json/changePushId": return changePushId(p);
			case "json/ackPushMessage":
			case "json/logError":
				return Reply.ok(null);
			case "json/actionUserLog":
				return p.get("absClientId") == null ? Reply.error(INVALID_PARAMETERS, "Неверные параметры запроса") : Reply.ok(null);
			case "json/getMainPage": return mainPage(p);
			case "json/getMyFinancesPage": return finances(p);
			case "json/transferRequest": return transfer(p, body);
			case "json/productVisibility": return changeProduct(p, "hidden");
			case "json/getCourses": return courses(p);
			case "json/chat": return chat(p);
			case "json/uploadFile": return upload(p);
			case "json/findUserByPhone": return findUser(p);
			case "json/getUserByCard": return userByCard(p);
			case "json/getCacheSettings": return Reply.ok(new JSONObject().put("expiredImageFolders", new JSONArray()));
			case "json/refreshLoanInfo": return refreshAccount(p);
			case "json/bannerList": return signedIn(p) == null ? EXPIRED : Reply.ok(new JSONObject().put("banners", state.seed.optJSONArray("banners") == null ? new JSONArray() : state.seed.getJSONArray("banners")));
			case "json/getFirstOffers": return signedIn(p) == null ? EXPIRED : Reply.ok(new JSONObject().put("offers", new JSONArray()));
			case "json/deleteAlias": return signedIn(p) == null ? EXPIRED : Reply.ok(null);
			case "json/getRegionsAndCategories": return signedIn(p) == null ? EXPIRED : Reply.ok(state.seed.getJSONObject("catalogue"));
			case "json/getPfmCategories": return signedIn(p) == null ? EXPIRED
					: Reply.ok(new JSONObject().put("categories", state.seed.getJSONArray("pfmCategories")));
			case "json/changeProductName": return changeProduct(p, "name");
			case "json/deleteMPICard": return deleteCard(p);
			case "json/freeDocIsRead": return signedIn(p) == null ? EXPIRED : Reply.ok(null);
			case "json/objectsLocationUpdate": return objectsLocation(p);
			case "rss/news.xml": return Reply.text("application/rss+xml; charset=UTF-8", rss());
			default:
				return ScreensApi.of(state).call(path, p, body);
		}
	}

	// ------------------------------------------------------------------ sign-in

	private Reply login(Map<String, String> p) throws JSONException {
		String login = p.get("login");
		JSONObject client = state.clientByLogin(login);
		String newPassword = p.get("newPassword");
		if (client == null || !client.optString("password").equals(p.get("password"))) {
			return refused(login, "Неверный логин или пароль");
		}
		state.failedLogin(login, false);
		if (newPassword != null && !newPassword.isEmpty()) {
			client.put("password", newPassword);
			client.put("tempPassword", false);
		}
		BankState.Instance instance = state.instance(p.get("instanceId"));
		boolean knownDevice = instance != null && instance.login.equalsIgnoreCase(client.optString("login"));
		BankState.Session session = state.newSession(client, false);
		session.instanceId = knownDevice ? instance.id : null;
		if (client.optBoolean("tempPassword")) {
			return Reply.error(CHANGE_TEMP_PASSWORD, "Необходимо сменить временный пароль", sessionObject(session));
		}
		if (!knownDevice && client.optBoolean("pushConfirm")) {
			session.pushCode = String.format("%04d", random.nextInt(10000));
			Pushes.send(java.util.Collections.singletonMap("text", "Код для входа на новом устройстве: " + session.pushCode));
			JSONObject object = sessionObject(session);
			object.put("bankInfos", bankInfos(client));
			// the app goes on with this answer once the code is verified
			object.put("user", new JSONObject(client.getJSONObject("user").toString()).put("sessionUuid", session.id));
			return Reply.error(NEED_PUSH_CONFIRM, "Введите код из уведомления", object);
		}
		return Reply.ok(loginResponse(session));
	}

	private Reply refused(String login, String message) throws JSONException {
		int failed = state.failedLogin(login, true);
		if (failed >= state.maxLoginAttempts) {
			return Reply.error(LOGIN_BLOCKED_FOR_TIME, "Вход временно заблокирован",
					new JSONObject().put("timeToUnlock", 30));
		}
		return Reply.error(SERVER_MESSAGE, message);
	}

	private Reply loginByPin(Map<String, String> p) throws JSONException {
		BankState.Instance instance = state.instance(p.get("instanceId"));
		if (instance == null) {
			return Reply.error(INSTANCE_ID_NOT_FOUND, "Устройство не найдено");
		}
		if (instance.pin == null) {
			return Reply.error(PIN_CODE_NOT_SET, "PIN-код не установлен");
		}
		String login = p.get("login");
		if (login != null && !login.equalsIgnoreCase(instance.login)) {
			return Reply.error(INSTANCE_ID_NOT_FOUND, "Устройство не найдено");
		}
		if (!instance.pin.equals(p.get("pin"))) {
			int failed = state.failedLogin(instance.login, true);
			if (failed >= state.maxLoginAttempts) {
				state.removeInstance(instance.id);
				return Reply.error(INSTANCE_ID_NOT_FOUND, "PIN-код удалён, войдите по логину и паролю");
			}
			return Reply.error(SERVER_MESSAGE, "Неверный PIN-код");
		}
		state.failedLogin(instance.login, false);
		BankState.Session session = state.newSession(state.clientByLogin(instance.login), false);
		session.instanceId = instance.id;
		return Reply.ok(loginResponse(session));
	}

	private Reply setPin(Map<String, String> p) {
		BankState.Session session = state.session(p.get("sessionId"));
		if (session == null || session.registration || session.pushCode != null) {
			return Reply.error(SESSION_EXPIRED, "Сессия истекла");
		}
		String pin = p.get("pin");
		if (pin == null || !pin.matches("\\d{4,6}")) {
			return Reply.error(INVALID_PARAMETERS, "PIN-код должен состоять из 4-6 цифр");
		}
		BankState.Instance instance = state.instance(session.instanceId);
		if (instance == null) {
			instance = state.newInstance(session.client.optString("login"));
			session.instanceId = instance.id;
		}
		instance.pin = pin;
		return Reply.ok(sessionObject(session));
	}

	private Reply verifyPin(Map<String, String> p) {
		BankState.Instance instance = state.instance(p.get("instanceId"));
		if (instance == null) {
			return Reply.error(INSTANCE_ID_NOT_FOUND, "Устройство не найдено");
		}
		if (instance.pin == null) {
			return Reply.error(PIN_CODE_NOT_SET, "PIN-код не установлен");
		}
		if (!instance.pin.equals(p.get("pin"))) {
			return Reply.error(SERVER_MESSAGE, "Неверный PIN-код");
		}
		return Reply.ok(null);
	}

	private Reply deletePin(Map<String, String> p) {
		BankState.Instance instance = state.instance(p.get("instanceId"));
		if (instance == null) {
			return Reply.error(INSTANCE_ID_NOT_FOUND, "Устройство не найдено");
		}
		instance.pin = null;
		return Reply.ok(null);
	}

	private Reply verifyPush(Map<String, String> p) throws JSONException {
		BankState.Session session = state.session(p.get("sessionId"));
		if (session == null) {
			return Reply.error(SESSION_EXPIRED, "Сессия истекла");
		}
		if (session.pushCode == null || !session.pushCode.equals(p.get("verificationCode"))) {
			return Reply.error(SERVER_MESSAGE, "Неверный код подтверждения");
		}
		session.pushCode = null;
		BankState.Instance instance = state.newInstance(session.client.optString("login"));
		instance.pushId = p.get("pushId");
		session.instanceId = instance.id;
		return Reply.ok(loginResponse(session));
	}

	private Reply changePushId(Map<String, String> p) {
		BankState.Instance instance = state.instance(p.get("instanceId"));
		if (instance == null) {
			return Reply.error(INSTANCE_ID_NOT_FOUND, "Устройство не найдено");
		}
		instance.pushId = p.get("pushId");
		return Reply.ok(null);
	}

	// ------------------------------------------------------------------ registration

	private Reply register(Map<String, String> p) throws JSONException {
		JSONObject found = null;
		String[] keys = {"cardPanTail", "phone", "accNumber", "passport"};
		for (JSONObject client : state.allClients()) {
			JSONObject reg = client.optJSONObject("registration");
			if (reg == null) continue;
			boolean any = false;
			boolean all = true;
			for (String key : keys) {
				String sent = p.get(key);
				if (sent == null || sent.isEmpty()) continue;
				any = true;
				if (!normalize(sent).equals(normalize(reg.optString(key)))) {
					all = false;
				}
			}
			String fio = p.get("fio");
			if (fio != null && !fio.trim().isEmpty()
					&& !fio.trim().equalsIgnoreCase(client.getJSONObject("user").optString("name"))) {
				all = false;
			}
			if (any && all) {
				found = client;
				break;
			}
		}
		if (found == null) {
			return Reply.error(REG_CLIENT_NOT_FOUND, "Клиент с такими данными не найден");
		}
		boolean hasLogin = !found.optString("login").isEmpty();
		BankState.Session session = state.newSession(found, true);
		JSONObject object = sessionObject(session);
		object.put("registrationType", new JSONObject()
				.put("outerRegistration", false)
				.put("recoverLogin", hasLogin));
		if ("true".equals(p.get("fastRegistration")) && hasLogin) {
			BankState.Session full = state.newSession(found, false);
			return Reply.ok(loginResponse(full).put("registrationType", object.get("registrationType")));
		}
		return Reply.ok(object);
	}

	private static String normalize(String value) {
		String plain = value.replaceAll("[\\s()+-]", "");
		// the app sends a phone number without the country code
		return plain.matches("[78]\\d{10}") ? plain.substring(1) : plain;
	}

	private Reply recoverLogin(Map<String, String> p) throws JSONException {
		BankState.Session session = state.session(p.get("sessionId"));
		if (session == null) {
			return Reply.error(SESSION_EXPIRED, "Сессия истекла");
		}
		String login = session.client.optString("login");
		if (login.isEmpty()) {
			return Reply.error(SERVER_MESSAGE, "Логин ещё не задан");
		}
		return Reply.ok(new JSONObject().put("login", login));
	}

	private Reply registerLogin(Map<String, String> p) throws JSONException {
		BankState.Session session = state.session(p.get("sessionId"));
		if (session == null) {
			return Reply.error(SESSION_EXPIRED, "Сессия истекла");
		}
		String login = p.get("login");
		if (login == null || !login.matches("[A-Za-z0-9_.-]{4,30}")) {
			return Reply.error(SERVER_MESSAGE, "Логин должен содержать от 4 до 30 латинских букв или цифр");
		}
		JSONObject owner = state.clientByLogin(login);
		if (owner != null && owner != session.client) {
			return Reply.error(SERVER_MESSAGE, "Этот логин уже занят");
		}
		session.client.put("login", login);
		return Reply.ok(sessionObject(session));
	}

	private Reply changePassword(Map<String, String> p) throws JSONException {
		BankState.Session session = state.session(p.get("sessionId"));
		if (session == null) {
			return Reply.error(SESSION_EXPIRED, "Сессия истекла");
		}
		String oldPassword = p.get("oldPassword");
		if (!session.registration && oldPassword != null
				&& !oldPassword.equals(session.client.optString("password"))) {
			return Reply.error(SERVER_MESSAGE, "Неверный текущий пароль");
		}
		String newPassword = p.get("newPassword");
		if (newPassword == null || newPassword.length() < 6) {
			return Reply.error(SERVER_MESSAGE, "Пароль должен содержать не менее 6 символов");
		}
		session.client.put("password", newPassword);
		session.client.put("tempPassword", false);
		BankState.Session full = state.newSession(session.client, false);
		full.instanceId = session.instanceId;
		return Reply.ok(loginResponse(full));
	}

	// ------------------------------------------------------------------ products

	private BankState.Session signedIn(Map<String, String> p) {
		BankState.Session session = state.session(p.get("sessionId"));
		return session == null || session.registration || session.pushCode != null ? null : session;
	}

	private static final Reply EXPIRED = Reply.error(SESSION_EXPIRED, "Сессия истекла");

	private java.util.List<JSONObject> accounts(JSONObject client, String bankId) {
		java.util.List<JSONObject> result = new java.util.ArrayList<>();
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if (bankId == null || bankId.equals(String.valueOf(account.optLong("bankId")))) {
				result.add(account);
			}
		}
		return result;
	}

	private Reply mainPage(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		synchronized (state) {
			java.util.List<JSONObject> accounts = accounts(session.client, p.get("bankId"));
			java.util.Map<String, Double> sums = new java.util.LinkedHashMap<>();
			java.util.Map<String, JSONObject> currencies = new java.util.HashMap<>();
			JSONArray list = new JSONArray();
			for (JSONObject account : accounts) {
				JSONObject currency = account.getJSONObject("currency");
				String code = currency.getString("code");
				sums.put(code, sums.getOrDefault(code, 0d) + account.optDouble("balance", 0));
				currencies.put(code, currency);
				list.put(account);
			}
			JSONArray totals = new JSONArray();
			for (Map.Entry<String, Double> sum : sums.entrySet()) {
				totals.put(new JSONObject().put("amount", sum.getValue()).put("currency", currencies.get(sum.getKey())));
			}
			// the deposits' totals from the deposits that the screens' paths keep
			ScreensApi.of(state).join(session.client);
			java.util.Map<String, Double> depositSums = new java.util.LinkedHashMap<>();
			for (JSONObject deposit : BankState.list(session.client.optJSONArray("deposits"))) {
				if (p.get("bankId") == null || p.get("bankId").equals(String.valueOf(deposit.optLong("bankId")))) {
					String code = deposit.getJSONObject("currency").getString("code");
					depositSums.put(code, depositSums.getOrDefault(code, 0d) + deposit.optDouble("balance", 0));
					currencies.put(code, deposit.getJSONObject("currency"));
				}
			}
			JSONArray depositTotals = new JSONArray();
			for (Map.Entry<String, Double> sum : depositSums.entrySet()) {
				depositTotals.put(new JSONObject().put("amount", sum.getValue()).put("currency", currencies.get(sum.getKey())));
			}
			JSONObject object = new JSONObject()
					.put("totals", new JSONArray().put(new JSONObject().put("type", "ACCOUNTS").put("totals", totals))
							.put(new JSONObject().put("type", "DEPOSITS").put("totals", depositTotals)))
					.put("switchedToPush", false);
			if (!"true".equals(p.get("onlyTotals"))) {
				object.put("accounts", list);
				JSONArray operations = session.client.optJSONArray("operations");
				JSONArray last = new JSONArray();
				for (int i = 0; operations != null && i < operations.length() && i < 5; i++) {
					last.put(operations.get(i));
				}
				object.put("lastOperations", last);
			}
			return Reply.ok(object);
		}
	}

	private Reply finances(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		synchronized (state) {
			JSONArray accounts = new JSONArray();
			String owner = session.client.getJSONObject("user").optString("name");
			for (JSONObject account : accounts(session.client, p.get("bankId"))) {
				JSONObject bank = BankState.list(state.seed.getJSONArray("banks")).stream()
						.filter(b -> b.optLong("id") == account.optLong("bankId")).findFirst().orElse(new JSONObject());
				// the requisites and the payment QR (ST00012) of the account
				accounts.put(new JSONObject(account.toString()).put("owner", owner)
						.put("qrCode", "ST00012|Name=" + owner + "|PersonalAcc=" + account.optString("number")
								+ "|BankName=" + bank.optString("name") + "|BIC=" + bank.optString("bic")));
			}
			// deposits and loans are the ones the screens' paths keep (and open, close, repay)
			ScreensApi.of(state).join(session.client);
			JSONArray loans = new JSONArray();
			for (JSONObject loan : BankState.list(ScreensApi.of(state).loansView(session.client))) {
				if (p.get("bankId") == null || p.get("bankId").equals(String.valueOf(loan.optLong("bankId")))) {
					loans.put(loan);
				}
			}
			JSONArray deposits = new JSONArray();
			for (JSONObject deposit : BankState.list(session.client.optJSONArray("deposits"))) {
				if (p.get("bankId") == null || p.get("bankId").equals(String.valueOf(deposit.optLong("bankId")))) {
					JSONObject account = new JSONObject().put("id", deposit.optLong("id")).put("productId", deposit.optString("productId"))
							.put("name", deposit.optString("name")).put("number", deposit.optString("number"))
							.put("bankId", deposit.optLong("bankId")).put("currency", deposit.get("currency")).put("balance", deposit.optDouble("balance", 0))
							.put("permissions", new JSONObject().put("creditAvailable", deposit.optBoolean("depositIn")));
					// the term in days from the opening to the end date; top-up as the deposit allows
					java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy");
					long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(deposit.optString("openDate"), day),
							java.time.LocalDate.parse(deposit.optString("closeDate"), day));
					deposits.put(new JSONObject(deposit.toString())
							.put("term", new JSONObject().put("expiryDate", deposit.optString("closeDate")).put("contractPeriod", String.valueOf(days))
									.put("creditEnabled", deposit.optBoolean("depositIn")))
							.put("contractAccounts", new JSONArray().put(new JSONObject().put("account", account)
									.put("amount", deposit.optDouble("balance", 0)).put("currentAmount", deposit.optDouble("balance", 0))
									.put("interestRate", deposit.optDouble("rate", 0)).put("depositIn", deposit.optBoolean("depositIn")))));
				}
			}
			return Reply.ok(new JSONObject()
					.put("accountList", new JSONObject().put("accounts", accounts).put("brokerageAccounts", new JSONArray()))
					.put("loanList", new JSONObject().put("loans", loans))
					.put("depositList", new JSONObject().put("deposits", deposits))
					.put("b2pCards", session.client.has("b2pCards") ? session.client.getJSONArray("b2pCards") : new JSONArray()));
		}
	}

	/**
	 * The account of the client with this product id ("AC_101", or a card's "AC_101_C1"), or id;
	 * else the deposit whose contract account has it ("DP_301").
	 */
	private JSONObject accountOf(JSONObject client, String productId) {
		if (productId == null) return null;
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if (productId.equals(account.optString("productId")) || productId.equals(String.valueOf(account.optLong("id")))) {
				return account;
			}
			for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
				for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
					if (productId.equals(card.optString("productId"))) {
						return account;
					}
				}
			}
		}
		for (JSONObject deposit : BankState.list(client.optJSONArray("deposits"))) {
			if (productId.equals(deposit.optString("productId"))) {
				return deposit;
			}
		}
		return null;
	}

	private Reply transfer(Map<String, String> p, JSONObject body) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		JSONObject order = body == null ? new JSONObject() : body;
		synchronized (state) {
			JSONObject from = accountOf(session.client, order.optString("from", null));
			JSONObject to = accountOf(session.client, order.optString("to", null));
			double sum = order.optDouble("sumFrom", Double.NaN);
			if (from == null || to == null || (Double.isNaN(sum) || sum <= 0) && !(order.optDouble("sumTo", 0) > 0)) {
				return Reply.error(INVALID_PARAMETERS, "Неверные параметры перевода");
			}
			if (from == to) {
				return Reply.error(SERVER_MESSAGE, "Счета списания и зачисления совпадают");
			}
			// an exchange: the other side at the bank's rate
			double units = exchangeRate(from, to), credited = Double.isNaN(sum) ? order.getDouble("sumTo") : round(sum * units);
			if (Double.isNaN(sum)) sum = round(credited / units);
			if (Double.isNaN(units)) {
				return Reply.error(SERVER_MESSAGE, "Обмен этих валют недоступен");
			}
			if (from.optDouble("balance", 0) < sum) {
				return Reply.error(SERVER_MESSAGE, "Недостаточно средств на счёте списания");
			}
			if (order.has("commissionType")) {
				return Reply.ok(new JSONObject().put("commission", 0).put("amount", sum).put("currency", from.get("currency")));
			}
			from.put("balance", round(from.optDouble("balance", 0) - sum));
			to.put("balance", round(to.optDouble("balance", 0) + credited));
			for (JSONObject account : new JSONObject[]{from, to}) {
				for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
					for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
						card.put("balance", account.get("balance"));
					}
				}
			}
			long id = state.nextId();
			String date = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
			String time = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new java.util.Date());
			JSONObject operation = new JSONObject()
					.put("pfmOperationId", id).put("operDate", date).put("operDateTime", time)
					.put("amount", -sum).put("currency", from.get("currency"))
					.put("details", units == 1 ? "Перевод между своими счетами" : "Обмен валюты").put("purpose", units == 1 ? "Перевод между своими счетами" : "Обмен валюты")
					.put("payerAccount", from.optString("number")).put("payeeName", to.optString("name"))
					.put("payeeAccountNumber", to.optString("number"));
			// the history reads every operation's category and icon
			JSONObject category = state.seed.getJSONArray("pfmCategories").getJSONObject(0);
			for (int i = 0; i < state.seed.getJSONArray("pfmCategories").length(); i++) {
				JSONObject each = state.seed.getJSONArray("pfmCategories").getJSONObject(i);
				if ("TRANSFERS".equals(each.optString("code"))) category = each;
			}
			operation.put("pfmCategoryTO", category).put("pfmIconObject", new JSONObject().put("icon", "ic_pfm_other")
					.put("iconColor", "FFFFFF").put("backgroundColor", category.optString("color")));
			JSONArray operations = session.client.optJSONArray("operations");
			JSONArray updated = new JSONArray().put(operation);
			for (int i = 0; operations != null && i < operations.length(); i++) {
				updated.put(operations.get(i));
			}
			session.client.put("operations", updated);
			ScreensApi.of(state).ownTransfer(session.client, id, from, to, sum, order);
			return Reply.ok(new JSONObject().put("amount", sum).put("currency", from.get("currency"))
					.put("type", ScreensApi.typeName("TRANSFER_OWN_INSIDE_BANK")).put("orderId", id).put("state", "SUCCESSES")
					.put("message", units == 1 ? "Перевод выполнен" : String.format(new java.util.Locale("ru"), "Обмен выполнен по курсу %.2f: зачислено %.2f %s",
							units < 1 ? 1 / units : units, credited, to.getJSONObject("currency").optString("shortName")))
					.put("canSaveTemplate", true));
		}
	}

	/**
	 * The account or card with this product id.
	 */
	private JSONObject productOf(JSONObject client, String productId) {
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if (account.optString("productId").equals(productId)) {
				return account;
			}
			for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
				for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
					if (card.optString("productId").equals(productId)) {
						return card;
					}
				}
			}
		}
		return null;
	}

	private Reply changeProduct(Map<String, String> p, String field) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		String value = p.get(field);
		synchronized (state) {
			JSONObject product = productOf(session.client, p.get("productId"));
			if (product == null) {
				return Reply.error(7, "Продукт не найден");
			}
			if (value == null || value.trim().isEmpty()) {
				return Reply.error(INVALID_PARAMETERS, "Неверные параметры запроса");
			}
			if ("hidden".equals(field)) {
				product.put("hidden", Boolean.parseBoolean(value));
			} else {
				product.put("name", value.trim());
			}
			return Reply.ok(null);
		}
	}

	private Reply deleteCard(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		synchronized (state) {
			JSONArray cards = session.client.optJSONArray("b2pCards");
			JSONArray kept = new JSONArray();
			boolean found = false;
			for (int i = 0; cards != null && i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				if (String.valueOf(card.optLong("id")).equals(p.get("cardId"))) {
					found = true;
				} else {
					kept.put(card);
				}
			}
			if (!found) {
				return Reply.error(7, "Карта не найдена");
			}
			session.client.put("b2pCards", kept);
			return Reply.ok(null);
		}
	}

	private Reply refreshAccount(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		synchronized (state) {
			JSONObject account = accountOf(session.client, p.get("accountId"));
			if (account == null) {
				return Reply.error(7, "Счёт не найден");
			}
			return Reply.ok(new JSONObject().put("account", account));
		}
	}

	/**
	 * Keeps an uploaded file of the client and answers the name it is kept under.
	 */
	private Reply upload(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		String file = p.get("file");
		if (file == null || file.isEmpty()) {
			return Reply.error(INVALID_PARAMETERS, "Файл не передан");
		}
		byte[] bytes;
		try {
			bytes = java.util.Base64.getDecoder().decode(file);
		} catch (IllegalArgumentException e) {
			return Reply.error(INVALID_PARAMETERS, "Файл повреждён");
		}
		String name = state.nextId() + "_" + p.getOrDefault("fileName", "file");
		synchronized (state) {
			JSONArray files = session.client.optJSONArray("files");
			if (files == null) {
				files = new JSONArray();
				session.client.put("files", files);
			}
			files.put(new JSONObject().put("fileName", name).put("size", bytes.length).put("mimeType", p.get("mimeType")));
		}
		return Reply.ok(new JSONObject().put("fileName", name));
	}

	/**
	 * "Иван И." of a name "Иванов Иван Иванович" (the surname shortened, as shown to a payer).
	 */
	private static String masked(JSONObject client) throws JSONException {
		String[] parts = client.getJSONObject("user").optString("name").split(" ");
		return parts.length < 2 ? parts[0] : parts[1] + " " + parts[0].charAt(0) + ".";
	}

	private Reply findUser(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		if (session == null) return EXPIRED;
		String phone = normalize(p.getOrDefault("phoneNumber", ""));
		for (JSONObject client : state.allClients()) {
			if (!phone.isEmpty() && phone.equals(normalize(client.getJSONObject("user").optString("phone")))) {
				// the payee of the transfer by phone that follows (its form sends the name only)
				session.client.put("foundPhone", client.getJSONObject("user").optString("phone"));
				return Reply.ok(new JSONObject().put("name", masked(client)));
			}
		}
		return Reply.error(SERVER_MESSAGE, "Клиент с таким номером не найден");
	}

	private Reply userByCard(Map<String, String> p) throws JSONException {
		if (signedIn(p) == null) return EXPIRED;
		String cardId = p.getOrDefault("cardId", "");
		for (JSONObject client : state.allClients()) {
			for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
				if (cardId.equals(String.valueOf(account.optLong("id")))) {
					return Reply.ok(new JSONObject().put("name", masked(client)));
				}
				for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
					for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
						if (cardId.equals(String.valueOf(card.optLong("id")))) {
							return Reply.ok(new JSONObject().put("name", masked(client)));
						}
					}
				}
			}
		}
		return Reply.error(SERVER_MESSAGE, "Карта не найдена");
	}

	private Reply courses(Map<String, String> p) throws JSONException {
		JSONObject bank = state.seed.getJSONObject("courses").optJSONObject(p.getOrDefault("bic", ""));
		if (bank == null) {
			return Reply.error(7, "Курсы банка не найдены");
		}
		JSONObject object = new JSONObject(bank.toString());
		if ("true".equals(p.get("cb"))) {
			for (JSONObject rate : BankState.list(object.getJSONArray("rates"))) {
				rate.remove("values");
			}
		}
		return Reply.ok(object);
	}

	/** conversations of the chat by the client's login ("" before sign-in) */
	private final Map<String, JSONArray> chats = new java.util.HashMap<>();

	/**
	 * The chat: the client's message (if any) goes into the conversation with the bank's answer,
	 * the rates or the balances when asked for, else the number of the appeal for an operator.
	 */
	private Reply chat(Map<String, String> p) throws JSONException {
		BankState.Session session = signedIn(p);
		JSONArray chat = chats.computeIfAbsent(session == null ? "" : session.client.optString("login"), k -> new JSONArray());
		String text = p.get("text");
		if (text != null && !text.trim().isEmpty()) {
			String time = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
			chat.put(new JSONObject().put("author", "Вы").put("time", time).put("text", text.trim()));
			StringBuilder answer = new StringBuilder();
			String asked = text.toLowerCase(java.util.Locale.ROOT);
			if (asked.contains("курс")) {
				JSONObject bank = state.seed.getJSONObject("courses");
				for (JSONObject rate : BankState.list(bank.getJSONObject(bank.keys().next()).getJSONArray("rates"))) {
					JSONObject value = rate.getJSONArray("values").getJSONObject(0);
					answer.append(answer.length() == 0 ? "Курсы банка: " : "; ").append(rate.getString("code"))
							.append(" покупка ").append(value.get("buy")).append(", продажа ").append(value.get("sale"));
				}
			} else if (session != null && (asked.contains("баланс") || asked.contains("остаток"))) {
				for (JSONObject account : accounts(session.client, null)) {
					answer.append(answer.length() == 0 ? "Остатки: " : "; ").append(account.optString("name")).append(" ")
							.append(account.get("balance")).append(" ").append(account.getJSONObject("currency").optString("shortName"));
				}
			} else {
				answer.append("Обращение №").append((chat.length() + 1) / 2).append(" принято, оператор ответит в этом чате");
			}
			chat.put(new JSONObject().put("author", "Банк").put("time", time).put("text", answer.toString()));
		}
		return Reply.ok(new JSONObject().put("messages", chat));
	}

	/**
	 * How many units of the credited account's currency one unit of the debited one buys: the bank
	 * buys the one at its "buy" rate and sells the other at its "sale" rate (roubles: 1).
	 */
	private double exchangeRate(JSONObject from, JSONObject to) throws JSONException {
		String sold = from.getJSONObject("currency").optString("code"), bought = to.getJSONObject("currency").optString("code");
		return sold.equals(bought) ? 1 : price(sold, "buy") / price(bought, "sale");
	}

	private double price(String code, String side) throws JSONException {
		if ("RUB".equals(code)) return 1;
		JSONObject bank = state.seed.getJSONObject("courses").optJSONObject(state.seed.getJSONArray("banks").getJSONObject(0).optString("bic"));
		for (JSONObject rate : BankState.list(bank == null ? null : bank.optJSONArray("rates"))) {
			if (code.equals(rate.optString("code"))) return rate.getJSONArray("values").getJSONObject(0).getDouble(side);
		}
		return Double.NaN;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private Reply objectsLocation(Map<String, String> p) throws JSONException {
		long version = state.seed.optLong("locationVersion", 1);
		long sent;
		try {
			sent = Long.parseLong(p.getOrDefault("version", "0"));
		} catch (NumberFormatException e) {
			return Reply.error(INVALID_PARAMETERS, "Неверные параметры запроса");
		}
		JSONObject object = new JSONObject().put("version", version);
		object.put("objects", sent < version ? state.seed.getJSONArray("objects") : new JSONArray());
		return Reply.ok(object);
	}

	private String rss() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Новости банка</title>");
		for (JSONObject item : BankState.list(state.seed.optJSONArray("news"))) {
			xml.append("<item><title>").append(escape(item.optString("title"))).append("</title><link>")
					.append(escape(item.optString("link"))).append("</link><description>")
					.append(escape(item.optString("description"))).append("</description><pubDate>")
					.append(escape(item.optString("pubDate"))).append("</pubDate></item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ answers

	private JSONObject sessionObject(BankState.Session session) {
		try {
			JSONObject s = new JSONObject()
					.put("sessionId", session.id)
					.put("sessionTime", state.sessionTimeMs / 1000)
					.put("registration", session.registration);
			if (session.instanceId != null) {
				s.put("instanceId", session.instanceId);
			}
			return new JSONObject().put("session", s).put("sessionId", session.id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject loginResponse(BankState.Session session) throws JSONException {
		JSONObject client = session.client;
		if (session.instanceId == null) {
			BankState.Instance instance = state.newInstance(client.optString("login"));
			session.instanceId = instance.id;
		}
		JSONObject object = sessionObject(session);
		JSONObject user = new JSONObject(client.getJSONObject("user").toString());
		user.put("sessionUuid", session.id);
		object.put("user", user);
		object.put("absClientId", client.optString("absClientId"));
		if (client.has("npdLoginInfo")) {
			object.put("npdLoginInfo", client.get("npdLoginInfo"));
		}
		object.put("bankInfos", bankInfos(client));
		object.put("pushEnabledTimeout", state.seed.optInt("pushEnabledTimeout", 0));
		return object;
	}

	private JSONArray bankInfos(JSONObject client) {
		JSONArray result = new JSONArray();
		JSONArray ids = client.optJSONArray("bankIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject bank = state.bank(ids.optLong(i));
			JSONObject own = client.optJSONObject("bankSettings");
			if (bank != null && own != null) {
				// the settings the bank keeps for this client (e.g. investing) over the bank's own
				try {
					bank = new JSONObject(bank.toString());
					for (java.util.Iterator<String> keys = own.keys(); keys.hasNext(); ) {
						String key = keys.next();
						bank.getJSONObject("settings").put(key, own.get(key));
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			if (bank != null) {
				result.put(bank);
			}
		}
		return result;
	}
}
