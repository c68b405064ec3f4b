/*
 * Keeps two maps guarded by the manager's own lock: inProgress links each running request to its
 * listeners, and finished holds an outcome that nobody was there to take. execute registers the
 * request, runs call on the pool, and posts the outcome to the main thread. There it goes to the
 * listeners still attached, or it is parked for callListenerWithCachedData. Requests are map keys,
 * so their equals and hashCode decide which calls count as the same request. Subclasses plug in a
 * result cache through checkRequestInCache and checkCache.
 */
package ru.taltavia.faktura.network.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;

/**
 * Runs requests off the main thread and hands their outcome to the listeners on the main thread.
 * A screen that goes away removes its listener; when it comes back it attaches the listener again
 * to a request still running, or gets the kept outcome of one that ended meanwhile.
 */
public class RequestManager {

	/**
	 * Protected so a subclass can hold the one instance. This class never assigns it.
	 */
	protected static RequestManager sInstance;

	/**
	 * The cached pool starts a new thread when all are busy and reuses idle ones, so requests
	 * never wait for each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Used to hand every outcome to the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** running requests and the listeners waiting for them */
	private final Map<Request, List<RequestListener>> inProgress = new HashMap<>();
	/** outcomes that no listener has taken yet */
	private final Map<Request, Outcome> finished = new HashMap<>();

	protected RequestManager() {
	}

	/**
	 * Starts the request. A request that is already running only gets its listener added. With
	 * the cache enabled a result kept by checkRequestInCache is delivered without a call, as a
	 * call's result is: on the main thread after the caller's turn (a screen asking from its
	 * onCreateView gets it once its view is there).
	 */
	public void execute(final Request request, Context context, boolean inBackground) {
		final RequestListener listener = request.getListener();
		if (request.isCacheDataEnabled()) {
			// The cache is checked outside the lock. A cached answer never enters inProgress or
			// finished.
			final Bundle cached = checkRequestInCache(request);
			if (cached != null) {
				// With no listener the cached result is simply dropped.
				mainHandler.post(() -> deliver(request, new Outcome(cached, null, null), listener == null ? null : single(listener)));
				return;
			}
		}
		synchronized (this) {
			// A new execute discards a kept outcome of an equal request, so
			// callListenerWithCachedData cannot later hand out the old result.
			finished.remove(request);
			List<RequestListener> listeners = inProgress.get(request);
			if (listeners != null) {
				// A listener that is already attached is not added twice, so it is called only
				// once.
				if (listener != null && !listeners.contains(listener)) {
					listeners.add(listener);
				}
				// An equal request already running is joined, so no second network call is made.
				return;
			}
			listeners = new ArrayList<>();
			// A request without a listener is still registered, so equal requests can join it and
			// its outcome is kept for later.
			if (listener != null) {
				listeners.add(listener);
			}
			inProgress.put(request, listeners);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. call turns the three checked exceptions into an Outcome,
				// so this task does not fail on them.
				final Outcome outcome = call(request);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						List<RequestListener> waiting;
						synchronized (RequestManager.this) {
							// Runs on the main thread under the lock, so it cannot interleave with
							// addRequestListener or removeRequestListener. If every listener has
							// left, the outcome is parked in finished.
							waiting = inProgress.remove(request);
							if (waiting == null || waiting.isEmpty()) {
								finished.put(request, outcome);
								waiting = null;
							}
						}
						if (waiting != null) {
							// Listeners are called outside the lock and on the main thread.
							deliver(request, outcome, waiting);
						}
					}
				});
			}
		});
	}

	private Outcome call(Request request) {
		try {
			// checkCache sees only successful results.
			Bundle result = RequestService.syncCall(request);
			checkCache(result);
			return new Outcome(result, null, null);
		} catch (ConnectionException e) {
			// Both connection failures and data failures keep only their message, which may be
			// null. Their resource ids are dropped.
			return new Outcome(null, e.getMessage(), null);
		} catch (DataException e) {
			return new Outcome(null, e.getMessage(), null);
		} catch (CustomRequestException e) {
			// A server error keeps the whole exception, including its code and details.
			return new Outcome(null, null, e);
		}
	}

	private void deliver(Request request, Outcome outcome, List<RequestListener> listeners) {
		if (listeners == null) {
			return;
		}
		// Set once for all listeners before any of them runs, and true for both custom and
		// connection failures.
		request.setReturnWithError(outcome.result == null);
		for (RequestListener listener : listeners) {
			// A custom error is checked first. Any other missing result counts as a connection
			// error, and everything else is a success.
			if (outcome.customError != null) {
				listener.onRequestCustomError(request, outcome.customError);
			} else if (outcome.result == null) {
				listener.onRequestConnectionError(request, outcome.connectionError);
			} else {
				listener.onRequestFinished(request, outcome.result);
			}
		}
	}

	private static List<RequestListener> single(RequestListener listener) {
		List<RequestListener> list = new ArrayList<>();
		list.add(listener);
		return list;
	}

	public synchronized boolean isRequestInProgress(Request request) {
		return inProgress.containsKey(request);
	}

	public synchronized void addRequestListener(RequestListener listener, Request request) {
		if (listener == null) {
			return;
		}
		List<RequestListener> listeners = inProgress.get(request);
		// Has no effect when the request is not running. A finished outcome is fetched through
		// callListenerWithCachedData instead.
		if (listeners != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeRequestListener(RequestListener listener) {
		if (listener == null) {
			return;
		}
		for (List<RequestListener> listeners : inProgress.values()) {
			// The lists stay in the map even when emptied, so the outcome of such a request is
			// parked in finished when it ends.
			listeners.remove(listener);
		}
	}

	/**
	 * Gives the listener the kept outcome of a request that ended while nobody was listening.
	 */
	public void callListenerWithCachedData(RequestListener listener, Request request) {
		Outcome outcome;
		synchronized (this) {
			// remove means a kept outcome is handed out at most once. With a null listener it is
			// taken and lost.
			outcome = finished.remove(request);
		}
		if (outcome != null && listener != null) {
			deliver(request, outcome, single(listener));
		}
	}

	/**
	 * A result kept for the request; null means the request must be sent.
	 */
	protected Bundle checkRequestInCache(Request request) {
		// By default nothing is cached, so every request is sent.
		return null;
	}

	/**
	 * Sees every successful result; subclasses keep what they want to reuse.
	 */
	protected void checkCache(Bundle result) {
	}

	/**
	 * A success has result set. A connection or data failure has a null result and a message,
	 * which may itself be null. A server error code has customError set.
	 */
	private static final class Outcome {
		final Bundle result;
		final String connectionError;
		final CustomRequestException customError;

		Outcome(Bundle result, String connectionError, CustomRequestException customError) {
			this.result = result;
			this.connectionError = connectionError;
			this.customError = customError;
		}
	}
}
