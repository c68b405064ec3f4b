/*
 * Describes one server call: the target address, the HTTP method, ordered parameters and flags
 * that steer how RequestService runs it. A constructor fixes url and method and takes the next id
 * from a process-wide counter. Callers then append parameters and set flags, and the service reads
 * getFullUrl, getParametersToSend and, when marked, preprocess before it hands the answer to parse
 * or parseIs. The base url is shared static state that is filled lazily from resources. The Parcel
 * constructor restores every field except the listener, in the exact order writeToParcel wrote
 * them.
 */
package ru.taltavia.faktura.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.taltavia.faktura.R;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * A request to the bank server: a relative path (or an absolute URL), an HTTP method and named
 * parameters. The answer is turned into a Bundle by {@link #parse(String)} (or, for binary
 * answers, by {@link #parseIs(InputStream, Bundle)}). Requests are Parcelable so that screens can
 * keep them over recreation; the listener is not parcelled and is attached again by the screen.
 */
public abstract class Request implements Parcelable {

	/** Answer read as text and handed to parse(String). */
	public static final int CONTENT_TYPE_TEXT = 0;

	/**
	 * A bit flag for addActions; flags are combined by OR, so further flags can share the same
	 * int.
	 */
	public static final int ACTION_PREPROCESS = 1;

	/**
	 * Shared by all requests, so each new instance gets the next id; a request restored from a
	 * Parcel keeps its old id and does not draw a new one.
	 */
	private static final AtomicInteger ID_GENERATOR = new AtomicInteger();
	/**
	 * Filled lazily by getBaseUrl and guarded by the class lock through the two synchronized
	 * accessors.
	 */
	private static String baseUrl;

	/**
	 * Kept in insertion order and may hold the same name more than once; getParameterValue returns
	 * the last match.
	 */
	protected List<Parameter> parameters = new ArrayList<>();

	private final String url;
	private final NetworkConnection.Method method;
	private final boolean needDefaultParameters;
	private int contentType = CONTENT_TYPE_TEXT;
	private int actions;
	private boolean cacheDataEnabled;
	private boolean returnWithError;
	private int reqId;
	private String confirmDialogMessage;
	private Bundle bundle;
	/**
	 * Not written to the Parcel, so a restored request has no listener until addListener is called
	 * again.
	 */
	private transient RequestListener listener;

	protected Request(String url) {
		this(true, url, NetworkConnection.Method.GET);
	}

	protected Request(String url, NetworkConnection.Method method) {
		this(true, url, method);
	}

	/**
	 * Unlike the other short constructors, this form defaults to POST.
	 */
	protected Request(String url, boolean needDefaultParameters) {
		this(needDefaultParameters, url, NetworkConnection.Method.POST);
	}

	protected Request(boolean needDefaultParameters, String url, NetworkConnection.Method method) {
		this.url = url;
		// A null method falls back to GET, so getMethod never returns null and writeToParcel can
		// always take the ordinal.
		this.method = method == null ? NetworkConnection.Method.GET : method;
		this.needDefaultParameters = needDefaultParameters;
		// The first request gets id 1, the next one 2, and so on.
		this.reqId = ID_GENERATOR.incrementAndGet();
	}

	/**
	 * The server's base URL: set by {@link #setBaseUrl(String)}, else the resource
	 * R.string.server_base_url.
	 */
	public static synchronized String getBaseUrl() {
		// When no app context exists yet, nothing is cached and null is returned, so a later call
		// tries again.
		if (baseUrl == null && CoreApp.getAppContext() != null) {
			baseUrl = CoreApp.getAppContext().getString(R.string.server_base_url);
		}
		return baseUrl;
	}

	public static synchronized void setBaseUrl(String url) {
		baseUrl = url;
	}

	/**
	 * Certificates are checked only against an https server.
	 */
	public static boolean isSslValidationEnabled() {
		String base = getBaseUrl();
		return base != null && base.startsWith("https");
	}

	public static String getParameterValueByName(String url, String name) {
		// A null or empty url gives null without any parsing.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			// getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
			// such as "mailto:x"; that case is turned into null.
			return Uri.parse(url).getQueryParameter(name);
		} catch (UnsupportedOperationException e) {
			return null;
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The address the request goes to: an absolute url as it is, a relative one after the base url.
	 */
	public String getFullUrl() {
		if (isAbsolute()) {
			return url;
		}
		String base = getBaseUrl();
		if (base == null) {
			base = "";
		}
		// A slash is added only when it is missing; an empty base stays empty, so the result is
		// just the url.
		if (!base.isEmpty() && !base.endsWith("/")) {
			base = base + "/";
		}
		return base + (url == null ? "" : url);
	}

	private boolean isAbsolute() {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public NetworkConnection.Method getMethod() {
		return method;
	}

	public String getLocale() {
		return CoreApp.isRu() ? "ru" : "en";
	}

	// ---------------------------------------------------------------- parameters

	public void appendParameter(String paramName, String paramValue) {
		// A null name is dropped silently, while a null value is kept.
		if (paramName == null) {
			return;
		}
		parameters.add(new Parameter(paramName, paramValue));
	}

	public void appendParameter(String paramName, Object paramValue) {
		// Other values go through String.valueOf, so true becomes "true"; null stays null rather
		// than becoming "null".
		appendParameter(paramName, paramValue == null ? null : String.valueOf(paramValue));
	}

	public void appendParameters(Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				appendParameter(entry.getKey(), entry.getValue());
			}
		}
	}

	public String getParameterValue(String key) {
		// Searches from the end so that a later append of the same name wins; after
		// setVerificationCode is called twice, the newer code is returned.
		for (int i = parameters.size() - 1; i >= 0; i--) {
			Parameter parameter = parameters.get(i);
			if (TextUtils.equals(key, parameter.getName())) {
				return parameter.getValue();
			}
		}
		return null;
	}

	private boolean hasParameter(String name) {
		for (Parameter parameter : parameters) {
			if (TextUtils.equals(name, parameter.getName())) {
				return true;
			}
		}
		return false;
	}

	public List<Parameter> getParameters() {
		// Returns the live list, so callers can change this request's parameters through it.
		return parameters;
	}

	/**
	 * The parameters actually sent: the request's own ones and, when it needs them, the default
	 * ones (session id and language) - these only to the bank's server, never to another host.
	 */
	public List<Parameter> getParametersToSend() {
		// Works on a copy, so the defaults are never stored in parameters and repeated calls don't
		// pile them up.
		List<Parameter> result = new ArrayList<>(parameters);
		// A request built with needDefaultParameters false, which the (url, boolean) constructor
		// allows, gets no defaults at all.
		if (needDefaultParameters && !isAbsolute()) {
			String sessionId = AbstractSession.getSessionId();
			// A sessionId or locale that the caller supplied takes priority, and an empty session
			// id is left out rather than sent empty.
			if (!TextUtils.isEmpty(sessionId) && !hasParameter("sessionId")) {
				result.add(new Parameter("sessionId", sessionId));
			}
			if (!hasParameter("locale")) {
				result.add(new Parameter("locale", getLocale()));
			}
		}
		return result;
	}

	public void setParametersFromNewRequest(Request request) {
		// Copies the other request's list, so later appends to either request don't affect the
		// other.
		parameters = new ArrayList<>(request.parameters);
	}

	protected boolean equalsParameters(Request other) {
		// List.equals compares element by element in order, so the same pairs in a different order
		// are unequal.
		return other != null && parameters.equals(other.parameters);
	}

	public String parametersToString() {
		StringBuilder builder = new StringBuilder();
		for (Parameter parameter : parameters) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Values are written as they are, and a null value prints as "null"; for example a=1
			// and b=2 give "a=1&b=2".
			builder.append(parameter.getName()).append('=').append(parameter.getValue());
		}
		return builder.toString();
	}

	public boolean hasParameters() {
		return !parameters.isEmpty();
	}

	public String getVerificationCode() {
		return getParameterValue("verificationCode");
	}

	public void setVerificationCode(String verificationCode) {
		// Appends rather than replaces: both codes are then sent, and getVerificationCode returns
		// the newest one because it scans from the end.
		appendParameter("verificationCode", verificationCode);
	}

	public void setSure(boolean sure) {
		// Sent as the text "true" or "false".
		appendParameter("sure", sure);
	}

	// ---------------------------------------------------------------- processing

	public boolean isContentTypeJson() {
		return false;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * A content type other than text means that the answer is a file given to parseIs.
	 */
	public boolean isBinaryContent() {
		// Any non-zero value counts as binary, because only CONTENT_TYPE_TEXT is 0.
		return contentType != CONTENT_TYPE_TEXT;
	}

	/**
	 * Marks steps to do before sending: ACTION_PREPROCESS makes the service call preprocess();
	 * 0 clears every mark.
	 */
	public void addActions(int actions) {
		// Zero resets the flags and any other value is ORed in, so a single flag can't be removed
		// on its own.
		if (actions == 0) {
			this.actions = 0;
		} else {
			this.actions |= actions;
		}
	}

	public boolean hasAction(int action) {
		return (actions & action) != 0;
	}

	/**
	 * Work done before the request is sent. A non-null Bundle is the result and nothing is sent.
	 */
	public Bundle preprocess() throws DataException, ConnectionException {
		return null;
	}

	public abstract Bundle parse(String response) throws JSONException, CustomRequestException, DataException;

	/**
	 * Reads a binary answer; puts what it got into extras and returns true on success.
	 */
	public boolean parseIs(InputStream data, Bundle extras) {
		// The default returns false, which RequestService turns into a data error whenever an
		// answer arrives as a stream.
		return false;
	}

	public void setCacheDataEnabled(boolean cacheDataEnabled) {
		this.cacheDataEnabled = cacheDataEnabled;
	}

	public boolean isCacheDataEnabled() {
		return cacheDataEnabled;
	}

	// ---------------------------------------------------------------- listener and state

	public Request addListener(RequestListener listener) {
		// Replaces any earlier listener and returns this, so the call can be chained.
		this.listener = listener;
		return this;
	}

	public RequestListener getListener() {
		return listener;
	}

	public boolean isReturnWithError() {
		return returnWithError;
	}

	public void setReturnWithError(boolean returnWithError) {
		this.returnWithError = returnWithError;
	}

	public int getReqId() {
		return reqId;
	}

	public String getConfirmDialogMessage() {
		return confirmDialogMessage;
	}

	public void setConfirmDialogMessage(String confirmDialogMessage) {
		this.confirmDialogMessage = confirmDialogMessage;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the exact same class, so a subclass instance never equals its parent's, even
		// when the url matches.
		if (o == null || o.getClass() != getClass()) return false;
		Request other = (Request) o;
		// The id, the flags and the listener are not compared, so two requests built separately
		// with the same url, method and parameters are equal.
		return TextUtils.equals(url, other.url) && method == other.method && equalsParameters(other);
	}

	@Override
	public int hashCode() {
		// Uses only the url and the class name, which equals also checks, so equal requests hash
		// alike; leaving out the changeable parameter list keeps the hash stable while parameters
		// are appended.
		return (url == null ? 0 : url.hashCode()) * 31 + getClass().getName().hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + url + "}";
	}

	// ---------------------------------------------------------------- Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		// The method is stored as its enum ordinal, so reordering the NetworkConnection.Method
		// constants would restore saved requests with the wrong method.
		dest.writeInt(method.ordinal());
		dest.writeInt(needDefaultParameters ? 1 : 0);
		dest.writeInt(contentType);
		dest.writeInt(actions);
		dest.writeInt(cacheDataEnabled ? 1 : 0);
		dest.writeInt(returnWithError ? 1 : 0);
		dest.writeInt(reqId);
		dest.writeString(confirmDialogMessage);
		dest.writeBundle(bundle);
		// Parameters go last, and reading them needs Parameter.CREATOR.
		dest.writeTypedList(parameters);
	}

	protected Request(Parcel in) {
		url = in.readString();
		// Reads the fields in exactly the order they were written; changing only one side shifts
		// every later field.
		method = NetworkConnection.Method.values()[in.readInt()];
		needDefaultParameters = in.readInt() == 1;
		contentType = in.readInt();
		actions = in.readInt();
		cacheDataEnabled = in.readInt() == 1;
		returnWithError = in.readInt() == 1;
		reqId = in.readInt();
		confirmDialogMessage = in.readString();
		// Uses this class's loader so that custom Parcelables inside the bundle can be found.
		bundle = in.readBundle(getClass().getClassLoader());
		parameters = new ArrayList<>();
		// A fresh list is created first because readTypedList fills the list it is given.
		in.readTypedList(parameters, Parameter.CREATOR);
	}
}
