/*
 * Models one financial operation with its amounts, currencies, payer and payee, state, category,
 * icon, motions and bonus data, on top of the fields that the Order superclass handles. An
 * instance is built either from server JSON through parse or from a Parcel. Both constructors and
 * writeToParcel call the superclass first and then handle this class's fields in one fixed order.
 * The getters serve the AdapterOperation and StateChangeable interfaces and decide which actions
 * are offered, such as repeat, favorite and showing a second sum. action routes a button click to
 * the fragment or dialog that handles it.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.dialog.CreateTemplateNameDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.ui.fragment.CompensationFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.RevokeReasonFragment;
import ru.taltavia.faktura.multibank.ui.view.StateView;

public class PfmOperation extends Order implements AdapterOperation, StateView.StateChangeable {


    /**
     * Android finds this factory by the name CREATOR. It rebuilds an operation through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PfmOperation> CREATOR = new Parcelable.Creator<PfmOperation>() {
        @Override
        public PfmOperation createFromParcel(Parcel in) {
            return new PfmOperation(in);
        }

        @Override
        public PfmOperation[] newArray(int size) {
            return new PfmOperation[size];
        }
    };
    /**
     * Identifier of the operation. The revoke action sends it instead of the order id.
     */
    private long pfmOperationId;
    private String operDate;
    private double amount;
    private Currency currency;
    /**
     * Boxed so that a missing value stays null. It is written with writeValue so that null also
     * survives a trip through a Parcel.
     */
    private Double secondAmount;
    private Currency secondCurrency;
    private Double commissionAmount;
    private Currency commissionCurrency;
    private boolean hold;
    /**
     * May be null. canUpdatePfmIcon treats a null state as allowing an icon update.
     */
    private State state;
    private String details;
    private String purpose;
    private String mccCodeAndCategory;
    private PfmCategory pfmCategory;
    private boolean canChangeCategory;
    private PfmIcon pfmIcon;
    private String payerName;
    private String payerAccountNumber;
    private String payerBankName;
    private String payerBankBic;
    private String payeeName;
    private String payeeAccountNumber;
    private String payeeBankName;
    private String payeeBankBic;
    private boolean canSendPrintedForm;
    private boolean canSaveTemplate;
    /**
     * The JSON constructor always creates this object, even when "bonus" is absent. The bonus
     * getters below call it without a null check.
     */
    private BonusInfo bonusInfo;
    /**
     * Stays null when the JSON has no "motions" array, not empty.
     */
    private List<PfmMotion> motions;
    private String sbpID;
    private String sbpOperDateTime;
    private String address;
    private String additionalComment;
    private String operDateTime;

    /**
     * Private, so parse is the entry point. parse maps null JSON to null instead of calling this
     * constructor.
     */
    private PfmOperation(JSONObject json) {
        super(json);

        pfmOperationId = JsonParser.getNotNullableLong(json, "pfmOperationId");
        operDate = JsonParser.getNullableString(json, "operDate");
        amount = JsonParser.getNotNullableDouble(json, "amount");
        currency = Currency.parse(json.optJSONObject("currency"));
        secondAmount = JsonParser.getNullableDouble(json, "secondAmount");

        // The second currency is parsed only when present and otherwise stays null. showSecondSum
        // and getAccountCurrency depend on that.
        final JSONObject secondCurrencyJson = json.optJSONObject("secondCurrency");
        if (secondCurrencyJson != null) {
            secondCurrency = Currency.parse(secondCurrencyJson);
        }
        commissionAmount = JsonParser.getNullableDouble(json, "commissionAmount");

        // Same rule as the second currency: commissionCurrency stays null when the key is absent.
        final JSONObject commissionCurrencyJson = json.optJSONObject("commissionCurrency");
        if (commissionCurrencyJson != null) {
            commissionCurrency = Currency.parse(commissionCurrencyJson);
        }
        hold = JsonParser.getBoolean(json, "hold");
        state = State.parse(json.optJSONObject("state"));
        details = JsonParser.getNullableString(json, "details");
        purpose = JsonParser.getNullableString(json, "purpose");
        mccCodeAndCategory = JsonParser.getNullableString(json, "mccCodeAndCategory");
        // Several JSON keys differ from the field names. Category comes from "pfmCategoryTO", icon
        // from "pfmIconObject", and the payer account from "payerAccount", while the payee uses
        // "payeeAccountNumber".
        pfmCategory = PfmCategory.parse(json.optJSONObject("pfmCategoryTO"), false);
        canChangeCategory = JsonParser.getBoolean(json, "canChangeCategory");
        pfmIcon = PfmIcon.parse(json.optJSONObject("pfmIconObject"));
        payerName = JsonParser.getNullableString(json, "payerName");
        payerAccountNumber = JsonParser.getNullableString(json, "payerAccount");
        payerBankName = JsonParser.getNullableString(json, "payerBankName");
        payerBankBic = JsonParser.getNullableString(json, "payerBankBic");
        payeeName = JsonParser.getNullableString(json, "payeeName");
        payeeAccountNumber = JsonParser.getNullableString(json, "payeeAccountNumber");
        payeeBankName = JsonParser.getNullableString(json, "payeeBankName");
        payeeBankBic = JsonParser.getNullableString(json, "payeeBankBic");
        canSendPrintedForm = JsonParser.getBoolean(json, "canSendPrintedForm");
        canSaveTemplate = JsonParser.getBoolean(json, "canSaveTemplate");
        bonusInfo = new BonusInfo(json.optJSONObject("bonus"));

        // Entries for which PfmMotion.parse returns null are skipped. A five-element array with
        // one unparsable entry therefore gives a list of four.
        JSONArray motionsJson = json.optJSONArray("motions");

        if (motionsJson != null) {
            motions = new ArrayList<>(motionsJson.length());
            for (int i = 0; i < motionsJson.length(); i++) {
                PfmMotion motion = PfmMotion.parse(motionsJson.optJSONObject(i));
                if (motion != null) {
                    motions.add(motion);
                }
            }
        }

        this.sbpID = JsonParser.getNullableString(json, "sbpID");
        sbpOperDateTime = JsonParser.getNullableString(json, "sbpOperDateTime");
        address = JsonParser.getNullableString(json, "address");
        additionalComment = JsonParser.getNullableString(json, "additionalComment");
        operDateTime = JsonParser.getNullableString(json, "operDateTime");
    }

    /**
     * Reads the superclass state first, then this class's fields in the order writeToParcel writes
     * them. readValue restores the boxed Doubles, including null.
     */
    private PfmOperation(Parcel in) {
        super(in);
        pfmOperationId = in.readLong();
        operDate = in.readString();
        amount = in.readDouble();
        currency = in.readParcelable(Currency.class.getClassLoader());
        secondAmount = (Double) in.readValue(null);
        secondCurrency = in.readParcelable(Currency.class.getClassLoader());
        commissionAmount = (Double) in.readValue(null);
        commissionCurrency = in.readParcelable(Currency.class.getClassLoader());
        hold = in.readByte() == 1;
        state = in.readParcelable(State.class.getClassLoader());
        details = in.readString();
        purpose = in.readString();
        mccCodeAndCategory = in.readString();
        pfmCategory = in.readParcelable(PfmCategory.class.getClassLoader());
        canChangeCategory = in.readByte() == 1;
        pfmIcon = in.readParcelable(PfmIcon.class.getClassLoader());
        payerName = in.readString();
        payerAccountNumber = in.readString();
        payerBankName = in.readString();
        payerBankBic = in.readString();
        payeeName = in.readString();
        payeeAccountNumber = in.readString();
        payeeBankName = in.readString();
        payeeBankBic = in.readString();
        canSendPrintedForm = in.readByte() == 1;
        canSaveTemplate = in.readByte() == 1;
        bonusInfo = in.readParcelable(BonusInfo.class.getClassLoader());
        // createTypedArrayList returns null when writeToParcel wrote a null list. A missing
        // motions list therefore stays null across the Parcel, just as after JSON parsing.
        motions = in.createTypedArrayList(PfmMotion.CREATOR);
        sbpID = in.readString();
        sbpOperDateTime = in.readString();
        address = in.readString();
        additionalComment = in.readString();
        operDateTime = in.readString();
    }

    /**
     * Boxes the primitive amount, so unlike getSubAmount this never returns null.
     */
    @Override
    public Double getAmount() {
        return amount;
    }


    /**
     * Returns null for null JSON instead of building an empty operation.
     */
    public static PfmOperation parse(final JSONObject json) {
        return json == null ? null : new PfmOperation(json);
    }

    @Override
    public Double getSubAmount() {
        return secondAmount;
    }

    @Override
    public Currency getSubCurrency() {
        return secondCurrency;
    }

    public Double getCommissionAmount() {
        return commissionAmount;
    }

    public Currency getCommissionCurrency() {
        return commissionCurrency;
    }

    @Override
    public String getTopString() {
        // details is null when the JSON has no "details"; an empty string is shown then.
        return details == null ? "" : details.trim();
    }

    @Override
    public String getBottomString() {
        return payeeName;
    }

    /**
     * True when there is no state or when the state code is PaymentStatus.successes. Any other
     * code blocks the icon change.
     */
    public boolean canUpdatePfmIcon() {
        return state == null || state.getCode() == PaymentStatus.successes;
    }

    @Override
    public String getDate() {
        return operDate;
    }

    @Override
    public String getPfmIcon() {
        return pfmIcon == null ? null : pfmIcon.getIcon();
    }

    public void setPfmIcon(PfmIcon pfmIcon) {
        this.pfmIcon = pfmIcon;
    }

    @Override
    public boolean canSendPrintedForm() {
        return canSendPrintedForm;
    }

    /**
     * Repeat needs a known form type and is refused for FSG_UNKNOWN, FPS_TRANSFER_ORG and
     * TRANSFER_OWN_OTHER_BANK_PHONE.
     */
    @Override
    public boolean canRepeat() {
        return orderFormType != null
                && orderFormType != Type.FSG_UNKNOWN
                && orderFormType != Type.FPS_TRANSFER_ORG
                && orderFormType != Type.TRANSFER_OWN_OTHER_BANK_PHONE;
    }

    /**
     * Saving as a favorite needs both the server's canSaveTemplate flag and a repeatable form
     * type.
     */
    @Override
    public boolean canAddToFavorite() {
        return canSaveTemplate && canRepeat();
    }

    /**
     * Example traces. With amount 100 and secondAmount null the result is false. With 100 and 95
     * the amounts differ, so it is true. With 100 and 100 in RUB and USD it is true because the
     * currencies differ. With 100 and 100 in equal currencies, or with either currency null, it is
     * false.
     */
    @Override
    public boolean showSecondSum() {
        boolean isZeroDifference = Double.compare(amount, secondAmount == null ? 0 : secondAmount) == 0;
        return secondAmount != null && (!isZeroDifference || (currency != null &&
                secondCurrency != null && !currency.equals(secondCurrency)));
    }

    @Override
    public String getSbpId() {
        return sbpID;
    }

    /**
     * An operation counts as a fast-payment one when it has a non-empty sbpID, or when its form
     * type is FPS_TRANSFER_ORG even without an id.
     */
    public boolean isFps() {
        return !TextUtils.isEmpty(getSbpId()) || getOrderFormType() == Type.FPS_TRANSFER_ORG;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String getSbpOperDateTime() {
        return sbpOperDateTime;
    }

    @Override
    public long getPfmOperationId() {
        return pfmOperationId;
    }

    public boolean isHold() {
        return hold;
    }

    public PfmIcon getPfmObject() {
        return pfmIcon;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        this.state = state;
    }

    public String getPayerAccountNumber() {
        return payerAccountNumber;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getMccCodeAndCategory() {
        return mccCodeAndCategory;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getPayeeAccountNumber() {
        return payeeAccountNumber;
    }

    public void setPfmCategory(PfmCategory pfmCategory) {
        this.pfmCategory = pfmCategory;
    }

    public PfmCategory getPfmCategory() {
        return pfmCategory;
    }

    public boolean canChangeCategory() {
        return canChangeCategory;
    }

    /**
     * Without a BIC this returns the bare bank name, which may be null. Otherwise the
     * bank_with_bic string is formatted with the name and then the BIC.
     */
    public String getPayeeFullBankName(Context context) {
        return TextUtils.isEmpty(payeeBankBic) ? payeeBankName : context.getString(R.string.bank_with_bic,
                payeeBankName, payeeBankBic);
    }

    /**
     * Same rule as the payee bank, applied to the payer's name and BIC.
     */
    public String getPayerFullBankName(Context context) {
        return TextUtils.isEmpty(payerBankBic) ? payerBankName : context.getString(R.string.bank_with_bic,
                payerBankName, payerBankBic);
    }

    /**
     * This and the following bonus getters delegate to bonusInfo, which the JSON constructor
     * always sets.
     */
    @Override
    public LoyaltySettings getLoyaltySettings(long t) {
        return bonusInfo.getLoyaltySettings(t);
    }

    @Override
    public Double getBonusAmount() {
        return bonusInfo.getBonusAmount();
    }

    @Override
    public boolean isBonusAvailable() {
        return bonusInfo.isBonusAvailable();
    }

    @Override
    public boolean isBonusCashbackAvailable() {
        return bonusInfo.isBonusCashbackAvailable();
    }

    @Override
    public Double getCashbackAmount() {
        return bonusInfo.getCashbackAmount();
    }

    @Override
    public Double getBonusCashbackAmount() {
        return bonusInfo.getBonusCashbackAmount();
    }

    /**
     * An operation carries no template data, so the template getters return null and hce returns
     * false.
     */
    @Override
    public String getTemplateIconType() {
        return null;
    }

    @Override
    public Long getTemplateId() {
        return null;
    }

    @Override
    public String getTemplateName() {
        return null;
    }

    @Override
    public boolean hce() {
        return false;
    }

    public List<PfmMotion> getMotions() {
        return motions;
    }

    /**
     * Prefers the second currency when present and falls back to the main one. For example, with a
     * RUB amount and a USD second currency it gives USD. The result is passed to
     * CompensationFragment.
     */
    private Currency getAccountCurrency() {
        return secondCurrency == null ? currency : secondCurrency;
    }

    public String getAdditionalComment() {
        return additionalComment;
    }

    public String getOperDateTime() {
        return operDateTime;
    }

    /**
     * Writes the superclass state first, then each field in the exact order the Parcel constructor
     * reads them. Any change must be made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(pfmOperationId);
        dest.writeString(operDate);
        dest.writeDouble(amount);
        dest.writeParcelable(currency, flags);
        dest.writeValue(secondAmount);
        dest.writeParcelable(secondCurrency, flags);
        dest.writeValue(commissionAmount);
        dest.writeParcelable(commissionCurrency, flags);
        dest.writeByte((byte) (hold ? 1 : 0));
        dest.writeParcelable(state, flags);
        dest.writeString(details);
        dest.writeString(purpose);
        dest.writeString(mccCodeAndCategory);
        dest.writeParcelable(pfmCategory, flags);
        dest.writeByte((byte) (canChangeCategory ? 1 : 0));
        dest.writeParcelable(pfmIcon, flags);
        dest.writeString(payerName);
        dest.writeString(payerAccountNumber);
        dest.writeString(payerBankName);
        dest.writeString(payerBankBic);
        dest.writeString(payeeName);
        dest.writeString(payeeAccountNumber);
        dest.writeString(payeeBankName);
        dest.writeString(payeeBankBic);
        dest.writeByte((byte) (canSendPrintedForm ? 1 : 0));
        dest.writeByte((byte) (canSaveTemplate ? 1 : 0));
        dest.writeParcelable(bonusInfo, flags);
        dest.writeTypedList(motions);
        dest.writeString(sbpID);
        dest.writeString(sbpOperDateTime);
        dest.writeString(address);
        dest.writeString(additionalComment);
        dest.writeString(operDateTime);
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed here are ignored.
     */
    public void action(View view, DataDroidFragment extendedFragment) {
        switch (view.getId()) {
            case R.id.repeat_btn:
                // getFormFragment may return null, and the repeat click then does nothing.
                final Fragment formFragment = getFormFragment();
                if (formFragment != null) {
                    extendedFragment.innerClick(formFragment);
                }
                break;
            case R.id.favorite_btn:
                // The favorite dialog is keyed by the order id, with the hosting fragment passed
                // in as well.
                extendedFragment.showDialog(CreateTemplateNameDialog.newInstance(getOrderId(), extendedFragment));
                break;
            case R.id.bonus_btn:
                extendedFragment.innerClick(CompensationFragment.newInstance(this, getAccountCurrency()));
                break;
            case R.id.send_btn:
                // The dialog gets the key "orderId" with the order id and is shown on the
                // activity's fragment manager under the tag "up".
                SendPrintedFormByEmailDialog
                        .newInstance("orderId", getOrderId())
                        .show(extendedFragment.getLifecycleActivity().getSupportFragmentManager(), "up");
                break;
            case R.id.revoke_btn:
                // Revoke uses pfmOperationId, not the order id, with the type
                // RevokeType.OPERATION.
                extendedFragment.innerClick(RevokeReasonFragment.Companion.newInstance(RevokeType.OPERATION, pfmOperationId));
                break;
        }
    }
}
