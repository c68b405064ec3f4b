/*
 * Builds a transfer form whose fields and order type depend on a Section kept in the fragment
 * arguments. The factories turn an order type or a pair of flags into a Section and store its name
 * in the arguments. getSection reads that name back each time it is needed, and the order type,
 * title, analytics name and field set all follow from it. Fields are added in a fixed order:
 * source account, payee name, account number, BIC, INN and KPP, purpose, amount. Each field is
 * prefilled from an existing order form when one is present.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.Validator;

/**
 * A transfer by an account's requisites: to one's own account in another bank, to another person's
 * account (in this or another bank) or to an organisation. The payee's account, bank BIC, name and,
 * for an organisation, INN and KPP are typed in; the form goes to the bank as a payment order.
 */
public class TransferOtherFragment extends OrderTransferFragment {
    /**
     * Argument key under which the Section's enum name is stored.
     */
    private static final String SECTION = "transfer_other_section";
    public static final String TO_NAME = "toName";
    public static final String TO_ACC_NUMBER = "toAccNumber";
    public static final String TO_BIC = "toBic";
    public static final String TO_INN = "toInn";
    public static final String TO_KPP = "toKpp";
    public static final String PURPOSE = "purpose";
    /**
     * Length cap passed to the purpose memo field.
     */
    private static final int PURPOSE_MAX_LENGTH = 210;

    /**
     * Each section maps to exactly one order type, and getOrderType returns that type.
     */
    public enum Section {
        OWN_ACC_OTHER_BANK(Order.Type.TRANSFER_OWN_OTHER_BANK),
        OTHER_ACC_OWN_BANK(Order.Type.TRANSFER_OTHER_INSIDE_BANK),
        OTHER_ACC_OTHER_BANK(Order.Type.TRANSFER_OTHER_BANK_ACCOUNT),
        ORG_OTHER_BANK(Order.Type.TRANSFER_ORG);

        final Order.Type orderType;

        Section(Order.Type orderType) {
            this.orderType = orderType;
        }

        /**
         * Finds the section by a linear search on the order type. A type that no section uses,
         * null included, falls back to OTHER_ACC_OTHER_BANK; for example TRANSFER_ORG gives
         * ORG_OTHER_BANK.
         */
        static Section of(Order.Type type) {
            for (Section section : values()) {
                if (section.orderType == type) return section;
            }
            return OTHER_ACC_OTHER_BANK;
        }
    }

    public static TransferOtherFragment newInstance(Section section) {
        TransferOtherFragment fragment = new TransferOtherFragment();
        Bundle args = new Bundle();
        // The enum name is stored, and getSection restores it with valueOf, so a stored name must
        // match an existing constant.
        args.putString(SECTION, section.name());
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstance(Order.Type type) {
        return newInstance(Section.of(type));
    }

    /**
     * @param myself  to one's own account
     * @param isInner to an account in this bank
     */
    public static TransferOtherFragment newInstance(boolean myself, Boolean isInner) {
        // myself takes priority over isInner. isInner counts only when it is exactly TRUE, so
        // (false, null) and (false, false) both give OTHER_ACC_OTHER_BANK, and (true, anything)
        // gives OWN_ACC_OTHER_BANK.
        Section section = myself ? Section.OWN_ACC_OTHER_BANK
                : Boolean.TRUE.equals(isInner) ? Section.OTHER_ACC_OWN_BANK : Section.OTHER_ACC_OTHER_BANK;
        return newInstance(section);
    }

    private Section getSection() {
        Bundle args = getArguments();
        String name = args == null ? null : args.getString(SECTION);
        // With no arguments or no stored name the section defaults to OTHER_ACC_OTHER_BANK, the
        // same default Section.of uses.
        return name == null ? Section.OTHER_ACC_OTHER_BANK : Section.valueOf(name);
    }

    @Override
    protected Order.Type getOrderType() {
        return getSection().orderType;
    }

    @Override
    protected String getTitleName() {
        // Only the organisation section gets its own title; the other three share the
        // account-number title.
        return getString(getSection() == Section.ORG_OTHER_BANK ? R.string.transfer_to_org : R.string.by_account_number);
    }

    @Override
    public String getAnalyticsScreenName() {
        // The lower-cased section name becomes the screen name, for example ORG_OTHER_BANK gives
        // "screen_transfer_other_org_other_bank".
        return "screen_transfer_other_" + getSection().name().toLowerCase();
    }

    @Override
    protected int getToolbarIcon() {
        return R.drawable.ic_transfer_another;
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        Section section = getSection();
        // The organisation section alone adds the INN and KPP fields.
        boolean org = section == Section.ORG_OTHER_BANK;
        addFromAccountField();

        // A transfer to one's own account asks for no payee name.
        if (section != Section.OWN_ACC_OTHER_BANK) {
            formLayout.addTextbox(Field.newTextbox(TO_NAME, R.string.name_recipient, R.string.name_recipient_hint,
                    orderForm == null ? null : orderForm.getToName()).setRequired()
                    .addValidator(Validator.maxLength(160)), this);
        }
        // Every section asks for the account number, digits only, checked against a twenty-digit
        // pattern.
        formLayout.addTextbox(Field.newTextbox(TO_ACC_NUMBER, R.string.account_props_number, R.string.empty,
                orderForm == null ? null : orderForm.getToAccNumber()).setDigitOnly().setRequired()
                .addValidator(new Validator(Validator.ValidatorType.REGEXP, "\\d{20}",
                        getString(R.string.validator_account))), this);
        // Inside this bank no BIC is asked for. Otherwise the BIC is prefilled from the order
        // form's payee bank id when both are present, and checked against a nine-digit pattern.
        if (section != Section.OTHER_ACC_OWN_BANK) {
            formLayout.addTextbox(Field.newTextbox(TO_BIC, R.string.account_props_bic, R.string.empty,
                    orderForm == null || orderForm.getToBank() == null ? null : orderForm.getToBank().getId())
                    .setDigitOnly().setRequired()
                    .addValidator(new Validator(Validator.ValidatorType.REGEXP, "\\d{9}",
                            getString(R.string.validator_bic))), this);
        }
        // The INN accepts either ten or twelve digits. The KPP is digits only but has neither a
        // required flag nor a validator, so it may stay empty.
        if (org) {
            formLayout.addTextbox(Field.newTextbox(TO_INN, R.string.account_props_inn_short, R.string.empty,
                    orderForm == null ? null : orderForm.getToInn()).setDigitOnly().setRequired()
                    .addValidator(new Validator(Validator.ValidatorType.REGEXP, "\\d{10}|\\d{12}",
                            getString(R.string.validator_inn))), this);
            formLayout.addTextbox(Field.newTextbox(TO_KPP, R.string.account_props_kpp_short, R.string.kpp_hint,
                    orderForm == null ? null : orderForm.getToKpp()).setDigitOnly(), this);
        }
        // The purpose memo is always shown, capped at PURPOSE_MAX_LENGTH characters and prefilled
        // from the order form.
        formLayout.addTextbox(Field.newMemo(PURPOSE, R.string.payment_purpose, PURPOSE_MAX_LENGTH, true,
                orderForm == null ? null : orderForm.getPurpose()), this);
        addAmountField();
    }
}
