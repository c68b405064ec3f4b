// Stand-in bank server's state: clients, banks, sessions and device instances, seeded from bank-data.json.
package stubs.bank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's memory. Everything an answer needs is read from here and every change is written
 * here, so a later request sees it.
 */
public final class BankState {

	/** a signed-in (or registering) client on one device */
	public static final class Session {
		public final String id;
		public final JSONObject client;
		public final boolean registration;
		public String instanceId;
		public String pushCode;
		public long lastAccess;

		Session(String id, JSONObject client, boolean registration) {
			this.id = id;
			this.client = client;
			this.registration = registration;
			this.lastAccess = System.currentTimeMillis();
		}
	}

	/** a device known to the server; a PIN may be set on it */
	public static final class Instance {
		public final String id;
		public final String login;
		public String pin;
		public String pushId;

		Instance(String id, String login) {
			this.id = id;
			this.login = login;
		}
	}

	public final JSONObject seed;
	public final long sessionTimeMs;
	public final int maxLoginAttempts;
	final List<JSONObject> clients = new ArrayList<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Instance> instances = new HashMap<>();
	final Map<String, Integer> failedLogins = new HashMap<>();
	final Map<String, JSONObject> banks = new HashMap<>();
	private long nextId = 1000;

	private BankState(JSONObject seed) throws JSONException {
		this.seed = seed;
		this.sessionTimeMs = seed.optLong("sessionTime", 600) * 1000L;
		this.maxLoginAttempts = seed.optInt("maxLoginAttempts", 3);
		JSONArray bankList = seed.getJSONArray("banks");
		for (int i = 0; i < bankList.length(); i++) {
			JSONObject bank = bankList.getJSONObject(i);
			banks.put(String.valueOf(bank.getLong("id")), bank);
		}
		JSONArray clientList = seed.getJSONArray("clients");
		for (int i = 0; i < clientList.length(); i++) {
			clients.add(clientList.getJSONObject(i));
		}
		for (JSONObject client : clients) {
			for (JSONObject account : list(client.optJSONArray("accounts"))) {
				nextId = Math.max(nextId, account.optLong("id") + 1);
			}
		}
	}

	public static BankState load() throws IOException {
		try (InputStream in = BankState.class.getResourceAsStream("/stubs/bank/bank-data.json")) {
			if (in == null) {
				throw new IOException("bank-data.json is missing");
			}
			return new BankState(new JSONObject(BankServer.readBody(in)));
		} catch (JSONException e) {
			throw new IOException("bank-data.json is broken", e);
		}
	}

	/** Copies into the client, once per key it lacks, the seed's part for its login (a copy, not shared). */
	static void addSeed(JSONObject client, JSONObject seedClients) throws JSONException {
		JSONObject extra = seedClients.optJSONObject(client.optString("login"));
		for (Iterator<String> keys = extra == null ? null : extra.keys(); keys != null && keys.hasNext(); ) {
			String key = keys.next();
			if (!client.has(key)) {
				client.put(key, new JSONObject(new JSONObject().put("v", extra.get(key)).toString()).get("v"));
			}
		}
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> result = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					result.add(item);
				}
			}
		}
		return result;
	}

	public synchronized JSONObject clientByLogin(String login) {
		if (login == null) {
			return null;
		}
		String digits = login.replaceAll("\\D", "");
		for (JSONObject client : clients) {
			if (login.equalsIgnoreCase(client.optString("login"))) {
				return client;
			}
			// a client signs in by their phone number too (+7..., 8..., any separators)
			String phone = client.optJSONObject("user") == null ? "" : client.optJSONObject("user").optString("phone").replaceAll("\\D", "");
			if (digits.length() >= 10 && phone.length() >= 10
					&& digits.substring(digits.length() - 10).equals(phone.substring(phone.length() - 10))) {
				return client;
			}
		}
		return null;
	}

	synchronized List<JSONObject> allClients() {
		return new ArrayList<>(clients);
	}

	public synchronized Session newSession(JSONObject client, boolean registration) {
		Session session = new Session(UUID.randomUUID().toString(), client, registration);
		sessions.put(session.id, session);
		return session;
	}

	/**
	 * The live session with this id; an expired one is dropped and null returned.
	 */
	public synchronized Session session(String id) {
		Session session = id == null ? null : sessions.get(id);
		if (session == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (now - session.lastAccess > sessionTimeMs) {
			sessions.remove(id);
			return null;
		}
		session.lastAccess = now;
		return session;
	}

	public synchronized Session sessionOf(String login) {
		for (Session session : sessions.values()) {
			if (session.client != null && login.equalsIgnoreCase(session.client.optString("login"))) {
				return session;
			}
		}
		return null;
	}

	public synchronized Instance newInstance(String login) {
		Instance instance = new Instance(UUID.randomUUID().toString(), login);
		instances.put(instance.id, instance);
		return instance;
	}

	public synchronized Instance instance(String id) {
		return id == null ? null : instances.get(id);
	}

	public synchronized void removeInstance(String id) {
		instances.remove(id);
	}

	synchronized int failedLogin(String login, boolean failed) {
		String key = login == null ? "" : login.toLowerCase();
		if (!failed) {
			failedLogins.remove(key);
			return 0;
		}
		int count = failedLogins.getOrDefault(key, 0) + 1;
		failedLogins.put(key, count);
		return count;
	}

	public synchronized JSONObject bank(long id) {
		return banks.get(String.valueOf(id));
	}

	synchronized long nextId() {
		return nextId++;
	}
}
