/*
 * Base class for requests whose payload is a Gson JsonObject rather than name/value parameters
 * alone. Subclasses set requestObject. It is used alongside the inherited parameters for lookup,
 * equality, debug text, emptiness checks and parcelling. isContentTypeJson marks the body of every
 * subclass as JSON.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;

import com.google.custom.patched.json.Gson;
import com.google.custom.patched.json.JsonElement;
import com.google.custom.patched.json.JsonObject;
import com.google.custom.patched.json.JsonPrimitive;

import java.lang.reflect.Type;

import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Parameter;

public abstract class JsonRequest extends Request {
	protected Gson gson;
	protected JsonObject requestObject;

	protected JsonRequest(final String url, NetworkConnection.Method httpMethod) {
		super(url, httpMethod);
		if (gson == null) {
			gson = new Gson();
		}
	}

	protected JsonRequest(String url, boolean isPostMethod) {
		super(url, isPostMethod);
		if (gson == null) {
			gson = new Gson();
		}
	}

	@Override
	public String getParameterValue(String key) {
		// A primitive value in requestObject takes precedence over an inherited parameter with the
		// same key. Objects, arrays and absent keys fall back to the base lookup.
		JsonElement element = requestObject.get(key);
		if (element instanceof JsonPrimitive) {
			return element.getAsString();
		} else {
			return super.getParameterValue(key);
		}
	}

	@Override
	public void setParametersFromNewRequest(final ru.taltavia.faktura.network.request.Request request) {
		super.setParametersFromNewRequest(request);
		if (request instanceof JsonRequest) {
			// The reference is shared, not copied, so later changes to one request's object show
			// up in the other.
			requestObject = ((JsonRequest) request).requestObject;
		}
	}

	@Override
	protected boolean equalsParameters(final ru.taltavia.faktura.network.request.Request other) {
		boolean result = true;
		// Two requests match only when both are JsonRequests, their objects are the same reference
		// or equal by JsonObject.equals, and the base parameters match too. A null object never
		// matches a non-null one.
		result = (result && (other instanceof JsonRequest)
				&& (((JsonRequest) other).requestObject == requestObject || (requestObject != null && requestObject
				.equals(((JsonRequest) other).requestObject))));
		result = result && super.equalsParameters(other);
		return result;
	}

	@Override
	public String parametersToString() {
		// Produces text shaped like {"info":{...},"requestObject":{...}}, putting both parameter
		// sources into one string.
		JsonObject info = new JsonObject();
		for (Parameter parameter : parameters) {
			info.addProperty(parameter.getName(), parameter.getValue());
		}
		JsonObject result = new JsonObject();
		result.add("info", info);
		result.add("requestObject", requestObject);
		return result.toString();
	}

	@Override
	public boolean hasParameters() {
		// A request counts as having parameters if either the base list or requestObject holds
		// something.
		return super.hasParameters() || requestObject != null;
	}

	protected JsonRequest(final Parcel in) {
		super(in);
		if (gson == null) {
			gson = new Gson();
		}
		// Must read the JSON string at the same point where writeToParcel wrote it, right after
		// the base fields.
		requestObject = gson.fromJson(in.readString(), JsonObject.class);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		if (gson == null) {
			gson = new Gson();
		}
		dest.writeString(gson.toJson(requestObject));
	}

	@Override
	public boolean isContentTypeJson() {
		return true;
	}

	/**
	 * Pairs a value with its reflective Type, which Gson needs to serialize generic types
	 * correctly.
	 */
	public interface Value {
		Object getElement();

		Type getTypeElement();
	}

}
