/*
 * Extends the shared network request manager with a lazily created singleton, a connectivity
 * check, a synchronous call that turns errors into null, and an in-memory cache of account data
 * keyed by bank id. checkRequestInCache answers requests from that cache. checkCache updates it
 * from results: it stores account lists, swaps a refreshed loan account into place, and adds or
 * removes a payment card across the cached banks. clearCache empties the cache.
 */
package ru.taltavia.faktura.multibank.api.datadroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.Set;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;

public class RequestManager extends ru.taltavia.faktura.network.impl.RequestManager {

	/**
	 * synchronized, so concurrent first calls create only a single instance.
	 */
	public static synchronized RequestManager from() {
		if (sInstance == null) {
			sInstance = new RequestManager();
		}
		return (RequestManager) sInstance;
	}

	/**
	 * Throws if there is no context, no connectivity service, or no active network that is
	 * connected or connecting; otherwise it returns normally.
	 */
	public static void checkConnection() throws ConnectionException {
		final Context context = FakturaApp.getContext();
		ConnectivityManager cm;
		if (context == null) {
			cm = null;
		} else {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (cm == null || cm.getActiveNetworkInfo() == null ||
				!cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			throw new ConnectionException(R.string.error_no_network, null);
		}
	}

	/**
	 * Holds at most six banks' account data; adding a seventh evicts the entry used least
	 * recently.
	 */
	private LruCache<Long, AccountsInfo> accountsCache = new LruCache<>(6);

	/**
	 * Refreshes the session activity time, then runs the request on the calling thread; each of
	 * the three failure types is reported and turned into a null return, so callers must check for
	 * null.
	 */
	public Bundle executeSyncSafe(Request request) {
		AbstractSession.updateLastUpdateSessionTime();
		try {
			return RequestService.syncCall(request);
		} catch(ConnectionException e) {
			FakturaApp.crashlytics.recordException(e);
			e.printStackTrace();
			return null;
		} catch(DataException e) {
			FakturaApp.crashlytics.recordException(e);
			e.printStackTrace();
			return null;
		} catch (CustomRequestException e) {
			FakturaApp.crashlytics.recordException(e);
			e.printStackTrace();
			return null;
		}
	}

	protected RequestManager() { }

	public void clearCache() {
		if (accountsCache != null) {
			accountsCache.evictAll();
		}
	}

	/**
	 * A null request is ignored.
	 */
	public final void execute(Request request) {
		if (request != null) {
			// requests started in background are flagged as such
			execute(request, FakturaApp.getAppContext(), !FakturaApp.isApplicationInForeground());
		}
	}

	/**
	 * A hit is wrapped under the same product-response key that checkCache reads and writes; null
	 * means no cached answer exists.
	 */
	@Override
	protected Bundle checkRequestInCache(Request request) {
		final Long bankId = Long.valueOf(request.getParameterValue("bankId"));
		if (bankId != null) {
			final AccountsInfo result = accountsCache.get(bankId);
			if (result != null) {
				final Bundle resultBundle = new Bundle();
				resultBundle.putParcelable("com.ftc.faktura.extra.productResponse", result);
				return resultBundle;
			}
		}
		return null;
	}

	@Override
	protected void checkCache(Bundle result) {
		// Only one branch runs for each result, chosen by the first of these keys that is present,
		// in this order.
		if (result.containsKey("com.ftc.faktura.extra.productResponse")) {
			Long bankId = result.getLong("bankId");
			// getLong returns 0 when bankId is absent, so results without a bank id leave the
			// cache unchanged.
			if (bankId != 0) {
				final AccountsInfo accountsInfo = result.getParcelable("com.ftc.faktura.extra.productResponse");
				// The cache keeps the copy produced by optimizeForCache, and only when the result
				// marks its accounts as cacheable.
				if (accountsInfo != null && accountsInfo.isCanCacheAccounts()) {
					accountsCache.put(bankId, accountsInfo.optimizeForCache());
				}
			}
		} else if (result.containsKey("json/refreshLoanInfo")) {
			Long bankId = result.getLong("bankId");
			if (bankId != 0) {
				final Account account = result.getParcelable("json/refreshLoanInfo");
				final AccountsInfo fromCache = accountsCache.get(bankId);
				if (fromCache != null) {
					final ArrayList<Account> accounts = fromCache.getAccounts();
					if (accounts != null) {
						// indexOf finds the old entry through Account.equals; the refreshed
						// account then takes that same position, so list order is kept. If no
						// entry matches, the cached list is left unchanged.
						final int index = accounts.indexOf(account);
						if (index != -1) {
							accounts.remove(index);
							accounts.add(index, account);
						}
					}
				}
			}
		} else if (result.containsKey("json/addCard")) {
			B2PCard card = result.getParcelable("json/addCard");
			// The loop runs over a snapshot of the keys, and the card is added only to banks whose
			// settings enable MPI.
			Set<Long> keys = accountsCache.snapshot().keySet();
			for (Long bankId1 : keys) {
				BankInfo bank = BanksHelper.getBankInfo(bankId1);
				if (bank != null && bank.getSettings().isEnableMpiSettings()) {
					AccountsInfo products = accountsCache.get(bankId1);
					products.addB2pCard(card);
				}
			}
		} else if (result.containsKey("json/deleteMPICard")) {
			// The deleted card's id is stored as a long under the path key itself; it is removed
			// from each cached bank known to BanksHelper, with no settings check.
			long cardId = result.getLong("json/deleteMPICard");
			Set<Long> keys = accountsCache.snapshot().keySet();
			for (Long bankId1 : keys) {
				BankInfo bank = BanksHelper.getBankInfo(bankId1);
				if (bank != null) {
					AccountsInfo products = accountsCache.get(bankId1);
					products.removeB2pCard(cardId);
				}
			}
		}
	}
}
