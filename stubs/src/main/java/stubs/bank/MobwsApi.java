// Stand-in bank server's Retrofit API (network.ApiMOBWS but json/login) and the investing partner's token service (ApiKeycloak).
package stubs.bank;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The paths of the app's Retrofit API that {@link BankApi} does not answer: documents to sign,
 * the me2me forms (and the default account they show), the search of templates and services (the
 * datadroid json/searchPayments too), the phone alias of transfers by phone, the investing promo, and the partner's password grant at
 * keycloak/token. Every answer is computed from the client in {@link BankState} (keys docsToSign,
 * alias, me2meDefAcc, me2meBanks, investingPromo, templates, accounts), whose part of
 * mobws-seed.json is joined into the client at its first request. The SBP banks and the services
 * are those of screens-seed.json and of the catalogue.
 */
final class MobwsApi {

	private static final Map<BankState, MobwsApi> APIS = new WeakHashMap<>();

	static synchronized MobwsApi of(BankState state) {
		MobwsApi api = APIS.get(state);
		if (api == null) {
			api = new MobwsApi(state);
			APIS.put(state, api);
		}
		return api;
	}

	private static final int OBJECT_NOT_FOUND = 7;

	private final BankState state;
	private final JSONObject seed;
	private final JSONObject screens;
	private final Set<JSONObject> joined = Collections.newSetFromMap(new IdentityHashMap<>());

	private MobwsApi(BankState state) {
		this.state = state;
		this.seed = load("/stubs/bank/mobws-seed.json");
		this.screens = load("/stubs/bank/screens-seed.json");
	}

	private static JSONObject load(String resource) {
		try (InputStream in = MobwsApi.class.getResourceAsStream(resource)) {
			return new JSONObject(BankServer.readBody(in));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException(resource + " is missing or broken", e);
		}
	}

	/** a request refused with the server's code */
	private static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Answers a path of this API on the exchange; false for a path that it does not serve.
	 */
	boolean serve(HttpExchange exchange, String path, Map<String, String> p, JSONObject body) throws IOException {
		if ("keycloak/token".equals(path)) {
			token(exchange, p);
			return true;
		}
		BankApi.Reply reply;
		try {
			reply = call(path, p, body);
		} catch (RuntimeException | JSONException e) {
			reply = BankApi.Reply.error(-1, "Сервис временно недоступен");
		}
		if (reply == null) {
			return false;
		}
		send(exchange, 200, reply.envelope().toString());
		return true;
	}

	private BankApi.Reply call(String path, Map<String, String> p, JSONObject body) throws JSONException {
		switch (path) {
			case "json/getDocsToSign":
			case "json/me2meRequestForm":
			case "json/me2meSetDefAccForm":
			case "json/me2meSetDefAcc":
			case "json/searchTemplatesAndServices":
			case "json/searchPayments":
			case "json/getAlias":
			case "json/setAlias":
			case "json/deleteAlias":
			case "json/getInvestingPromoToClient":
				break;
			default:
				return null;
		}
		BankState.Session session = state.session(p.get("sessionId"));
		if (session == null || session.registration) {
			return BankApi.Reply.error(BankApi.SESSION_EXPIRED, "Сессия истекла");
		}
		synchronized (state) {
			JSONObject c = session.client;
			join(c);
			try {
				switch (path) {
					case "json/getDocsToSign": return docsToSign(c, bank(c, p));
					case "json/me2meRequestForm": return me2meRequestForm(c, bank(c, p));
					case "json/me2meSetDefAccForm": return me2meSetDefAccForm(c, bank(c, p));
					case "json/me2meSetDefAcc": return me2meSetDefAcc(c, p, body);
					case "json/searchTemplatesAndServices": return search(c, bank(c, p), p, false);
					case "json/searchPayments": return search(c, bank(c, p), p, true);
					case "json/getAlias": return alias(c, bank(c, p));
					case "json/setAlias": return setAlias(c, bank(c, p), p);
					case "json/deleteAlias": return deleteAlias(c, bank(c, p), p);
					default: return investingPromo(c);
				}
			} catch (Refused e) {
				return BankApi.Reply.error(e.code, e.getMessage());
			}
		}
	}

	/** the client's part of mobws-seed.json, copied into the client once */
	private void join(JSONObject client) throws JSONException {
		if (!joined.add(client)) {
			return;
		}
		BankState.addSeed(client, seed.getJSONObject("clients"));
	}

	/** the bank of the request, one of the client's banks */
	private JSONObject bank(JSONObject client, Map<String, String> p) {
		String id = p.get("bankId");
		JSONArray ids = client.optJSONArray("bankIds");
		for (int i = 0; id != null && ids != null && i < ids.length(); i++) {
			if (id.trim().equals(String.valueOf(ids.optLong(i)))) {
				return state.bank(ids.optLong(i));
			}
		}
		throw new Refused(BankApi.INVALID_PARAMETERS, "Неверные параметры запроса: банк клиента не найден");
	}

	private static long bankId(JSONObject bank) {
		return bank.optLong("id");
	}

	// ------------------------------------------------------------------ documents to sign

	/**
	 * The client's documents of the bank; the status follows from the dates: signed, waiting to be
	 * signed (with a warning where the document has one), or past its time to sign.
	 */
	private BankApi.Reply docsToSign(JSONObject c, JSONObject bank) throws JSONException {
		JSONArray documents = new JSONArray();
		Date today = day(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date()));
		for (JSONObject doc : BankState.list(c.optJSONArray("docsToSign"))) {
			if (doc.optLong("bankId", bankId(bank)) != bankId(bank)) {
				continue;
			}
			String signed = doc.optString("dateSign", "");
			String before = doc.optString("signBefore", "");
			JSONObject status = new JSONObject();
			if (!signed.isEmpty()) {
				status.put("code", "SIGNED").put("comment", "Подписан " + signed);
			} else if (!before.isEmpty() && day(before).before(today)) {
				status.put("code", "NEED_TO_SIGN_WASTED").put("comment", "Срок подписания истёк " + before);
			} else if (!doc.optString("warning").isEmpty()) {
				status.put("code", "WARNING_SIGN").put("comment", doc.optString("warning"));
			} else {
				status.put("code", "NEED_TO_SIGN").put("comment", before.isEmpty() ? "Ожидает подписания" : "Подписать до " + before);
			}
			JSONArray options = new JSONArray();
			for (JSONObject option : BankState.list(doc.optJSONArray("options"))) {
				options.put(new JSONObject().put("priority", option.optInt("priority")).put("name", option.optString("name"))
						.put("def", option.optBoolean("def")).put("required", option.optBoolean("required"))
						.put("selected", option.optBoolean("selected", option.optBoolean("def"))));
			}
			documents.put(new JSONObject().put("docId", doc.getLong("docId")).put("date", doc.optString("date"))
					.put("dateSign", signed).put("docName", doc.optString("docName")).put("fileName", doc.optString("fileName"))
					.put("comment", doc.opt("comment")).put("detailInfo", doc.optString("detailInfo")).put("status", status)
					.put("options", options));
		}
		return BankApi.Reply.ok(new JSONObject().put("documents", documents));
	}

	private static Date day(String text) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(text);
		} catch (ParseException e) {
			throw new IllegalStateException("a date of mobws-seed.json is broken: " + text, e);
		}
	}

	// ------------------------------------------------------------------ me2me

	/** the SBP banks other than the client's bank: those a transfer to oneself may come from */
	private JSONArray otherSbpBanks(JSONObject bank) throws JSONException {
		JSONArray banks = new JSONArray();
		for (JSONObject item : BankState.list(screens.getJSONArray("fpsBanks"))) {
			if (!item.optString("name").equalsIgnoreCase(bank.optString("name"))) {
				banks.put(new JSONObject(item.toString()));
			}
		}
		return banks;
	}

	private BankApi.Reply me2meRequestForm(JSONObject c, JSONObject bank) throws JSONException {
		JSONObject texts = seed.getJSONObject("me2me");
		return BankApi.Reply.ok(new JSONObject().put("payerBanks", otherSbpBanks(bank))
				.put("infoBlock", texts.getJSONObject("requestInfoBlock")));
	}

	private BankApi.Reply me2meSetDefAccForm(JSONObject c, JSONObject bank) throws JSONException {
		JSONArray banks = otherSbpBanks(bank);
		JSONArray selected = new JSONArray();
		JSONArray chosen = c.optJSONArray("me2meBanks");
		for (int i = 0; chosen != null && i < chosen.length(); i++) {
			for (JSONObject item : BankState.list(banks)) {
				if (item.optString("id").equals(chosen.optString(i))) selected.put(item);
			}
		}
		return BankApi.Reply.ok(new JSONObject().put("infoBlock", seed.getJSONObject("me2me").getJSONObject("setDefAccInfoBlock"))
				.put("banks", banks).put("selectedBanks", selected).put("selectedAccount", c.opt("me2meDefAcc")));
	}

	/**
	 * The account that the banks chosen by the client may debit for transfers to the client's
	 * other banks.
	 */
	private BankApi.Reply me2meSetDefAcc(JSONObject c, Map<String, String> p, JSONObject body) throws JSONException {
		JSONObject sent = body == null ? new JSONObject() : body;
		Map<String, String> params = new LinkedHashMap<>(p);
		if (sent.has("bankId")) params.put("bankId", sent.optString("bankId"));
		JSONObject bank = bank(c, params);
		JSONObject account = account(c, sent.optString("accountId", p.get("accountId")));
		if (account == null || account.optLong("bankId") != bankId(bank)) {
			throw new Refused(OBJECT_NOT_FOUND, "Счёт не найден");
		}
		if (!"RUB".equals(account.getJSONObject("currency").optString("code"))) {
			throw new Refused(BankApi.SERVER_MESSAGE, "Нужен счёт в рублях");
		}
		JSONArray banks = otherSbpBanks(bank);
		JSONArray chosen = new JSONArray();
		JSONArray wanted = sent.optJSONArray("selectedBanks");
		for (int i = 0; wanted != null && i < wanted.length(); i++) {
			boolean known = false;
			for (JSONObject item : BankState.list(banks)) {
				known |= item.optString("id").equals(wanted.optString(i));
			}
			if (!known) throw new Refused(BankApi.INVALID_PARAMETERS, "Неверные параметры запроса: банк " + wanted.optString(i) + " не участвует в СБП");
			chosen.put(wanted.optString(i));
		}
		c.put("me2meDefAcc", account.optString("productId"));
		c.put("me2meBanks", chosen);
		return BankApi.Reply.ok(null);
	}

	private static JSONObject account(JSONObject client, String id) {
		for (JSONObject account : BankState.list(client.optJSONArray("accounts"))) {
			if (id != null && (id.equals(account.optString("productId")) || id.equals(account.optString("id")))) return account;
		}
		return null;
	}

	// ------------------------------------------------------------------ search

	/**
	 * Templates and services whose name holds the text, or whose service's INN it is; the services of the
	 * chosen town come apart as areaServices. The datadroid search (whole) has the templates whole, as the
	 * template list does.
	 */
	private BankApi.Reply search(JSONObject c, JSONObject bank, Map<String, String> p, boolean whole) throws JSONException {
		String text = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
		if (text.length() < 3) {
			throw new Refused(BankApi.INVALID_PARAMETERS, "Введите не менее 3 символов");
		}
		String town = null;
		for (JSONObject city : BankState.list(screens.getJSONObject("cardIssueProducts").optJSONArray("cities"))) {
			if (city.optString("id").equals(p.get("townId"))) town = city.optString("name");
		}
		Map<String, JSONObject> all = new LinkedHashMap<>();
		for (JSONObject service : BankState.list(state.seed.getJSONObject("catalogue").optJSONArray("servicesOnMain"))) {
			all.put(service.optString("id"), new JSONObject(service.toString()));
		}
		for (JSONObject service : BankState.list(screens.optJSONArray("services"))) {
			JSONObject known = all.get(service.optString("id"));
			if (known == null) all.put(service.optString("id"), known = new JSONObject());
			for (Iterator<String> keys = service.keys(); keys.hasNext(); ) {
				String key = keys.next();
				if (!known.has(key)) known.put(key, service.get(key));
			}
		}
		JSONArray templates = new JSONArray();
		for (JSONObject template : BankState.list(c.optJSONArray("templates"))) {
			JSONObject service = all.get(template.optJSONObject("params") == null ? "" : template.getJSONObject("params").optString("serviceId"));
			if (template.optString("name").toLowerCase(Locale.ROOT).contains(text) || service != null && text.equals(service.optString("inn"))) {
				JSONObject found = new JSONObject();
				for (String key : new String[] {"id", "name", "color", "iconType", "sum", "currency"}) {
					if (template.has(key)) found.put(key, template.get(key));
				}
				templates.put(whole ? template : found);
			}
		}
		JSONArray areaServices = new JSONArray();
		JSONArray services = new JSONArray();
		for (JSONObject service : all.values()) {
			if (!service.optString("name").toLowerCase(Locale.ROOT).contains(text) && !text.equals(service.optString("inn"))) {
				continue;
			}
			JSONObject found = new JSONObject();
			for (String key : new String[] {"id", "name", "categoryCode", "categoryName", "pfmIcon"}) {
				if (service.has(key)) found.put(key, service.get(key));
			}
			(town != null && town.equals(service.optString("city")) ? areaServices : services).put(found);
		}
		return BankApi.Reply.ok(new JSONObject().put("templates", templates).put("areaServices", areaServices).put("services", services));
	}

	// ------------------------------------------------------------------ alias (transfers by phone)

	/** product ids of the client's working rouble cards of the bank */
	private static JSONArray aliasCards(JSONObject c, JSONObject bank) {
		JSONArray cards = new JSONArray();
		for (JSONObject account : BankState.list(c.optJSONArray("accounts"))) {
			for (JSONObject limit : BankState.list(account.optJSONArray("limits"))) {
				for (JSONObject card : BankState.list(limit.optJSONArray("cards"))) {
					JSONObject currency = card.optJSONObject("currency");
					if (card.optLong("bankId", account.optLong("bankId")) == bankId(bank) && "WORK".equals(card.optString("status"))
							&& currency != null && "RUB".equals(currency.optString("code"))) {
						cards.put(card.optString("productId"));
					}
				}
			}
		}
		return cards;
	}

	private BankApi.Reply alias(JSONObject c, JSONObject bank) throws JSONException {
		JSONObject texts = seed.getJSONObject("alias");
		JSONObject alias = c.optJSONObject("alias");
		String active = alias == null || alias.optLong("bankId") != bankId(bank) ? null : alias.optString("activeCard", null);
		return BankApi.Reply.ok(new JSONObject().put("infoBlock", texts.getJSONObject("infoBlock"))
				.put("phone", c.getJSONObject("user").optString("phone")).put("listCard", aliasCards(c, bank))
				.put("activeCard", active).put("agreement", texts.optString("agreement")));
	}

	private static String digits(String phone) {
		String digits = phone == null ? "" : phone.replaceAll("\\D", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	private static void ownPhone(JSONObject c, Map<String, String> p) {
		String sent = digits(p.get("phoneNumber"));
		if (sent.length() < 10 || !sent.equals(digits(c.optJSONObject("user").optString("phone")))) {
			throw new Refused(BankApi.SERVER_MESSAGE, "Номер телефона не принадлежит клиенту");
		}
	}

	private BankApi.Reply setAlias(JSONObject c, JSONObject bank, Map<String, String> p) throws JSONException {
		ownPhone(c, p);
		String card = p.get("cardId");
		JSONArray cards = aliasCards(c, bank);
		boolean known = false;
		for (int i = 0; card != null && i < cards.length(); i++) {
			known |= card.equals(cards.optString(i));
		}
		if (!known) {
			throw new Refused(BankApi.INVALID_PARAMETERS, "Выберите карту для зачисления переводов");
		}
		c.put("alias", new JSONObject().put("bankId", bankId(bank)).put("activeCard", card));
		return BankApi.Reply.ok(null);
	}

	private BankApi.Reply deleteAlias(JSONObject c, JSONObject bank, Map<String, String> p) {
		ownPhone(c, p);
		JSONObject alias = c.optJSONObject("alias");
		if (alias == null || alias.optLong("bankId") != bankId(bank)) {
			throw new Refused(OBJECT_NOT_FOUND, "Номер телефона не привязан к карте");
		}
		c.remove("alias");
		return BankApi.Reply.ok(null);
	}

	// ------------------------------------------------------------------ investing

	/** enrols the client in the investing promo once; the answer tells since when */
	private BankApi.Reply investingPromo(JSONObject c) throws JSONException {
		if (!c.has("investingPromo")) {
			c.put("investingPromo", new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date()));
		}
		return BankApi.Reply.ok("Вы участвуете в инвестиционной акции с " + c.getString("investingPromo"));
	}

	// ------------------------------------------------------------------ keycloak

	/**
	 * The password grant of OAuth 2.0: a known client with its secret and a known user with the
	 * password get a new access and refresh token; anything else gets the protocol's error.
	 */
	private void token(HttpExchange exchange, Map<String, String> p) throws IOException {
		try {
			JSONObject keycloak = seed.getJSONObject("keycloak");
			if (!"password".equals(p.get("grant_type"))) {
				send(exchange, 400, error("unsupported_grant_type", "Unsupported grant_type"));
				return;
			}
			if (!matches(keycloak.getJSONArray("clients"), "clientId", p.get("client_id"), "secret", p.get("client_secret"))) {
				send(exchange, 401, error("invalid_client", "Invalid client credentials"));
				return;
			}
			if (!matches(keycloak.getJSONArray("users"), "username", p.get("username"), "password", p.get("password"))) {
				send(exchange, 400, error("invalid_grant", "Invalid user credentials"));
				return;
			}
			// The tokens are random UUIDs rather than the signed JWTs that Keycloak issues, so no
			// claims can be read from them and nothing here checks them later.
			send(exchange, 200, new JSONObject().put("access_token", UUID.randomUUID().toString())
					.put("expires_in", keycloak.getInt("accessTokenLifetime"))
					.put("refresh_expires_in", keycloak.getInt("refreshTokenLifetime"))
					.put("refresh_token", UUID.randomUUID().toString()).put("token_type", "Bearer")
					.put("scope", p.getOrDefault("scope", "")).toString());
		} catch (JSONException e) {
			send(exchange, 500, "{\"error\":\"server_error\"}");
		}
	}

	private static boolean matches(JSONArray entries, String idKey, String id, String secretKey, String secret) {
		for (JSONObject entry : BankState.list(entries)) {
			if (entry.optString(idKey).equals(id)) return entry.optString(secretKey).equals(secret);
		}
		return false;
	}

	private static String error(String code, String description) throws JSONException {
		return new JSONObject().put("error", code).put("error_description", description).toString();
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
