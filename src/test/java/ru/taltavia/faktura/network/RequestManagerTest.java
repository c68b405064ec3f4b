/*
 * Checks that requests run through RequestManager against a local BankServer give each attached
 * listener exactly one outcome, always on the main thread. startServer sets the device id,
 * installs the key store provider, starts the server, points Request at its URL and resets the
 * session before every test. end stops the server, clears the manager's cache and ends the app
 * process. run attaches a Recorder, executes the request and drives the main looper through
 * waitFor until the outcome lands. restored round-trips a request through a Parcel, as a recreated
 * screen would.
 */
package ru.taltavia.faktura.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.api.datadroid.LoginParametersHelper;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetMainPageRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.TransferRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.MainPageInfo;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.network.ApiProvider;
import ru.taltavia.faktura.multibank.network.ApiResponse;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import stubs.bank.BankServer;
import stubs.keystore.AndroidKeyStoreProvider;

/**
 * Requests run by the app's RequestManager against the bank stand-in, their outcome handed to the
 * listeners as the screens attach them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	/**
	 * The running server; end stops it, and some tests stop it part-way so that later requests
	 * fail with a connection error.
	 */
	private BankServer server;

	@Before
	public void startServer() throws Exception {
		// the device's id and key store, as the start gives them
		Settings.Secure.putString(FakturaApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c0a2b3d4e6f");
		AndroidKeyStoreProvider.install();
		// The base URL is read back from the started server and set on Request, so every request
		// in the test goes to this server.
		server = BankServer.start(0);
		Request.setBaseUrl(server.getBaseUrl());
		// Reset so that a sign-in left by an earlier test cannot make Session.logged() true or
		// leave a session id at the start.
		Session.resetSession();
	}

	@After
	public void end() throws Exception {
		server.stop();
		// RequestManager.from() is used in every test, so results kept for this test's requests
		// are cleared before the next test starts.
		RequestManager.from().clearCache();
		AppProcess.end();
	}

	/** what a listener got, and whether on the main thread */
	private static final class Recorder implements RequestListener {
		Bundle result;
		String connectionError;
		CustomRequestException customError;
		/**
		 * Counts outcomes of every kind; run asserts exactly one, so a request that reports both a
		 * result and an error fails the test.
		 */
		int calls;
		/**
		 * Starts true and is ANDed on each call, so a single outcome delivered off the main thread
		 * leaves it false for good.
		 */
		boolean onMainThread = true;

		private void called() {
			calls++;
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			called();
			result = resultData;
		}

		@Override
		public void onRequestConnectionError(Request request, String message) {
			called();
			connectionError = message;
		}

		@Override
		public void onRequestCustomError(Request request, CustomRequestException e) {
			called();
			customError = e;
		}

		/**
		 * Progress is neither recorded nor counted, so only final outcomes count toward run's
		 * single-call check.
		 */
		@Override
		public void onProgress(double percent) {
		}

		@Override
		public Context getContext() {
			return FakturaApp.getAppContext();
		}

		@Override
		public int getType() {
			return 0;
		}
	}

	/**
	 * The listener is attached before execute, so it is in place before the background work can
	 * finish; after waitFor exactly one outcome must have arrived.
	 */
	private static Recorder run(Request request) throws InterruptedException {
		Recorder recorder = new Recorder();
		RequestManager.from().execute(request.addListener(recorder));
		waitFor(recorder, request);
		assertEquals(1, recorder.calls);
		return recorder;
	}

	/** lets the background call end and the main thread take its outcome */
	private static void waitFor(Recorder recorder, Request request) throws InterruptedException {
		// Polls at most 1000 times at 10 ms, about 10 s, while no outcome has arrived and the
		// manager still reports the request running; each pass idles the main looper so that
		// outcomes posted there are delivered.
		for (int i = 0; i < 1000 && recorder.calls == 0 && RequestManager.from().isRequestInProgress(request); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the loop: if the request stopped being in progress before its
		// outcome ran on the main looper, this delivers it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the request as a Parcelable and reads it back into a new object, as saved screen
	 * state does; the tests then check that the manager still recognises the copy.
	 */
	private static <T extends Request> T restored(T request) {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(request, 0);
		// Rewinds the parcel so the read starts at the written data.
		parcel.setDataPosition(0);
		T copy = parcel.readParcelable(request.getClass().getClassLoader());
		parcel.recycle();
		return copy;
	}

	/**
	 * The message of any custom error goes into the assertion text; storing the returned banks
	 * selects the bank that later finances requests send as their own parameter.
	 */
	private static void signIn() throws InterruptedException {
		Recorder login = run(LoginRequest.login("ivanov", "Parol123"));
		assertNotNull(String.valueOf(login.customError), login.result);
		BanksHelper.setBankInfos(((LoginResponse) login.result.getParcelable(LoginRequest.RESULT)).getBankInfos());
	}

	@Test
	public void signInThenTheMainPageProductsReachTheListenersOnTheMainThread() throws Exception {
		Recorder login = run(LoginRequest.login("ivanov", "Parol123"));
		assertTrue(login.onMainThread);
		LoginResponse response = login.result.getParcelable(LoginRequest.RESULT);
		assertEquals("Иванов Иван Иванович", response.getUser().getName());
		// A successful sign-in sets the session as logged and gives it an instance id.
		assertTrue(Session.logged());
		assertNotNull(Session.getInstanceId());
		BanksHelper.setBankInfos(response.getBankInfos());
		// With the returned banks stored, the first bank, id 1, is selected, and its icon colour
		// comes from the response.
		assertEquals(1L, BanksHelper.getSelectedBankId());
		assertEquals(0xFF1E5AA8, BanksHelper.getSelectedBank().getIcon().getBackgroundColor());

		// the session id reaches the server as a default parameter, the bank as the request's own
		Recorder finances = run(new GetFinancesRequest(ProductsInfo.TypeMode.ALL));
		// The connection error is asserted null with the custom error as the message, so a failure
		// shows which refusal came back.
		assertNull(String.valueOf(finances.customError), finances.connectionError);
		ProductsInfo products = finances.result.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
		assertEquals(3, products.getAccounts().size());
		assertEquals(1, products.getLoans().size());
		assertEquals(300000d, products.getLoans().get(0).getTotalSum(), 0.001);
		assertEquals(1, products.getDeposits().size());
		assertEquals(200000d, products.getDeposits().get(0).getTotalSum(), 0.001);
		assertTrue(finances.onMainThread);

		// a JSON request: its object in the body, the session in the query; the page then shows the move
		Recorder transfer = run(new TransferRequest("AC_101", "AC_102", 1000d, 1000d, null, null, null, null, null, null, null, false));
		assertNotNull(String.valueOf(transfer.customError), transfer.result);
		assertNotNull(transfer.result.getParcelable("op_inf"));
		ProductsInfo after = run(new GetFinancesRequest(ProductsInfo.TypeMode.ALL)).result
				.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
		// A fresh finances request shows the transfer of 1000: the first account at 149000 and the
		// second at 51000, so the server applies the move before the next read.
		assertEquals(149000d, after.getAccounts().get(0).getTotalSum(), 0.001);
		assertEquals(51000d, after.getAccounts().get(1).getTotalSum(), 0.001);

		// the page's totals: the accounts' and the deposits'
		MainPageInfo page = run(new GetMainPageRequest()).result.getParcelable(GetMainPageRequest.BUNDLE_EXTRA_MAIN_PAGE_INFO);
		// Two totals, with the deposits at index 1; their 200000 matches the single deposit read
		// above.
		assertEquals(2, page.getTotals().size());
		assertEquals(ProductsInfo.TypeMode.DEPOSITS, page.getTotals().get(1).getType());
		assertEquals(200000d, page.getTotals().get(1).getTotalsList().get(0).getAmount(), 0.001);
	}

	@Test
	public void refusalsReachCustomErrorAndNoServerReachesConnectionError() throws Exception {
		// A wrong password arrives as a custom error with code -101 and no details, and the
		// session stays signed out.
		Recorder wrong = run(LoginRequest.login("ivanov", "wrong"));
		assertEquals(-101, wrong.customError.getErrorCode());
		assertEquals("Неверный логин или пароль", wrong.customError.getMessage());
		assertNull(wrong.customError.getDetails());
		assertFalse(Session.logged());

		// a refusal that carries the sign-in: the push confirmation code is asked
		Recorder push = run(LoginRequest.login("petrova", "Secret77"));
		assertEquals(11, push.customError.getErrorCode());
		LoginResponse pending = push.customError.getDetails().getParcelable(LoginRequest.RESULT);
		assertEquals(1, pending.getBankInfos().size());
		assertNotNull(Session.getSessionId());

		// a session that waits for the code gives no products
		Recorder expired = run(new GetFinancesRequest(ProductsInfo.TypeMode.ALL));
		// While the session waits for the code, the finances request is refused with code 3.
		assertEquals(3, expired.customError.getErrorCode());

		// With the server stopped, a valid sign-in gives only a connection error, still delivered
		// on the main thread.
		server.stop();
		Recorder offline = run(LoginRequest.login("ivanov", "Parol123"));
		assertNull(offline.customError);
		assertNull(offline.result);
		assertNotNull(offline.connectionError);
		assertTrue(offline.onMainThread);
	}

	@Test
	public void aScreenRecreatedAttachesAgainOrGetsTheKeptResult() throws Exception {
		signIn();
		RequestManager manager = RequestManager.from();

		// paused while the request runs, resumed with the request restored from its saved state
		Recorder paused = new Recorder();
		GetFinancesRequest running = new GetFinancesRequest(ProductsInfo.TypeMode.ALL);
		manager.execute(running.addListener(paused));
		// The listener is removed right after execute, while the request is still running, as a
		// paused screen would do.
		manager.removeRequestListener(paused);
		GetFinancesRequest restoredRunning = restored(running);
		// The parcelled copy is a different object, yet the manager reports it as in progress.
		assertTrue(manager.isRequestInProgress(restoredRunning));
		Recorder resumed = new Recorder();
		// Attaches the new listener to the running request; the removed listener gets nothing.
		manager.addRequestListener(resumed, restoredRunning);
		// waitFor gets the original request but polls the new recorder; both refer to the same
		// request in the manager.
		waitFor(resumed, running);
		assertEquals(0, paused.calls);
		assertEquals(1, resumed.calls);
		assertNotNull(resumed.result);

		// the request ended while the screen was away: the new screen gets its kept result once
		Recorder gone = new Recorder();
		GetFinancesRequest ended = new GetFinancesRequest(ProductsInfo.TypeMode.LOANS);
		manager.execute(ended.addListener(gone));
		manager.removeRequestListener(gone);
		// The removed recorder never gets a call, so this wait ends only when the manager stops
		// reporting the request as in progress.
		waitFor(gone, ended);
		GetFinancesRequest restoredEnded = restored(ended);
		assertFalse(manager.isRequestInProgress(restoredEnded));
		Recorder back = new Recorder();
		// Hands the kept result of the finished request to the new listener.
		manager.callListenerWithCachedData(back, restoredEnded);
		assertEquals(0, gone.calls);
		assertEquals(1, back.calls);
		ProductsInfo loans = back.result.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
		assertEquals(1, loans.getLoans().size());
		Recorder again = new Recorder();
		// A second call delivers nothing: the kept result is handed out only once.
		manager.callListenerWithCachedData(again, restoredEnded);
		assertEquals(0, again.calls);
	}

	@Test
	public void accountsOfTheBankAreServedFromTheCacheWithoutTheServer() throws Exception {
		signIn();
		// After the server stops, this answer is what newAccountsRequest finds in the cache.
		Recorder all = run(GetFinancesRequest.newAccountsRequestWithoutCache());
		assertNotNull(all.result);
		server.stop();

		Recorder cached = run(GetFinancesRequest.newAccountsRequest());
		AccountsInfo products = cached.result.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
		assertEquals(3, products.getAccounts().size());

		// Only after clearCache does the accounts request need the server, and with the server
		// stopped it ends in a connection error.
		RequestManager.from().clearCache();
		Recorder offline = run(GetFinancesRequest.newAccountsRequest());
		assertNotNull(offline.connectionError);
	}

	@Test
	public void theRetrofitSignInTakesTheSessionAndHandsOnTheRefusal() throws Exception {
		// This path builds the form parameters itself: the sign-in parameters, then ApiProvider's
		// common info, then login and password.
		Map<String, String> parameters = LoginParametersHelper.getParameters();
		parameters.putAll(ApiProvider.generateCommonInfo());
		parameters.put("login", "ivanov");
		parameters.put("password", "Parol123");
		// blockingFirst waits on the calling thread for the first response, so no looper driving
		// is needed.
		ApiResponse<LoginResponse> signedIn = ApiProvider.get().login(parameters).blockingFirst();
		assertEquals(0, signedIn.getResultCode());
		assertEquals("Иванов Иван Иванович", signedIn.getObject().getUser().getName());
		assertTrue(Session.logged());

		parameters.put("password", "wrong");
		ApiResponse<LoginResponse> refused = ApiProvider.get().login(parameters).blockingFirst();
		// On this path a refusal is not thrown: the response carries result code -101, and only
		// ErrorHandler.processErrors on its raw form raises the CustomRequestException.
		assertEquals(-101, refused.getResultCode());
		try {
			ErrorHandler.processErrors(refused.getRaw());
			fail("refused");
		} catch (CustomRequestException e) {
			assertEquals("Неверный логин или пароль", e.getMessage());
		}
	}
}
