/*
 * Describes the account that receives loan repayments: payee name, tax number, account number and
 * currency, bank, client name, and the last known balance text. parseForLoan fills it from a loan
 * JSON object, and the Parcel constructor and writeToParcel copy the same eleven fields in the
 * same order. It also implements DetailInterface, so the account details screen can render it as a
 * single text block.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.ui.AccountInfoHelper;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.util.StringUtils;

public class Recipient implements Parcelable, AccountPropsFragment.DetailInterface {

    private String name;
    private String inn;
    private String accountNumber;
    private Currency accountCurrency;
    private long bankId;
    private long accountId;
    private String clientName;
    private BankDetails repayBank;
    private String repayAccountBalanceAmount;
    private String repayAccountBalanceDate;
    private String repayAccountBalanceMessage;

    public static final Parcelable.Creator<Recipient> CREATOR = new Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel source) {
            return new Recipient(source);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };

    /**
     * A null object gives a recipient with null strings and zero ids. Each field is read from a
     * "repay"-prefixed key, except the client name.
     */
    public static Recipient parseForLoan(JSONObject object) {
        Recipient recipient = new Recipient();
        if (object == null)
            return recipient;

        recipient.name = JsonParser.getNullableString(object, "repayPayeeName");
        recipient.clientName = JsonParser.getNullableString(object, "clientName");
        recipient.inn = JsonParser.getNullableString(object, "repayAccountOwnerInn");
        recipient.accountId = JsonParser.getNotNullableLong(object, "repayAccountId");
        recipient.accountNumber = JsonParser.getNullableString(object, "repayAccount");
        recipient.accountCurrency = Currency.parse(object.optJSONObject("repayAccountCurrency"));
        recipient.bankId = JsonParser.getNotNullableLong(object, "repayBankId");
        recipient.repayBank = BankDetails.parse(object.optJSONObject("repayBank"));
        recipient.repayAccountBalanceAmount = JsonParser.getNullableString(object, "repayAccountBalanceAmount");
        recipient.repayAccountBalanceDate = JsonParser.getNullableString(object, "repayAccountBalanceDate");
        recipient.repayAccountBalanceMessage = JsonParser.getNullableString(object, "repayAccountBalanceMessage");

        return recipient;
    }

    private Recipient() {
    }


    public String getName() {
        return name;
    }

    public String getInn() {
        return inn;
    }

    /**
     * Returns the raw number, even when Account.isCRD reports it as CRD. getAccountNumber hides
     * such numbers instead.
     */
    public String getAccountNumberEvenCRD() {
        return accountNumber;
    }

    public String getAccountNumber() {
        return Account.isCRD(accountNumber) ? null : accountNumber;
    }

    public Currency getAccountCurrency() {
        return accountCurrency;
    }

    /**
     * A non-zero bank id is looked up through BanksHelper. An id of 0 falls back to the bank
     * details parsed from the "repayBank" object.
     */
    public BankDetails getBankInfo() {
        return bankId == 0 ? repayBank : BanksHelper.getBankInfo(bankId);
    }

    public long getAccountId() {
        return accountId;
    }

    public long getBankId() {
        return bankId;
    }

    /**
     * Uses getAccountNumber, so a CRD number is left out of the joined text.
     */
    public String getShortValue() {
        return StringUtils.join(name, getAccountNumber());
    }

    @Override
    public String getDetails(Context context) {
        // When the payee name is empty, the client name is shown as the owner instead.
        String owner = TextUtils.isEmpty(name) ? clientName : name;
        return AccountInfoHelper.getAccountDetails(context, getAccountNumber(), getBankInfo(), accountCurrency, owner, R.string.account_props_owner_long);
    }

    public String getRepayAccountBalanceAmount() {
        return repayAccountBalanceAmount;
    }

    public String getRepayAccountBalanceDate() {
        return repayAccountBalanceDate;
    }

    public String getRepayAccountBalanceMessage() {
        return repayAccountBalanceMessage;
    }

    /**
     * The reads must follow exactly the order used in writeToParcel. Any change to one method
     * needs the same change in the other.
     */
    private Recipient(Parcel in) {
        name = in.readString();
        clientName = in.readString();
        inn = in.readString();
        accountId = in.readLong();
        accountNumber = in.readString();
        accountCurrency = in.readParcelable(Currency.class.getClassLoader());
        bankId = in.readLong();
        repayBank = in.readParcelable(BankDetails.class.getClassLoader());
        repayAccountBalanceAmount = in.readString();
        repayAccountBalanceDate = in.readString();
        repayAccountBalanceMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(clientName);
        dest.writeString(inn);
        dest.writeLong(accountId);
        dest.writeString(accountNumber);
        dest.writeParcelable(accountCurrency, flags);
        dest.writeLong(bankId);
        dest.writeParcelable(repayBank, flags);
        dest.writeString(repayAccountBalanceAmount);
        dest.writeString(repayAccountBalanceDate);
        dest.writeString(repayAccountBalanceMessage);
    }
}
