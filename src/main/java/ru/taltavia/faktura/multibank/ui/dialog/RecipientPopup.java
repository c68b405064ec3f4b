/*
 * Builds an alert dialog listing a recipient's name, INN, account number and bank line, taken from
 * the Recipient that newInstance puts in the arguments. Each row is added through PropsHelper into
 * the card_props container of the inflated fragment_detail layout.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.BankDetails;
import ru.taltavia.faktura.multibank.model.Recipient;
import ru.taltavia.faktura.multibank.ui.PropsHelper;

/**
 * Диалоговое окно с реквизитами получателя
 */
public class RecipientPopup extends BaseAnalyticDialog {

	/**
	 * Argument key shared by newInstance and onCreateDialog.
	 */
	public static final String RECIPIENT_DETAIL_KEY = "recipient_detail_key";

	public static RecipientPopup newInstance(Recipient recipientDetail) {
		RecipientPopup popup = new RecipientPopup();
		Bundle args = new Bundle();
		args.putParcelable(RECIPIENT_DETAIL_KEY, recipientDetail);
		popup.setArguments(args);
		return popup;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Recipient recipientDetail = null;

		Bundle args = getArguments();
		if (args != null) {
			recipientDetail =
					args.getParcelable(RECIPIENT_DETAIL_KEY);
		}
		// Creating the dialog without a recipient throws IllegalArgumentException, so it must come
		// from newInstance with a non-null Recipient.
		if (recipientDetail == null) {
			throw new IllegalArgumentException("dialog must has recipient");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
		View fragmentView =
				LayoutInflater.from(getContext()).inflate(R.layout.fragment_detail, null, false);
		LinearLayout containerLayout = fragmentView.findViewById(R.id.card_props);
		PropsHelper propsHelper = new PropsHelper(containerLayout, true);
		propsHelper.addPropsView(R.string.template_payee_name_label, recipientDetail.getName());
		propsHelper.addPropsView(R.string.template_payee_inn_label, recipientDetail.getInn());
		propsHelper.addPropsView(R.string.template_payee_account_number_label, recipientDetail.getAccountNumber());
		BankDetails bankInfo = recipientDetail.getBankInfo();
		// When the recipient has no bank details, null is passed as the value; how that row then
		// looks is up to PropsHelper.
		propsHelper.addPropsView(R.string.template_payee_info_about_bank_label, bankInfo != null ? bankInfo.getBicNameAndCity(getContext()) : null);
		builder.setView(fragmentView);
		return builder.create();
	}

	@Override
	public boolean isCustomAnalyticsAction() {
		return false;
	}
}
