/*
 * Non-cancellable list for choosing the current head bank. firstLaunch shows it only when there is
 * more than one head bank and no pick has been made before, which is tracked by the presence of
 * the WAS_SHOWN preference key: any selection writes it and resetShown removes it. On a click the
 * bank is stored through BanksHelper, checkActivity decides whether FakturaApp.onBankChanged must
 * run, and the dialog closes. The id that was selected when the dialog object was constructed is
 * kept so that a real change can be detected.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * Диалоговое окно, при выборе элемента из которого возникают следующие события:
 * <ul>
 * <li>выбранный из списка банк сохраняется как выбранный</li>
 * <li>если диалог вызван со счетов или выбранный банк изменился, вызывается {@link FakturaApp#onBankChanged()}</li>
 * </ul>
 */
public class SelectBankDialog extends BaseAnalyticDialog {
	/**
	 * Saved-state key that isFirstLaunch reads.
	 */
	public static final String IS_FIRST_OPEN_KEY = "is_first_key";
	private static final String WAS_SHOWN = "d_w_shown";
	private static final String CALLED_FROM_ACCOUNTS_KEY = "called_from_accounts_key";
	private static final String BANKS_NAMES_KEY = "banks_names_key";
	private static final String SHOW_PUSH_ADV_KEY = "show_push_advertise";
	/**
	 * Selected bank id captured in the constructor, before any pick, and compared in
	 * checkActivity; a framework re-creation runs the constructor again and captures the value
	 * current at that moment.
	 */
	private long prevSelectBank;

	/**
	 * Returns true when the dialog is shown. If it is not shown and pushAdv is set, the local
	 * notification is sent at once; otherwise it goes out after the pick, from checkActivity.
	 */
	public static boolean firstLaunch(FragmentActivity activity, boolean pushAdv) {
		ArrayList<BankInfo> bankInfos = BanksHelper.getHeadBankInfos();
		if (bankInfos.size() > 1 && !wasShown()) {
			SelectBankDialog dialog = SelectBankDialog.newInstance(bankInfos, true, pushAdv);
			dialog.show(activity.getSupportFragmentManager(), "up");
			return true;
		} else {
			if (pushAdv) {
				FcmRegisterHelper.sendLocalNotification(activity);
			}
			return false;
		}
	}

	/**
	 * Проверка бандла на случай если диалог выбора банка открыт при первом запуске
	 *
	 * @param savedInstanceState бандл с информацией о активной activity
	 * @return <code>true</code> если диалог находится в состоянии первого запуска
	 */
	public static boolean isFirstLaunch(Bundle savedInstanceState) {
		boolean firstStart = savedInstanceState != null && savedInstanceState.getBoolean(SelectBankDialog.IS_FIRST_OPEN_KEY, false);
		// All three must hold: several head banks, the saved state flagged as a first open, and no
		// pick made yet.
		return BanksHelper.getHeadBankInfos().size() > 1 && firstStart && !SelectBankDialog.wasShown();
	}

	public static SelectBankDialog newInstance(ArrayList<BankInfo> banksNames, boolean fromActivityAccounts, boolean dialogHasAdvertise) {
		SelectBankDialog dialog = new SelectBankDialog();
		// Not cancellable, so the user cannot leave without choosing a bank.
		dialog.setCancelable(false);
		Bundle args = new Bundle();
		args.putParcelableArrayList(BANKS_NAMES_KEY, banksNames);
		args.putBoolean(CALLED_FROM_ACCOUNTS_KEY, fromActivityAccounts);
		args.putBoolean(SHOW_PUSH_ADV_KEY, dialogHasAdvertise);
		dialog.setArguments(args);
		return dialog;
	}

	public SelectBankDialog() {
		prevSelectBank = BanksHelper.getSelectedBankId();
	}

	/**
	 * Once the key is removed, wasShown turns false, and the next firstLaunch call shows the
	 * dialog again if there are several banks.
	 */
	public static void resetShown() {
		SharedPreferences prefs = FakturaApp.getPrefs();
		prefs.edit().remove(WAS_SHOWN).apply();
	}

	public static boolean wasShown() {
		SharedPreferences prefs = FakturaApp.getPrefs();
		// Only the key's presence counts; the stored boolean is never read.
		return prefs.contains(WAS_SHOWN);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getLifecycleActivity());
		dialogBuilder.setTitle(R.string.select_bank);
		ArrayList<BankInfo> banksNames = getArguments().getParcelableArrayList(BANKS_NAMES_KEY);
		dialogBuilder.setView(getInitialView(banksNames, null));
		return dialogBuilder.create();
	}

	@Override
	public boolean isCustomAnalyticsAction() {
		return true;
	}

	@Override
	public String getTitleAnalytics() {
		return getString(R.string.select_bank);
	}

	/**
	 * When called from accounts, onBankChanged always runs, with the local notification first if
	 * the advert flag was set. Otherwise it runs only if the selected id differs from
	 * prevSelectBank, so picking the bank that is already selected does nothing.
	 */
	private void checkActivity() {
		final FakturaApp app = FakturaApp.getInstance();
		if (getArguments().getBoolean(CALLED_FROM_ACCOUNTS_KEY)) {
			if (getArguments().getBoolean(SHOW_PUSH_ADV_KEY)) {
				FcmRegisterHelper.sendLocalNotification(app.getApplicationContext());
			}
			app.onBankChanged();
		} else if (prevSelectBank != BanksHelper.getSelectedBankId()) {
			app.onBankChanged();
		}
	}

	private View getInitialView(final List<BankInfo> bankInfos, ViewGroup container) {
		LayoutInflater inflater = getLifecycleActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_select_bank, container, false);
		ListView banksList = view.findViewById(R.id.list_of_banks);
		ArrayAdapter<BankInfo> adapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.select_text_view, R.id.text1, bankInfos);
		banksList.setAdapter(adapter);
		banksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendAnalyticsDialogEvent(bankInfos.get(position).getFullName());
				BanksHelper.selectBank(bankInfos.get(position).getId());
				// Must run after selectBank, since checkActivity compares against the id just
				// stored.
				checkActivity();
				SharedPreferences prefs = FakturaApp.getPrefs();
				prefs.edit().putBoolean(WAS_SHOWN, true).apply();
				// Dismissal is skipped when the fragment is no longer attached to an activity.
				if (getLifecycleActivity() != null) {
					dismiss();
				}
			}
		});
		// Preselects the current bank; indexOf depends on BankInfo equality and gives -1 when that
		// bank is not in the list.
		int checkedItem = bankInfos.indexOf(BanksHelper.getSelectedBank());
		banksList.setItemChecked(checkedItem, true);
		return view;
	}
}
