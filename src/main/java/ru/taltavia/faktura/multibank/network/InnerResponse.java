/*
 * Holds one API response's payload, message, result code and raw JSON, and is filled by a custom
 * Gson deserializer. The deserializer first parses the element normally, then stores a raw string
 * that wraps the JSON under a "response" key. If the payload object carries a "session" member, it
 * also passes that member to Session.parse, a side effect on shared session state that happens
 * during deserialization.
 */
package ru.taltavia.faktura.multibank.network;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ru.taltavia.faktura.multibank.datamanager.Session;

class InnerResponse<T> {
	T object;
	String message;
	int result;
	String raw;

	public static class Deserializer implements JsonDeserializer<InnerResponse> {
		@Override
		public InnerResponse deserialize(JsonElement json, Type unused, JsonDeserializationContext context) throws JsonParseException {
			// A fresh Gson has no adapters registered, so this parse does not re-enter this
			// deserializer.
			Gson gson = new Gson();
			InnerResponse response = gson.fromJson(json, unused);
			// For input {"result":0} the raw string becomes {"response":{"result":0}}.
			response.raw = "{\"response\":" + json.toString() + "}";
			JsonElement sessionJson = getFromJsonObject(json, "session");
			if (sessionJson != null) {
				// The cast throws ClassCastException if "session" is present but not a JSON
				// object, for example a string.
				JsonObject scSessionObject = (JsonObject) sessionJson;
				Session.parse(scSessionObject);
			}
			return response;
		}

		private static JsonElement getFromJsonObject(JsonElement object, String key) {
			if (object == null || !object.isJsonObject()) return null;

			JsonObject jsonObject = object.getAsJsonObject();
			// Only the nested "object" member is searched, as in {"object":{"session":{}}}; a
			// top-level "session" is not found.
			JsonElement objElement = jsonObject.get("object");
			if (objElement != null && objElement.isJsonObject()) {
				if (objElement.getAsJsonObject().has(key)) {
					return objElement.getAsJsonObject().get(key);
				}
			}
			return null;
		}
	}
}
