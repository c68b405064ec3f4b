package ru.taltavia.faktura.multibank.datamanager;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.MapBankInfo;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The banks of the signed-in client and the one they work with now (kept over restarts).
 */
public class BanksHelper implements Parcelable {

	private static final String SELECTED_BANK_PREF = "selected_bank_id";

	private static BanksHelper instance;

	private ArrayList<BankInfo> bankInfos = new ArrayList<>();
	private long selectedBankId;

	private BanksHelper() {
		selectedBankId = prefs().getLong(SELECTED_BANK_PREF, 0L);
	}

	public static synchronized BanksHelper getInstance() {
		if (instance == null) {
			instance = new BanksHelper();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return FakturaApp.getPrefs();
	}

	/**
	 * Takes the banks of a new sign-in; the selected bank stays if the client still has it,
	 * otherwise the main one (or the first) is selected.
	 */
	public static void setBankInfos(List<BankInfo> infos) {
		BanksHelper helper = getInstance();
		helper.bankInfos = infos == null ? new ArrayList<BankInfo>() : new ArrayList<>(infos);
		if (getBankInfo(helper.selectedBankId) == null) {
			BankInfo first = null;
			for (BankInfo info : helper.bankInfos) {
				if (first == null || (info.isMainBranch() && !first.isMainBranch())) {
					first = info;
				}
			}
			selectBank(first == null ? 0L : first.getId());
		}
	}

	/**
	 * Its callers (the bank dialog, the profile's bank list) announce a change themselves.
	 */
	public static void selectBank(long bankId) {
		getInstance().selectedBankId = bankId;
		prefs().edit().putLong(SELECTED_BANK_PREF, bankId).apply();
	}

	public static long getSelectedBankId() {
		return getInstance().selectedBankId;
	}

	public static BankInfo getSelectedBank() {
		return getBankInfo(getSelectedBankId());
	}

	public static String getSelectedBankName() {
		BankInfo bank = getSelectedBank();
		return bank == null ? null : bank.getName();
	}

	public static String getSelectedBankBic() {
		BankInfo bank = getSelectedBank();
		return bank == null ? null : bank.getBic();
	}

	public static BankSettings getSelectedBankSettings() {
		return getBankSettings(getSelectedBankId());
	}

	public static BankSettings getBankSettings(long bankId) {
		BankInfo bank = getBankInfo(bankId);
		return bank == null ? null : bank.getSettings();
	}

	public static BankInfo getBankInfo(Long bankId) {
		if (bankId == null) {
			return null;
		}
		for (BankInfo info : getInstance().bankInfos) {
			if (info.getId() == bankId) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The head banks (main branches); with none marked, all banks.
	 */
	public static ArrayList<BankInfo> getHeadBankInfos() {
		ArrayList<BankInfo> result = new ArrayList<>();
		for (BankInfo info : getInstance().bankInfos) {
			if (info.isMainBranch()) {
				result.add(info);
			}
		}
		return result.isEmpty() ? new ArrayList<>(getInstance().bankInfos) : result;
	}

	public static boolean canHeadBanksManagePush() {
		for (BankInfo info : getHeadBankInfos()) {
			if (info.canManagePush()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The bank and the other banks of its network that have contacts to show.
	 */
	public static List<BankInfo> getBankInfosWithPhones(BankInfo bankInfo) {
		List<BankInfo> result = new ArrayList<>();
		if (bankInfo == null) {
			return result;
		}
		result.add(bankInfo);
		for (BankInfo info : getInstance().bankInfos) {
			if (info.getId() != bankInfo.getId() && info.getNetwork() != null
					&& info.getNetwork().equals(bankInfo.getNetwork())
					&& info.getContacts() != null && !info.getContacts().isEmpty()) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * The banks whose exchange rates can be shown.
	 */
	public static ArrayList<BankInfo> getBanksNameForCourses() {
		ArrayList<BankInfo> result = new ArrayList<>();
		for (BankInfo info : getHeadBankInfos()) {
			BankSettings settings = info.getSettings();
			if (settings != null && (settings.isShowCourses() || settings.isShowCBRate())) {
				result.add(info);
			}
		}
		return result;
	}

	public static MapBankInfo getLastSelectedBank(String title, String bic) {
		return new MapBankInfo(title, bic);
	}

	public static String getSkinBic() {
		return FakturaApp.getAppContext().getString(R.string.core_skin_bic);
	}

	/**
	 * This build is made for one bank (its BIC is set), not for the whole family.
	 */
	public static boolean isCustomBank() {
		return !TextUtils.isEmpty(getSkinBic());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(bankInfos);
		dest.writeLong(selectedBankId);
	}

	/**
	 * Restoring the activity's saved state makes the restored helper the app's own.
	 */
	protected BanksHelper(Parcel in) {
		bankInfos = in.createTypedArrayList(BankInfo.CREATOR);
		selectedBankId = in.readLong();
		instance = this;
	}

	public static final Creator<BanksHelper> CREATOR = new Creator<BanksHelper>() {
		@Override
		public BanksHelper createFromParcel(Parcel in) {
			return new BanksHelper(in);
		}

		@Override
		public BanksHelper[] newArray(int size) {
			return new BanksHelper[size];
		}
	};

	/**
	 * Told when the selected bank changes.
	 */
	public interface Changed {
		void onBankChanged();
	}
}
