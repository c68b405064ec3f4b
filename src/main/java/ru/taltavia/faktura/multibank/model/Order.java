/*
 * Base class for payment orders that carry an id and a form type and can open the matching input
 * screen. Subclasses pass JSON or a Parcel to the protected constructors for the shared fields and
 * supply template and operation ids. The nested Type enum maps a text code to a form kind, and
 * maps each kind to a title string resource and to a new fragment. getFormFragment creates that
 * fragment and stores the order itself in its arguments under the key order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.fragment.BudgetFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CurrencyTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PayLoanFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferByPhoneFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferDpFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferOtherFragment;
import ru.taltavia.faktura.multibank.ui.fragment.VadsTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment.FpsTransferOrganizationFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public abstract class Order implements Parcelable {

    private long orderId;
    /**
     * Null when the code is empty or unknown, in which case getFormFragment returns null.
     */
    protected Type orderFormType;

    public long getOrderId() {
        return orderId;
    }

    public Type getOrderFormType() {
        return orderFormType;
    }

    protected Order(JSONObject json) {
        orderId = JsonParser.getNotNullableLong(json, "orderId");
        // An unknown code becomes null, while any code starting with BILLING that is not an exact
        // constant name falls back to BILLING.
        orderFormType = Type.getType(JsonParser.getNullableString(json, "orderFormType"));
    }

    protected Order(Parcel in) {
        orderId = in.readLong();
        // The type is written as its enum name, so it is read back through the same lookup; a null
        // written string becomes null again.
        orderFormType = Type.getType(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orderId);
        dest.writeString(orderFormType == null ? null : orderFormType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when there is no type or the type has no screen. Fragment.getArguments is null
     * when none were set, so a Bundle is created then; otherwise arguments already set by a
     * factory such as newInstance are kept and the order is added beside them.
     */
    public Fragment getFormFragment() {
        Fragment fragment = orderFormType == null ? null : orderFormType.getFormFragment();

        if (fragment != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                fragment.setArguments(arguments);
            }
            arguments.putParcelable("order", this);
        }

        return fragment;
    }

    public abstract Long getTemplateId();

    public abstract String getTemplateName();

    public abstract String getTemplateIconType();

    public abstract long getPfmOperationId();

    public enum Type {
        TRANSFER_CUR,// Перевод валют

        TRANSFER_OWN_INSIDE_BANK,// Между счетами
        TRANSFER_OWN_OTHER_BANK,// На "свои" счета в других банках
        TRANSFER_OTHER_INSIDE_BANK,// На счета внутри банка
        TRANSFER_OTHER_CARD_INSIDE_BANK,// На карты внутри банка
        TRANSFER_OTHER_PHONE_INSIDE_BANK,// Телефонные переводы внутри банка
        TRANSFER_OTHER_BANK_ACCOUNT,// На счета в других банках

        TRANSFER_ORG,// В организации

        FPS_TRANSFER_ORG,//ФПС оплата услуг
        TRANSFER_DP,// На ДП
        TRANSFER_OTHER_OTHER_BANK_PHONE,// Телефонные переводы в других банках
        TRANSFER_OWN_OTHER_BANK_PHONE,// Телефонные переводы себе

        CARD2CARD_EXTERNAL,// На карты внутри банка/другие банки

        DEPOSIT_REINFORCEMENT,// Пополнение вклада
        DEPOSIT_WITHDRAWAL,// Частичное изьятие вклада
        DEPOSIT_CONVERSION,// Капитализация вклада
        CREDIT_PAYMENT(false),// Оплата кредита

        BUDGET,

        BILLING(false),
        BILLING_ITEM1(false),
        BILLING_ITEM2(false),
        BILLING_ITEM3(false),
        BILLING_ITEM4(false),
        BILLING_ITEM5(false),
        BILLING_ITEM6(false),
        BILLING_ITEM7(false),
        BILLING_ITEM8(false),
        BILLING_ITEM9(false),
        BILLING_ITEM10(false),

        FSG_UNKNOWN(false),
        SUBSCRIPTION_PAYMENT(false),

        CARD2CARD_PHONE,
        BUDGET_CUSTOM,
        ;

        /**
         * True for every constant declared without an argument; false for CREDIT_PAYMENT, all
         * billing kinds, FSG_UNKNOWN and SUBSCRIPTION_PAYMENT.
         */
        boolean isTransfer;

        Type() {
            this.isTransfer = true;
        }

        Type(boolean isTransfer) {
            this.isTransfer = isTransfer;
        }

        /**
         * Matches case-sensitively against constant names: BILLING_ITEM3 returns that constant,
         * BILLING_ITEM42 matches no name and returns BILLING, and a null or empty code returns
         * null.
         */
        public static Type getType(String code) {
            if (TextUtils.isEmpty(code)) {
                return null;
            }

            for (Enum<Type> t : Type.values()) {
                if (code.equals(t.toString())) {
                    return (Type) t;
                }
            }

            if (code.startsWith("BILLING")) {
                return BILLING;
            }

            return null;
        }

        /**
         * The result depends only on the argument, not on the constant it is called on. The text
         * is resolved through the application context, and any kind without a title, e.g.
         * TRANSFER_CUR, gives defaultValue.
         */
        public String getTypeName(Type orderFormType, String defaultValue) {
            int typeNameOrZero = getTypeNameOrZero(orderFormType);

            if (typeNameOrZero == 0) {
                return defaultValue;
            }

            return FakturaApp.getContext().getResources().getString(typeNameOrZero);
        }

        /**
         * The argument must not be null, since a switch on a null enum throws
         * NullPointerException. Only TRANSFER_ORG, the two budget kinds and BILLING_ITEM1 to
         * BILLING_ITEM10 have titles; plain BILLING and all other kinds give 0.
         */
        public int getTypeNameOrZero(Type orderFormType) {
            int title;

            switch (orderFormType) {
                case TRANSFER_ORG:
                    title = R.string.organization;
                    break;
                case BUDGET:
                    title = R.string.budget;
                    break;
                case BUDGET_CUSTOM:
                    title = R.string.customs_fee;
                    break;
                case BILLING_ITEM1:
                    title = R.string.phone;
                    break;
                case BILLING_ITEM2:
                    title = R.string.utilities;
                    break;
                case BILLING_ITEM3:
                    title = R.string.online_wallet;
                    break;
                case BILLING_ITEM4:
                    title = R.string.home_internet;
                    break;
                case BILLING_ITEM5:
                    title = R.string.credits;
                    break;
                case BILLING_ITEM6:
                    title = R.string.education;
                    break;
                case BILLING_ITEM7:
                    title = R.string.fines;
                    break;
                case BILLING_ITEM8:
                    title = R.string.gos_services;
                    break;
                case BILLING_ITEM9:
                    title = R.string.popular;
                    break;
                case BILLING_ITEM10:
                    title = R.string.others;
                    break;
                default:
                    title = 0;
            }

            return title;
        }

        /**
         * Each call builds a new fragment. SUBSCRIPTION_PAYMENT is the only kind with no case
         * here, so it reaches default and gets null.
         */
        public Fragment getFormFragment() {
            Fragment fragment;

            switch (this) {
                case TRANSFER_OWN_INSIDE_BANK:
                    // The same fragment class serves the deposit kinds below and receives the type
                    // so it can tell them apart.
                    fragment = TransferInnerFragment.newInstance(this);
                    break;

                case TRANSFER_OWN_OTHER_BANK:
                    fragment = TransferOtherFragment.newInstance(this);
                    break;

                case TRANSFER_OTHER_INSIDE_BANK:
                case TRANSFER_ORG:
                case TRANSFER_OTHER_BANK_ACCOUNT:
                    fragment = TransferOtherFragment.newInstance(this);
                    break;

                case TRANSFER_CUR:
                    fragment = new CurrencyTransferFragment();
                    break;

                case DEPOSIT_REINFORCEMENT:
                case DEPOSIT_WITHDRAWAL:
                case DEPOSIT_CONVERSION:
                    fragment = TransferInnerFragment.newInstance(this);
                    break;

                case FPS_TRANSFER_ORG:
                    fragment = new FpsTransferOrganizationFragment();
                    break;

                case TRANSFER_OTHER_PHONE_INSIDE_BANK:
                    fragment = new TransferByPhoneFragment();
                    break;

                case CREDIT_PAYMENT:
                    // The null argument means the order reaches this fragment through the
                    // arguments that Order.getFormFragment adds.
                    fragment = PayLoanFragment.newInstance(null);
                    break;

                case TRANSFER_DP:
                    fragment = new TransferDpFragment();
                    break;

                case TRANSFER_OTHER_CARD_INSIDE_BANK:
                    fragment = C2cFragment.newInstance(true);
                    break;

                case CARD2CARD_EXTERNAL:
                    fragment = C2cFragment.onlyCardToCard();
                    break;

                // The two phone kinds share FpsFragment and differ only in the boolean passed.
                case TRANSFER_OWN_OTHER_BANK_PHONE:
                    fragment = FpsFragment.newInstance(true);
                    break;

                case TRANSFER_OTHER_OTHER_BANK_PHONE:
                    fragment = FpsFragment.newInstance(false);
                    break;

                case CARD2CARD_PHONE:
                    fragment = new VadsTransferFragment();
                    break;

                case BUDGET:
                    fragment = new BudgetFragment();
                    break;

                case BUDGET_CUSTOM:
                    fragment = BudgetFragment.newInstance(true);
                    break;

                // Every billing kind, including the generic BILLING that getType falls back to,
                // and FSG_UNKNOWN open the same service payment screen.
                case BILLING:
                case BILLING_ITEM1:
                case BILLING_ITEM2:
                case BILLING_ITEM3:
                case BILLING_ITEM4:
                case BILLING_ITEM5:
                case BILLING_ITEM6:
                case BILLING_ITEM7:
                case BILLING_ITEM8:
                case BILLING_ITEM9:
                case BILLING_ITEM10:
                case FSG_UNKNOWN:
                    fragment = new ServicePaymentFragment();
                    break;

                default:
                    fragment = null;
            }

            return fragment;
        }
    }
}
