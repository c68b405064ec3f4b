/*
 * Collects the client's accounts, brokerage accounts, other banks' cards and loyalty bonus totals
 * from a products answer. It offers lookups by id and the adding and removing of cards. The static
 * parse fills an existing instance and touches the account lists only for the account-related type
 * modes. canCacheAccounts is true when built from lists and false through the empty constructor,
 * until setCanCacheAccounts changes it. Parcelling writes the five fields in a fixed order that
 * the Parcel constructor reads back.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The client's accounts (with their cards), brokerage accounts and other banks' cards.
 */
public class AccountsInfo implements Parcelable {

	public ArrayList<Account> accounts = new ArrayList<>();
	public ArrayList<Account> brokerageAccount = new ArrayList<>();
	public ArrayList<B2PCard> b2pCards = new ArrayList<>();
	private boolean canCacheAccounts;
	private ArrayList<BonusTotal> bonusTotals = new ArrayList<>();

	protected AccountsInfo() {
	}

	public AccountsInfo(ArrayList<Account> accounts) {
		this(accounts, new ArrayList<B2PCard>());
	}

	public AccountsInfo(ArrayList<Account> accounts, ArrayList<B2PCard> b2pCards) {
		// Null lists are replaced by empty ones so later loops and add calls need no null checks.
		this.accounts = accounts == null ? new ArrayList<Account>() : accounts;
		this.b2pCards = b2pCards == null ? new ArrayList<B2PCard>() : b2pCards;
		this.canCacheAccounts = true;
	}

	/**
	 * The accounts of a list of the server.
	 */
	public static ArrayList<Account> parse(JSONArray array) {
		return ModelLists.list(array, Account::parse);
	}

	/**
	 * Fills the accounts of a products answer: "accountList" {accounts, brokerageAccounts} and
	 * "b2pCards" (those only when the bank works with other banks' cards).
	 */
	protected static void parse(AccountsInfo info, JSONObject json, ProductsInfo.TypeMode typeMode, BankSettings settings) {
		JSONObject accountList = json.optJSONObject("accountList");
		// For other type modes the accounts and brokerage lists keep whatever they held before.
		if (typeMode == ProductsInfo.TypeMode.ALL || typeMode == ProductsInfo.TypeMode.ACCOUNTS
				|| typeMode == ProductsInfo.TypeMode.BROKERAGE_ACCOUNT) {
			// An answer without "accountList" takes the accounts from a top-level "accounts" array
			// and gets no brokerage array.
			info.accounts = parse(accountList == null ? json.optJSONArray("accounts") : accountList.optJSONArray("accounts"));
			info.brokerageAccount = parse(accountList == null ? null : accountList.optJSONArray("brokerageAccounts"));
		}
		// Bonus totals are replaced on every call, whatever the type mode.
		info.bonusTotals = ModelLists.list(json.optJSONArray("bonusTotals"), BonusTotal::parse);
		// Without bank settings the cards are always read; with them, only when
		// isEnableMpiSettings is true.
		if (settings == null || settings.isEnableMpiSettings()) {
			info.b2pCards = ModelLists.list(json.optJSONArray("b2pCards"), B2PCard::parse);
		}
	}

	public ArrayList<Account> getAccounts() {
		return accounts;
	}

	public ArrayList<B2PCard> getB2pCards() {
		return b2pCards;
	}

	public ArrayList<Account> getBrokerageAccount() {
		return brokerageAccount;
	}

	public Account getAccountById(long accountId) {
		for (Account account : accounts) {
			if (account.getId() == accountId) {
				return account;
			}
		}
		return null;
	}

	/**
	 * The balance of the loyalty programme with this id.
	 */
	public BonusTotal getBonusTotalById(Long loyaltyId) {
		// A null id gives null without looking at the totals.
		if (loyaltyId != null) {
			for (BonusTotal total : bonusTotals) {
				if (total.getLoyaltyId() == loyaltyId) {
					return total;
				}
			}
		}
		return null;
	}

	public boolean isCanCacheAccounts() {
		return canCacheAccounts;
	}

	public void setCanCacheAccounts(boolean canCacheAccounts) {
		this.canCacheAccounts = canCacheAccounts;
	}

	/**
	 * What is kept in the cache: the accounts and the other banks' cards.
	 */
	public AccountsInfo optimizeForCache() {
		return this;
	}

	public void addB2pCard(B2PCard card) {
		if (card != null) {
			b2pCards.add(card);
		}
	}

	public void removeB2pCard(long cardId) {
		// Every card with the id is removed, not just the first, and removal goes through the
		// iterator so the loop stays valid.
		for (Iterator<B2PCard> iterator = b2pCards.iterator(); iterator.hasNext(); ) {
			if (iterator.next().getId() == cardId) {
				iterator.remove();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(accounts);
		dest.writeTypedList(brokerageAccount);
		dest.writeTypedList(b2pCards);
		// The flag is written as one byte, 1 for true, and read back as true only for 1.
		dest.writeByte((byte) (canCacheAccounts ? 1 : 0));
		dest.writeTypedList(bonusTotals);
	}

	protected AccountsInfo(Parcel in) {
		accounts = in.createTypedArrayList(Account.CREATOR);
		brokerageAccount = in.createTypedArrayList(Account.CREATOR);
		b2pCards = in.createTypedArrayList(B2PCard.CREATOR);
		canCacheAccounts = in.readByte() == 1;
		bonusTotals = in.createTypedArrayList(BonusTotal.CREATOR);
	}

	public static final Creator<AccountsInfo> CREATOR = new Creator<AccountsInfo>() {
		@Override
		public AccountsInfo createFromParcel(Parcel in) {
			return new AccountsInfo(in);
		}

		@Override
		public AccountsInfo[] newArray(int size) {
			return new AccountsInfo[size];
		}
	};
}
