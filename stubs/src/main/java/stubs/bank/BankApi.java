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

		static Reply ok(Object object) {
			return new Reply(0, null, object, null);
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
			case "json/actionUserLog":
				return Reply.ok(null);
			default:
				return null;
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
			JSONObject object = sessionObject(session);
			object.put("bankInfos", bankInfos(client));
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
		if (session == null || session.registration) {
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
		String[] keys = {"cardPanTail", "phone", "accountNumber", "passportNumber", "birthDate"};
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
		return value.replaceAll("[\\s()+-]", "");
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
			if (bank != null) {
				result.put(bank);
			}
		}
		return result;
	}
}
