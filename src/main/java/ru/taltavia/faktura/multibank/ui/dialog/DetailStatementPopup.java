/*
 * Shows the details of one statement entry (PfmMotion): date, signed amount, payer, payee and
 * description, as rows built by PropsHelper. When the entry is an Operation, it can add a card
 * row, a loyalty bonus row with a tinted icon, and a compensate button. That button opens
 * CompensationFragment with the account currency taken from the arguments. The close button logs
 * the click and dismisses.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.model.Operation;
import ru.taltavia.faktura.multibank.model.PfmMotion;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.fragment.CompensationFragment;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class DetailStatementPopup extends BaseAnalyticDialog {

    private static final String DETAIL_OPERATION_KEY = "detail_operation_key";
    /**
     * Argument key for the account currency. It is read only when the compensate button is
     * pressed.
     */
    private static final String ACCOUNT_CURRENCY_KEY = "acccurkey";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        PfmMotion operation = args.getParcelable(DETAIL_OPERATION_KEY);

        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = View.inflate(context, R.layout.fragment_detail, null);
        LinearLayout cardLayout = view.findViewById(R.id.card_props);
        PropsHelper helper = new PropsHelper(cardLayout, true);

        helper.addPropsView(R.string.detail_data, operation.getDate());
        if (operation.getAmount() != null) {
            // The sign picks the label: a positive amount is shown as crediting, zero or negative
            // as debiting. For example, -250 is labelled debiting. A null amount adds no sum row.
            helper.addDetailSum(operation.getAmount().doubleValue() > 0 ? R.string.detail_amount_crediting : R.string.detail_amount_debiting,
                    operation.getAmount(), operation.getCurrency());
        }
        helper.addPropsView(R.string.detail_payer, operation.getPayer());
        helper.addPropsView(R.string.detail_payee, operation.getPayee());
        // The full detail is preferred; the short detail is used when the full one is null or
        // empty. Either is trimmed.
        helper.addPropsView(R.string.detail_operation, !TextUtils.isEmpty(operation.getDetail()) ?
                operation.getDetail().trim() : operation.getShortDetail().trim());

        if (operation instanceof Operation) {
            Operation finOper = (Operation) operation;
            if (!TextUtils.isEmpty(finOper.getCardNum())) {
                // The card row appears only when a card number exists; a contactless (hce)
                // operation shows a fixed label instead of the number.
                helper.addPropsView(R.string.detail_card, finOper.hce() ?
                        getString(R.string.contactless_payment) : finOper.getCardNum());
            }

            // Loyalty settings are looked up for the currently selected bank; null disables both
            // the bonus row and the compensate button.
            LoyaltySettings loyaltySettings = finOper.getLoyaltySettings(BanksHelper.getSelectedBankId());
            if (loyaltySettings != null && finOper.getBonusAmount() != null) {
                // The colour shows whether the bonus is available. SRC_IN keeps the icon's shape
                // but paints it entirely in this colour.
                int bonusColor = finOper.isBonusAvailable() ? loyaltySettings.getActiveColor(context) :
                        loyaltySettings.getInactiveColor(context);
                ImageView bonusListIcon = helper.addBonusSum(R.string.detail_mini_future_points,
                        finOper.getBonusAmount(), bonusColor);
                // addBonusSum may return no icon view, in which case only the text row is shown.
                if (bonusListIcon != null) {
                    bonusListIcon.setColorFilter(bonusColor, PorterDuff.Mode.SRC_IN);
                    ImageWorker.loadLoyaltyIcon(null, loyaltySettings.getListIcon(), bonusListIcon);
                }
            }
            // The compensate action uses the negative-button slot. It needs loyalty settings and
            // cashback availability, and it casts the activity to BaseActivity when clicked.
            if (loyaltySettings != null && finOper.isBonusCashbackAvailable()) {
                builder.setNegativeButton(R.string.operation_compensate,
                        (dialog, which) -> {
                            sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
                            ((BaseActivity) getLifecycleActivity()).innerClick(CompensationFragment.newInstance(finOper,
                                    (Currency) args.getParcelable(ACCOUNT_CURRENCY_KEY)), null);
                        });
            }
        }

        builder.setView(view);
        // The close button is always added, whatever the operation type.
        builder.setPositiveButton(R.string.close,
                (dialog, which) -> {
                    sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
                    dismiss();
                });
        return builder.create();
    }

    /**
     * Both values are stored as Parcelables; the currency is used only for the compensate flow.
     */
    public static DialogFragment newInstance(PfmMotion operation, Currency currency) {
        DialogFragment fragment = new DetailStatementPopup();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DETAIL_OPERATION_KEY, operation);
        bundle.putParcelable(ACCOUNT_CURRENCY_KEY, currency);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        // Returns true; both button handlers send their own click events.
        return true;
    }
}
