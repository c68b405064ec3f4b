/*
 * Loads the main page for the selected bank: accounts, totals and the latest operations, or only
 * totals when onlyTotals is set. The constructor captures the selected bank id and sends it along
 * with the flag. Both values are parcelled, so a restored request parses against the same bank.
 * parse splits the JSON reply into a MainPageInfo, an optional account list and an optional
 * operation list, each under its own Bundle key. getIntent builds an Intent with the private
 * UPDATE_TOTALS action that carries a MainPageInfo.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.MainPageInfo;
import ru.taltavia.faktura.multibank.model.OperationsByDate;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Главная страница: счета, итоги и последние операции.
 * onlyTotals = запросить только итоги
 */
public class GetMainPageRequest extends Request {
	public final static String URL = "json/getMainPage";
	public final static String BUNDLE_EXTRA_MAIN_PAGE_INFO = "com.ftc.faktura.extra.mainPageInfo";
	public final static String BUNDLE_EXTRA_OPERATIONS_RESPONSE = "com.ftc.faktura.extra.mainPageOperations";
	public final static String SWITCHED_TO_PUSH = "switchedToPush";
	public final static String ACCOUNTS = "accounts";
	private final static String UPDATE_TOTALS = "up_totals";

	/**
	 * Shared by all instances. It goes up by one for each totals-only reply parsed and is never
	 * reset in this class.
	 */
	public static int ATTEMPT_COUNT;
	private long bankId;
	private boolean onlyTotals;

	public GetMainPageRequest() {
		this(false);
	}

	public GetMainPageRequest(boolean onlyTotals) {
		super(URL, NetworkConnection.Method.POST);
		// bankId is fixed at construction, so switching banks later does not change which bank
		// this request's parse looks up.
		bankId = BanksHelper.getSelectedBankId();
		this.onlyTotals = onlyTotals;

		appendParameter("bankId", bankId);
		appendParameter("onlyTotals", onlyTotals);
	}

	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException {

		JSONObject response = ErrorHandler.processErrors(body);
		BankInfo bankInfo = BanksHelper.getBankInfo(bankId);

		ArrayList operations = null;
		// Operations are parsed only for full requests, and only when the bank is known and its
		// settings don't limit the login request to balances; otherwise the operations key holds
		// null. Example: onlyTotals=false and a known bank, with three lastOperations entries of
		// which one fails PfmOperation.parse; two operations reach addOperation.
		if (!onlyTotals && bankInfo != null && !bankInfo.getSettings().onlyBalanceRequestOnLogin()) {
			JSONArray ops = response == null ? null : response.optJSONArray("lastOperations");
			if (ops != null) {
				operations = new ArrayList<>(ops.length());
				for (int i = 0; i < ops.length(); i++) {
					PfmOperation operation = PfmOperation.parse(ops.optJSONObject(i));
					if (operation != null) {
						OperationsByDate.addOperation(operations, operation, null);
					}
				}
			} else {
				// A missing lastOperations array gives an empty list, which tells "no operations"
				// apart from "operations not requested" (null).
				operations = new ArrayList<>(0);
			}
		}

		MainPageInfo mainPageInfo = MainPageInfo.parse(response, bankId);

		Bundle result = new Bundle();

		ArrayList<Account> accounts = null;
		// For totals-only replies the accounts key is not written at all; only the attempt counter
		// moves.
		if (onlyTotals) {
			ATTEMPT_COUNT++;
		} else {
			// Parsed accounts also go to BannerContainer.definePaysBanners before being stored. A
			// null response gives null accounts.
			accounts = response != null ? AccountsInfo.parse(response.optJSONArray(ACCOUNTS)) : null;
			BannerContainer.definePaysBanners(bankId, accounts);
			result.putParcelableArrayList(ACCOUNTS, accounts);
		}

		// A null response and a missing key both yield false.
		final boolean switchedToPush = response != null && response.optBoolean(SWITCHED_TO_PUSH);

		result.putParcelable(BUNDLE_EXTRA_MAIN_PAGE_INFO, mainPageInfo);
		result.putParcelableArrayList(BUNDLE_EXTRA_OPERATIONS_RESPONSE, operations);
		result.putBoolean(SWITCHED_TO_PUSH, switchedToPush);
		return result;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(bankId);
		// The boolean is written as a byte. The Parcel constructor must read bankId and then this
		// byte, in this order, after the base fields.
		dest.writeByte((byte) (onlyTotals ? 1 : 0));
	}

	private GetMainPageRequest(final Parcel in) {
		super(in);
		bankId = in.readLong();
		onlyTotals = in.readByte() == 1;
	}

	public static final Parcelable.Creator<GetMainPageRequest> CREATOR = new Parcelable.Creator<GetMainPageRequest>() {
		@Override
		public GetMainPageRequest createFromParcel(final Parcel in) {return new GetMainPageRequest(in);}

		@Override
		public GetMainPageRequest[] newArray(final int size) {return new GetMainPageRequest[size];}
	};

	public static Intent getIntent(MainPageInfo mainPageInfo) {
		Intent intent = new Intent(UPDATE_TOTALS);
		intent.putExtra(GetMainPageRequest.BUNDLE_EXTRA_MAIN_PAGE_INFO, mainPageInfo);
		return intent;
	}
}
