/*
 * Holds a bank's feature switches and related settings, built either from a server JSON object or
 * rebuilt from an Android Parcel. The JSON constructor maps keys to boolean flags, nullable
 * numbers, strings and nested settings objects, each parsed by its own type. The Parcel
 * constructor and writeToParcel form one binary format: every field is written and read at the
 * same position, so the two lists must stay in step. Getters expose single flags, and a few
 * methods combine several flags into one answer for whether a screen or section should appear.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * Apart from setShowCourses, setShowCBRate, setShowDiscounts and setCreditFormMode, fields are
 * assigned only in the constructors, so an instance keeps the values it was parsed or unparceled
 * with.
 */
public class BankSettings implements Parcelable {

    /**
     * Android finds this static field by name when it unparcels a BankSettings, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<BankSettings> CREATOR = new Parcelable.Creator<BankSettings>() {
        @Override
        public BankSettings createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads fields in the exact order
            // writeToParcel wrote them.
            return new BankSettings(in);
        }

        @Override
        public BankSettings[] newArray(int size) {
            // Returns an array of nulls of the requested length; Parcel fills it when an array of
            // this type is read.
            return new BankSettings[size];
        }
    };
    /**
     * Primitive boolean fields start as false, so a flag missing from the JSON, or any flag after
     * the no-arg constructor, reads as false.
     */
    private boolean showTransfersToMyAcc;
    private boolean showTransfers;
    private boolean account20only;
    private boolean recalculateExchangeRates;
    private boolean allowBudgetPayment;
    private boolean allowSearchRequisites;
    private boolean showTransfersByPhone;
    private boolean showExchange;
    private boolean showExchangeSection;
    private boolean showCurrencyTransfer;
    private boolean transferDpEnabled;
    private boolean curTransferEnabled;
    private boolean curTransferExchangeEnabled;
    private boolean transferFpsEnabled;
    /**
     * Boxed Long so "no value" can be kept as null; writeValue and readValue carry that null
     * through a Parcel.
     */
    private Long vostFondServiceId;
    private boolean fpsSetDefBankEnabled;
    private boolean fpsSetDefAccEnabled;
    private boolean fsgEnabled;
    private boolean allowSearchServicesByAddress;
    private boolean showCourses;
    private boolean showCBRate;
    private boolean showFreeDocs;
    private boolean canCreateFreeDocs;
    private boolean showDeposits;
    private boolean showCredits;
    private boolean showDiscounts;
    private boolean showMessageHistory;
    /**
     * The JSON constructor never assigns this, so it is null until setCreditFormMode is called or
     * a Parcel restores it.
     */
    private CreditFormMode creditFormMode;
    private boolean pfmEnabled;
    private boolean openDepositEnabled;
    private boolean closeDepositEnabled;
    private boolean openCreditEnabled;
    private boolean openAccountEnabled;
    private boolean closeAccountEnabled;
    private boolean cardIssueEnabled;
    private boolean cardReissueEnabled;
    private boolean allowEarlyRepayment;
    private boolean chatEnabled;
    private boolean allowSubscriptionNotifications;
    private boolean onlyBalanceRequestOnLogin;
    private String smsCodePhoneNumber;
    private boolean allowCardToCardTransfer;
    private boolean phoneAutoPayEnabled;
    private boolean allowTransferWithoutCvv;
    /**
     * Both constructors seed these two with Card2CardSettings.parse(null, ...) before reading
     * input; the boolean passed to parse tells the own-bank case (true) from the other-bank case
     * (false).
     */
    private Card2CardSettings ownBankC2CSettings;
    private Card2CardSettings otherBankC2CSettings;
    private MpiSettings mpiSettings;
    private Long docTypeIdForPhoto;
    private boolean showMaskedCardPayeeName;
    private String sweetCardUrl;
    /**
     * Created lazily by addLoyaltySettings, so it stays null rather than empty when no entry was
     * added.
     */
    private ArrayList<LoyaltySettings> loyaltySettings;
    private boolean cashWithdrawalByQrCode;
    private boolean qrPayEnabled;
    private boolean callBackOrderEnabled;
    private ReferrerHyperlink referrerHyperlink;
    private boolean openBrokerageAccountsEnabled;
    private boolean showMaskedAccountName;
    private boolean searchAddressXmb;
    private boolean showSectionPensioner;
    private boolean npdEnable;
    private boolean showSectionIndividualEntrepreneur;
    /**
     * Stored as a String, not a flag, and filled by optString, which returns an empty string when
     * the key is absent.
     */
    private String allowDpCreditPay;
    private boolean allowClientDataDpCreditPay;
    private String dpCreditPayUrl;
    private String biometricInfoUrl;
    private boolean openIpotekaEnabled;
    private boolean purposeCodeEnabled;
    private boolean transferQrFpsEnabled;
    private boolean intrabankTransferByPhoneSettingDefAccEnabled;
    private boolean crossServiceOfferEnabled;
    /**
     * Boxed Integer so an absent value stays null; callers that unbox it must check for null
     * first.
     */
    private Integer gatherFeedbackSkipActionNumber;
    private boolean canCreateFreeDocsCardAndAccount;
    private boolean canCreateFreeDocsLoan;
    private boolean canCreateFreeDocsDeposit;
    private String tariffInformationUrl;
    private SearchServiceSettings searchServiceSettings;
    private boolean signKonturReestroEnabled;
    private boolean signOnlineAbsEnabled;
    /**
     * These three are parsed from the top-level JSON by key name, not from a nested object like
     * the other settings types.
     */
    private CollectRequired collectContactsRequired;
    private CollectRequired collectCallsRequired;
    private CollectRequired collectApplicationsRequired;
    private boolean investingAccountsEnabled;
    private boolean refinanceEnabled;
    private boolean setVisaAlias;
    private boolean getVisaAlias;
    private boolean me2meRequestEnabled;
    private boolean me2meSetDefAccEnabled;
    private AdmitadCashBackSettings admitadCashBackSettings;

    /**
     * Default instance used by parse when there is no JSON: both card-to-card settings come from
     * parse with null input, every flag is false, and the other references, including mpiSettings,
     * stay null.
     */
    public BankSettings() {
        ownBankC2CSettings = Card2CardSettings.parse(null, true);
        otherBankC2CSettings = Card2CardSettings.parse(null, false);
    }

    /**
     * Only parse calls this constructor, and only with a non-null object. optBoolean returns false
     * for a missing key, so each absent flag is off.
     */
    private BankSettings(JSONObject json) {
        // Seeded first so the card-to-card fields are set even before the nested objects are read;
        // the assignments below replace them.
        ownBankC2CSettings = Card2CardSettings.parse(null, true);
        otherBankC2CSettings = Card2CardSettings.parse(null, false);
        showTransfersToMyAcc = json.optBoolean("showTransfersToMyAcc");
        // The JSON key is allowRecalculateExchangeRates while the field and getter omit the
        // "allow" prefix, so renaming either side must keep this mapping.
        recalculateExchangeRates = json.optBoolean("allowRecalculateExchangeRates");
        showTransfers = json.optBoolean("showTransfers");
        account20only = json.optBoolean("account20only");
        showTransfersByPhone = json.optBoolean("showTransfersByPhone");
        showExchange = json.optBoolean("showExchange");
        showExchangeSection = json.optBoolean("showExchangeSection");
        showCurrencyTransfer = json.optBoolean("showCurrencyTransfer");
        allowBudgetPayment = json.optBoolean("allowBudgetPayment");
        transferDpEnabled = json.optBoolean("transferDpEnabled");
        curTransferEnabled = json.optBoolean("curTransferEnabled");
        curTransferExchangeEnabled = json.optBoolean("curTransferExchangeEnabled");
        transferFpsEnabled = json.optBoolean("transferFpsEnabled");
        fpsSetDefBankEnabled = json.optBoolean("fpsSetDefBankEnabled");
        fpsSetDefAccEnabled = json.optBoolean("fpsSetDefAccEnabled");
        fsgEnabled = json.optBoolean("fsgEnabled");
        allowSearchServicesByAddress = json.optBoolean("allowSearchServicesByAddress");
        showCourses = json.optBoolean("showCourses");
        showCBRate = json.optBoolean("showCBRate");
        showFreeDocs = json.optBoolean("showFreeDocs");
        canCreateFreeDocs = json.optBoolean("canCreateFreeDocs");
        showDeposits = json.optBoolean("showDeposits");
        showCredits = json.optBoolean("showCredits");
        showDiscounts = json.optBoolean("showDiscounts");
        showMessageHistory = json.optBoolean("showMessageHistory");
        pfmEnabled = json.optBoolean("pfmEnabled");
        openDepositEnabled = json.optBoolean("openDepositEnabled");
        closeDepositEnabled = json.optBoolean("closeDepositEnabled");
        openCreditEnabled = json.optBoolean("openCreditEnabled");
        allowEarlyRepayment = json.optBoolean("allowEarlyRepayment");
        openAccountEnabled = json.optBoolean("openAccountEnabled");
        closeAccountEnabled = json.optBoolean("closeAccountEnabled");
        cardIssueEnabled = json.optBoolean("cardIssueEnabled");
        cardReissueEnabled = json.optBoolean("cardReissueEnabled");
        allowSearchRequisites = json.optBoolean("allowSearchRequisites");
        chatEnabled = json.optBoolean("chatEnabled");
        allowSubscriptionNotifications = json.optBoolean("allowSubscriptionNotifications");
        phoneAutoPayEnabled = json.optBoolean("phoneAutoPayEnabled");
        // The explicit false matches optBoolean's own default; the single-argument form would
        // behave the same.
        showMaskedCardPayeeName = json.optBoolean("showMaskedCardPayeeName", false);
        allowCardToCardTransfer = json.optBoolean("allowCardToCardTransfer");
        allowTransferWithoutCvv = json.optBoolean("allowTransferWithoutCvv");
        // optJSONObject gives null when the key is missing or not an object, so
        // Card2CardSettings.parse then gets the same null input as in the seeding step.
        ownBankC2CSettings = Card2CardSettings.parse(json.optJSONObject("ownBankC2CSettings"), true);
        otherBankC2CSettings = Card2CardSettings.parse(json.optJSONObject("otherBankC2CSettings"), false);
        mpiSettings = MpiSettings.parse(json.optJSONObject("mpiSettings"));
        onlyBalanceRequestOnLogin = json.optBoolean("onlyBalanceRequestOnLogin");
        // The JsonParser helpers are used for values that may be absent, leaving the null handling
        // to that class instead of optString or optLong defaults.
        smsCodePhoneNumber = JsonParser.getNullableString(json, "smsCodePhoneNumber");
        docTypeIdForPhoto = JsonParser.getNullableLong(json, "docTypeIdForPhoto");
        vostFondServiceId = JsonParser.getNullableLong(json, "vostFondServiceId");
        sweetCardUrl = JsonParser.getNullableString(json, "sweetCardUrl");
        // An absent loyaltySettings array gives size 0, so the loop below is skipped and the list
        // field stays null.
        JSONArray loyaltySettingsJsonArr = json.optJSONArray("loyaltySettings");
        final int size = loyaltySettingsJsonArr == null ? 0 : loyaltySettingsJsonArr.length();
        // optJSONObject(i) returns null for an element that is not an object; if
        // LoyaltySettings.parse then returns null, addLoyaltySettings drops it rather than storing
        // a null entry.
        for (int i = 0; i < size; i++)
            addLoyaltySettings(LoyaltySettings.parse(loyaltySettingsJsonArr.optJSONObject(i)));
        cashWithdrawalByQrCode = json.optBoolean("cashWithdrawalByQrCode");
        qrPayEnabled = json.optBoolean("qrPayEnabled");
        callBackOrderEnabled = json.optBoolean("callBackOrderEnabled");
        // Like the other nested parsers here, ReferrerHyperlink.parse and
        // AdmitadCashBackSettings.parse receive null when their key is missing.
        referrerHyperlink = ReferrerHyperlink.parse(json.optJSONObject("referrerHyperlink"));
        admitadCashBackSettings = AdmitadCashBackSettings.parse(json.optJSONObject("admitadCashBackSettings"));
        openBrokerageAccountsEnabled = json.optBoolean("openBrokerageAccountsEnabled", false);
        showMaskedAccountName = json.optBoolean("showMaskedAccountName", false);
        // Read through the JsonParser helper with an explicit false default, not optBoolean like
        // the neighbouring flags.
        searchAddressXmb = JsonParser.getBoolean(json, "searchAddressXmb", false);
        showSectionPensioner = json.optBoolean("showSectionPensioner");
        npdEnable = json.optBoolean("npdEnable");
        showSectionIndividualEntrepreneur = json.optBoolean("showSectionIndividualEntrepreneur");
        // optString fills these string fields with an empty string when the key is absent, unlike
        // smsCodePhoneNumber and sweetCardUrl, which go through the JsonParser nullable helper.
        allowDpCreditPay = json.optString("allowDpCreditPay");
        allowClientDataDpCreditPay = json.optBoolean("allowClientDataDpCreditPay");
        dpCreditPayUrl = json.optString("dpCreditPayUrl");
        biometricInfoUrl = json.optString("biometricInfoUrl");
        openIpotekaEnabled = json.optBoolean("openIpotekaEnabled");
        purposeCodeEnabled = json.optBoolean("purposeCodeEnabled");
        transferQrFpsEnabled = json.optBoolean("transferQrFpsEnabled");
        intrabankTransferByPhoneSettingDefAccEnabled = json.optBoolean("intrabankTransferByPhoneSettingDefAccEnabled");
        crossServiceOfferEnabled = json.optBoolean("crossServiceOfferEnabled");
        // Stays null when the key is absent, so a missing value can be told apart from a stored
        // zero.
        gatherFeedbackSkipActionNumber = JsonParser.getNullableInteger(json, "gatherFeedbackSkipActionNumber");
        canCreateFreeDocsCardAndAccount = json.optBoolean("canCreateFreeDocsCardAndAccount");
        canCreateFreeDocsLoan = json.optBoolean("canCreateFreeDocsLoan");
        canCreateFreeDocsDeposit = json.optBoolean("canCreateFreeDocsDeposit");
        tariffInformationUrl = json.optString("tariffInformationUrl");
        searchServiceSettings = SearchServiceSettings.parse(json.optJSONObject("searchServiceSettings"));
        signKonturReestroEnabled = json.optBoolean("signKonturReestroEnabled");
        signOnlineAbsEnabled = json.optBoolean("signOnlineAbsEnabled");
        // Each call passes the whole JSON object plus a key, so CollectRequired.parse does its own
        // lookup.
        collectContactsRequired = CollectRequired.parse(json, "collectContactsRequired");
        collectCallsRequired = CollectRequired.parse(json, "collectCallsRequired");
        collectApplicationsRequired = CollectRequired.parse(json, "collectApplicationsRequired");
        investingAccountsEnabled = json.optBoolean("investingAccountsEnabled");
        refinanceEnabled = json.optBoolean("refinanceEnabled");
        setVisaAlias = json.optBoolean("setVisaAlias");
        getVisaAlias = json.optBoolean("getVisaAlias");
        me2meRequestEnabled = json.optBoolean("me2meRequestEnabled");
        me2meSetDefAccEnabled = json.optBoolean("me2meSetDefAccEnabled");
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a change in one method
     * without the same change in the other shifts every later read. Each flag takes one byte, and
     * only 1 is read as true.
     */
    protected BankSettings(Parcel in) {
        // Seeded like the other constructors; readParcelable further down replaces both values,
        // and it can return null if null was written.
        ownBankC2CSettings = Card2CardSettings.parse(null, true);
        otherBankC2CSettings = Card2CardSettings.parse(null, false);
        showTransfersToMyAcc = in.readByte() == 1;
        recalculateExchangeRates = in.readByte() == 1;
        showTransfers = in.readByte() == 1;
        account20only = in.readByte() == 1;
        showTransfersByPhone = in.readByte() == 1;
        showExchange = in.readByte() == 1;
        showExchangeSection = in.readByte() == 1;
        showCurrencyTransfer = in.readByte() == 1;
        allowBudgetPayment = in.readByte() == 1;
        transferDpEnabled = in.readByte() == 1;
        curTransferEnabled = in.readByte() == 1;
        curTransferExchangeEnabled = in.readByte() == 1;
        transferFpsEnabled = in.readByte() == 1;
        fpsSetDefBankEnabled = in.readByte() == 1;
        fpsSetDefAccEnabled = in.readByte() == 1;
        fsgEnabled = in.readByte() == 1;
        allowSearchServicesByAddress = in.readByte() == 1;
        showCourses = in.readByte() == 1;
        showCBRate = in.readByte() == 1;
        showFreeDocs = in.readByte() == 1;
        canCreateFreeDocs = in.readByte() == 1;
        showDeposits = in.readByte() == 1;
        showCredits = in.readByte() == 1;
        showDiscounts = in.readByte() == 1;
        showMessageHistory = in.readByte() == 1;
        // A null or empty string maps to UNAVAILABLE, so an instance whose creditFormMode was null
        // comes back from a Parcel as UNAVAILABLE, not null.
        creditFormMode = CreditFormMode.getCreditFormMode(in.readString());
        pfmEnabled = in.readByte() == 1;
        openDepositEnabled = in.readByte() == 1;
        closeDepositEnabled = in.readByte() == 1;
        openCreditEnabled = in.readByte() == 1;
        allowEarlyRepayment = in.readByte() == 1;
        openAccountEnabled = in.readByte() == 1;
        closeAccountEnabled = in.readByte() == 1;
        cardIssueEnabled = in.readByte() == 1;
        cardReissueEnabled = in.readByte() == 1;
        allowSearchRequisites = in.readByte() == 1;
        chatEnabled = in.readByte() == 1;
        allowSubscriptionNotifications = in.readByte() == 1;
        phoneAutoPayEnabled = in.readByte() == 1;
        showMaskedCardPayeeName = in.readByte() == 1;
        allowCardToCardTransfer = in.readByte() == 1;
        allowTransferWithoutCvv = in.readByte() == 1;
        // Restores whatever writeToParcel stored, including null, so the isEnable... methods below
        // guard against null.
        ownBankC2CSettings = in.readParcelable(Card2CardSettings.class.getClassLoader());
        otherBankC2CSettings = in.readParcelable(Card2CardSettings.class.getClassLoader());
        mpiSettings = in.readParcelable(MpiSettings.class.getClassLoader());
        onlyBalanceRequestOnLogin = in.readByte() == 1;
        smsCodePhoneNumber = in.readString();
        // readValue pairs with writeValue, which tags the value's type, so a null Long is restored
        // as null rather than zero.
        docTypeIdForPhoto = (Long) in.readValue(Long.class.getClassLoader());
        vostFondServiceId = (Long) in.readValue(Long.class.getClassLoader());
        sweetCardUrl = in.readString();
        // writeTypedList marks a null list, and createTypedArrayList then returns null, so an
        // absent list is not turned into an empty one.
        loyaltySettings = in.createTypedArrayList(LoyaltySettings.CREATOR);
        cashWithdrawalByQrCode = in.readByte() == 1;
        qrPayEnabled = in.readByte() == 1;
        callBackOrderEnabled = in.readByte() == 1;
        referrerHyperlink = in.readParcelable(ReferrerHyperlink.class.getClassLoader());
        openBrokerageAccountsEnabled = in.readByte() == 1;
        showMaskedAccountName = in.readByte() == 1;
        searchAddressXmb = in.readByte() == 1;
        showSectionPensioner = in.readByte() == 1;
        npdEnable = in.readByte() == 1;
        showSectionIndividualEntrepreneur = in.readByte() == 1;
        allowDpCreditPay = in.readString();
        allowClientDataDpCreditPay = in.readByte() == 1;
        dpCreditPayUrl = in.readString();
        biometricInfoUrl = in.readString();
        openIpotekaEnabled = in.readByte() == 1;
        purposeCodeEnabled = in.readByte() == 1;
        transferQrFpsEnabled = in.readByte() == 1;
        intrabankTransferByPhoneSettingDefAccEnabled = in.readByte() == 1;
        crossServiceOfferEnabled = in.readByte() == 1;
        // Mirrors writeValue in writeToParcel, so a null Integer stays null after the round trip.
        gatherFeedbackSkipActionNumber = (Integer) in.readValue(getClass().getClassLoader());
        canCreateFreeDocsCardAndAccount = in.readByte() == 1;
        canCreateFreeDocsLoan = in.readByte() == 1;
        canCreateFreeDocsDeposit = in.readByte() == 1;
        tariffInformationUrl = in.readString();
        searchServiceSettings = in.readParcelable(SearchServiceSettings.class.getClassLoader());
        signKonturReestroEnabled = in.readByte() == 1;
        signOnlineAbsEnabled = in.readByte() == 1;
        collectContactsRequired = in.readParcelable(CollectRequired.class.getClassLoader());
        collectCallsRequired = in.readParcelable(CollectRequired.class.getClassLoader());
        collectApplicationsRequired = in.readParcelable(CollectRequired.class.getClassLoader());
        investingAccountsEnabled = in.readByte() == 1;
        refinanceEnabled = in.readByte() == 1;
        setVisaAlias = in.readByte() == 1;
        getVisaAlias = in.readByte() == 1;
        me2meRequestEnabled = in.readByte() == 1;
        me2meSetDefAccEnabled = in.readByte() == 1;
        // Read last because writeToParcel writes it last; it uses readValue to match the
        // writeValue call there.
        admitadCashBackSettings = (AdmitadCashBackSettings) in.readValue(AdmitadCashBackSettings.class.getClassLoader());
    }

    /**
     * Entry point for the model layer: a null JSON object gives the default instance instead of
     * failing in the JSON constructor.
     */
    protected static BankSettings parse(JSONObject json) {
        return json == null ? new BankSettings() : new BankSettings(json);
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    public boolean isFsgEnabled() {
        return fsgEnabled;
    }

    public boolean isShowExchange() {
        return showExchange;
    }

    public boolean isShowExchangeSection() {
        return showExchangeSection;
    }

    public boolean isShowCourses() {
        return showCourses;
    }

    /**
     * Changes made through this setter are kept in the instance and written to any later Parcel.
     */
    public void setShowCourses(boolean showCourses) {
        this.showCourses = showCourses;
    }

    public boolean isShowCBRate() {
        return showCBRate;
    }

    @SuppressWarnings("WeakerAccess")
    public void setShowCBRate(boolean showCBRate) {
        this.showCBRate = showCBRate;
    }

    public boolean isShowFreeDocs() {
        return showFreeDocs;
    }

    /**
     * True when at least one of seven document-related flags is set; for example, with only
     * closeDepositEnabled true it returns true, and with all seven false it returns false.
     */
    public boolean isShowDocsSection() {
        return showFreeDocs
                || allowEarlyRepayment
                || cardReissueEnabled
                || openAccountEnabled
                || closeAccountEnabled
                || openDepositEnabled
                || closeDepositEnabled;
    }

    /**
     * Reflects only the general canCreateFreeDocs key; the card/account, loan and deposit variants
     * have their own getters further down.
     */
    public boolean canCreateFreeDocs() {
        return canCreateFreeDocs;
    }

    public boolean isShowTransfersToMyAcc() {
        return showTransfersToMyAcc;
    }

    /**
     * Returns the flag read from the showTransfers key.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    public boolean isShowOtherTransfers() {
        return showTransfers;
    }

    public boolean isShowTransfersByPhone() {
        return showTransfersByPhone;
    }

    public boolean isAllowBudgetPayment() {
        return allowBudgetPayment;
    }

    public boolean isTransferDpEnabled() {
        return transferDpEnabled;
    }

    public boolean isCurTransferEnabled() {
        return curTransferEnabled;
    }

    public boolean isCurTransferExchangeEnabled() {
        return curTransferExchangeEnabled;
    }

    public boolean isTransferFpsEnabled() {
        return transferFpsEnabled;
    }

    public boolean isFpsSetDefBankEnabled() {
        return fpsSetDefBankEnabled;
    }

    public boolean isFpsSetDefAccEnabled() {
        return fpsSetDefAccEnabled;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    public boolean account20only() {
        return account20only;
    }

    public boolean onlyBalanceRequestOnLogin() {
        return onlyBalanceRequestOnLogin;
    }

    /**
     * Returns the flag read from the allowRecalculateExchangeRates key.
     */
    public boolean recalculateExchangeRates() {
        return recalculateExchangeRates;
    }

    public boolean isAllowSearchServicesByAddress() {
        return allowSearchServicesByAddress;
    }

    public boolean isShowDeposits() {
        return showDeposits;
    }

    public boolean isShowCredits() {
        return showCredits;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isShowDiscounts() {
        return showDiscounts;
    }

    /**
     * One of the few setters, so this flag can differ from what the server sent.
     */
    public void setShowDiscounts(boolean showDiscounts) {
        this.showDiscounts = showDiscounts;
    }

    public boolean isShowMessageHistory() {
        return showMessageHistory;
    }

    public boolean isPfmEnabled() {
        return pfmEnabled;
    }

    public boolean isOpenDepositEnabled() {
        return openDepositEnabled;
    }

    public boolean isOpenCreditEnabled() {
        return openCreditEnabled;
    }

    public boolean isOpenAccountEnabled() {
        return openAccountEnabled;
    }

    public boolean isCardIssueEnabled() {
        return cardIssueEnabled;
    }

    public boolean isAllowSearchRequisites() {
        return allowSearchRequisites;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (showTransfersToMyAcc ? 1 : 0));
        dest.writeByte((byte) (recalculateExchangeRates ? 1 : 0));
        dest.writeByte((byte) (showTransfers ? 1 : 0));
        dest.writeByte((byte) (account20only ? 1 : 0));
        dest.writeByte((byte) (showTransfersByPhone ? 1 : 0));
        dest.writeByte((byte) (showExchange ? 1 : 0));
        dest.writeByte((byte) (showExchangeSection ? 1 : 0));
        dest.writeByte((byte) (showCurrencyTransfer ? 1 : 0));
        dest.writeByte((byte) (allowBudgetPayment ? 1 : 0));
        dest.writeByte((byte) (transferDpEnabled ? 1 : 0));
        dest.writeByte((byte) (curTransferEnabled ? 1 : 0));
        dest.writeByte((byte) (curTransferExchangeEnabled ? 1 : 0));
        dest.writeByte((byte) (transferFpsEnabled ? 1 : 0));
        dest.writeByte((byte) (fpsSetDefBankEnabled ? 1 : 0));
        dest.writeByte((byte) (fpsSetDefAccEnabled ? 1 : 0));
        dest.writeByte((byte) (fsgEnabled ? 1 : 0));
        dest.writeByte((byte) (allowSearchServicesByAddress ? 1 : 0));
        dest.writeByte((byte) (showCourses ? 1 : 0));
        dest.writeByte((byte) (showCBRate ? 1 : 0));
        dest.writeByte((byte) (showFreeDocs ? 1 : 0));
        dest.writeByte((byte) (canCreateFreeDocs ? 1 : 0));
        dest.writeByte((byte) (showDeposits ? 1 : 0));
        dest.writeByte((byte) (showCredits ? 1 : 0));
        dest.writeByte((byte) (showDiscounts ? 1 : 0));
        dest.writeByte((byte) (showMessageHistory ? 1 : 0));
        // Writes the enum constant name, or null; the reader turns null back into UNAVAILABLE via
        // getCreditFormMode.
        dest.writeString(creditFormMode == null ? null : creditFormMode.name());
        dest.writeByte((byte) (pfmEnabled ? 1 : 0));
        dest.writeByte((byte) (openDepositEnabled ? 1 : 0));
        dest.writeByte((byte) (closeDepositEnabled ? 1 : 0));
        dest.writeByte((byte) (openCreditEnabled ? 1 : 0));
        dest.writeByte((byte) (allowEarlyRepayment ? 1 : 0));
        dest.writeByte((byte) (openAccountEnabled ? 1 : 0));
        dest.writeByte((byte) (closeAccountEnabled ? 1 : 0));
        dest.writeByte((byte) (cardIssueEnabled ? 1 : 0));
        dest.writeByte((byte) (cardReissueEnabled ? 1 : 0));
        dest.writeByte((byte) (allowSearchRequisites ? 1 : 0));
        dest.writeByte((byte) (chatEnabled ? 1 : 0));
        dest.writeByte((byte) (allowSubscriptionNotifications ? 1 : 0));
        dest.writeByte((byte) (phoneAutoPayEnabled ? 1 : 0));
        dest.writeByte((byte) (showMaskedCardPayeeName ? 1 : 0));
        dest.writeByte((byte) (allowCardToCardTransfer ? 1 : 0));
        dest.writeByte((byte) (allowTransferWithoutCvv ? 1 : 0));
        // writeParcelable accepts null and records it, so null nested settings survive the round
        // trip as null.
        dest.writeParcelable(ownBankC2CSettings, flags);
        dest.writeParcelable(otherBankC2CSettings, flags);
        dest.writeParcelable(mpiSettings, flags);
        dest.writeByte((byte) (onlyBalanceRequestOnLogin ? 1 : 0));
        dest.writeString(smsCodePhoneNumber);
        dest.writeValue(docTypeIdForPhoto);
        dest.writeValue(vostFondServiceId);
        dest.writeString(sweetCardUrl);
        // Records a null list as such, and the reader's createTypedArrayList then returns null.
        dest.writeTypedList(loyaltySettings);
        dest.writeByte((byte) (cashWithdrawalByQrCode ? 1 : 0));
        dest.writeByte((byte) (qrPayEnabled ? 1 : 0));
        dest.writeByte((byte) (callBackOrderEnabled ? 1 : 0));
        dest.writeParcelable(referrerHyperlink, flags);
        dest.writeByte((byte) (openBrokerageAccountsEnabled ? 1 : 0));
        dest.writeByte((byte) (showMaskedAccountName ? 1 : 0));
        dest.writeByte((byte) (searchAddressXmb ? 1 : 0));
        dest.writeByte((byte) (showSectionPensioner ? 1 : 0));
        dest.writeByte((byte) (npdEnable ? 1 : 0));
        dest.writeByte((byte) (showSectionIndividualEntrepreneur ? 1 : 0));
        dest.writeString(allowDpCreditPay);
        dest.writeByte((byte) (allowClientDataDpCreditPay ? 1 : 0));
        dest.writeString(dpCreditPayUrl);
        dest.writeString(biometricInfoUrl);
        dest.writeByte((byte) (openIpotekaEnabled ? 1 : 0));
        dest.writeByte((byte) (purposeCodeEnabled ? 1 : 0));
        dest.writeByte((byte) (transferQrFpsEnabled ? 1 : 0));
        dest.writeByte((byte) (intrabankTransferByPhoneSettingDefAccEnabled ? 1 : 0));
        dest.writeByte((byte) (crossServiceOfferEnabled ? 1 : 0));
        // writeValue keeps the nullable Integer's null state for the matching readValue.
        dest.writeValue(gatherFeedbackSkipActionNumber);
        dest.writeByte((byte) (canCreateFreeDocsCardAndAccount ? 1 : 0));
        dest.writeByte((byte) (canCreateFreeDocsLoan ? 1 : 0));
        dest.writeByte((byte) (canCreateFreeDocsDeposit ? 1 : 0));
        dest.writeString(tariffInformationUrl);
        dest.writeParcelable(searchServiceSettings, flags);
        dest.writeByte((byte) (signKonturReestroEnabled ? 1 : 0));
        dest.writeByte((byte) (signOnlineAbsEnabled ? 1 : 0));
        dest.writeParcelable(collectContactsRequired, flags);
        dest.writeParcelable(collectCallsRequired, flags);
        dest.writeParcelable(collectApplicationsRequired, flags);
        dest.writeByte((byte) (investingAccountsEnabled ? 1 : 0));
        dest.writeByte((byte) (refinanceEnabled ? 1 : 0));
        dest.writeByte((byte) (setVisaAlias ? 1 : 0));
        dest.writeByte((byte) (getVisaAlias ? 1 : 0));
        dest.writeByte((byte) (me2meRequestEnabled ? 1 : 0));
        dest.writeByte((byte) (me2meSetDefAccEnabled ? 1 : 0));
        // Written with writeValue as the final field; the Parcel constructor reads it last with
        // readValue.
        dest.writeValue(admitadCashBackSettings);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CreditFormMode getCreditFormMode() {
        return creditFormMode;
    }

    /**
     * Besides the Parcel constructor, this is the only place creditFormMode is assigned.
     */
    public void setCreditFormMode(CreditFormMode creditFormMode) {
        this.creditFormMode = creditFormMode;
    }

    public boolean isAllowCardToCardTransfer() {
        return allowCardToCardTransfer;
    }

    public boolean isAllowTransferWithoutCvv() {
        return allowTransferWithoutCvv;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    public boolean isEnableOwnBankC2c() {
        // Checks for null first because the Parcel constructor can restore a null
        // Card2CardSettings.
        return ownBankC2CSettings != null && ownBankC2CSettings.isEnabled();
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    public boolean isEnableOtherBankC2c() {
        // Same null guard as for the own-bank settings, here for other-bank transfers.
        return otherBankC2CSettings != null && otherBankC2CSettings.isEnabled();
    }

    public boolean isEnableMpiSettings () {
        // mpiSettings stays null after the no-arg constructor, so this returns false for a default
        // instance.
        return mpiSettings != null && mpiSettings.isEnabled();
    }

    public Card2CardSettings getOwnBankC2CSettings() {
        return ownBankC2CSettings;
    }

    public Card2CardSettings getOtherBankC2CSettings() {
        return otherBankC2CSettings;
    }

    public MpiSettings getMpiSettings() {
        return mpiSettings;
    }

    /**
     * Null when the server sent no value, so callers must not unbox it blindly.
     */
    public Long getDocTypeIdForPhoto() {
        return docTypeIdForPhoto;
    }

    @SuppressWarnings("WeakerAccess")
    public Long getVostFondServiceId() {
        return vostFondServiceId;
    }

    public boolean isPhoneAutoPayEnabled() {
        return phoneAutoPayEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isAllowSubscriptionNotifications() {
        return allowSubscriptionNotifications;
    }

    public boolean isShowMaskedCardPayeeName() {
        return showMaskedCardPayeeName;
    }

    @SuppressWarnings("WeakerAccess")
    public String getSweetCardUrl() {
        return sweetCardUrl;
    }

    /**
     * Linear scan that returns the first entry whose loyalty id equals the argument, or null when
     * the list is null, empty or has no match.
     */
    public LoyaltySettings getLoyaltySettingsById(long loyaltyId) {
        if (loyaltySettings != null && !loyaltySettings.isEmpty())
            for (LoyaltySettings ls : loyaltySettings)
                if (loyaltyId == ls.getLoyaltyId()) return ls;

        return null;
    }

    public String getSmsCodePhoneNumber() {
        return smsCodePhoneNumber;
    }

    /**
     * Ignores null input and creates the list on the first real entry, so the field is null until
     * at least one entry exists.
     */
    private void addLoyaltySettings(LoyaltySettings loyaltySettings) {
        if (loyaltySettings == null) return;

        if (this.loyaltySettings == null) this.loyaltySettings = new ArrayList<>();
        // noinspection ConstantConditions
        this.loyaltySettings.add(loyaltySettings);
    }

    public boolean isShowMaskedAccountName() {
        return showMaskedAccountName;
    }

    /**
     * Returns the primitive flag boxed, so it is never null despite the Boolean return type.
     */
    public Boolean getSearchAddressXmb() {
        return searchAddressXmb;
    }

    public boolean isShowSectionPensioner() {
        return showSectionPensioner;
    }

    public boolean isNpdEnable() {
        return npdEnable;
    }

    public boolean isShowSectionIndividualEntrepreneur() {
        return showSectionIndividualEntrepreneur;
    }

    public boolean isOpenBrokerageAccountsEnabled() {
        return openBrokerageAccountsEnabled;
    }

    /**
     * May be an empty string, since optString fills it when the key is absent.
     */
    public String getAllowDpCreditPay() {
        return allowDpCreditPay;
    }

    public boolean isAllowClientDataDpCreditPay() {
        return allowClientDataDpCreditPay;
    }

    /**
     * Both URLs come from optString, so an absent key gives an empty string; check for empty
     * before using them.
     */
    public String getDpCreditPayUrl() {
        return dpCreditPayUrl;
    }

    public String getBiometricInfoUrl() {
        return biometricInfoUrl;
    }

    public boolean isOpenIpotekaEnabled() {
        return openIpotekaEnabled;
    }

    public boolean isPurposeCodeEnabled() {
        return purposeCodeEnabled;
    }

    public boolean isTransferQrFpsEnabled() {
        return transferQrFpsEnabled;
    }

    public boolean isIntrabankTransferByPhoneSettingDefAccEnabled() {
        return intrabankTransferByPhoneSettingDefAccEnabled;
    }

    public boolean isCrossServiceOfferEnabled() {
        return crossServiceOfferEnabled;
    }

    @SuppressWarnings("WeakerAccess")
    public Integer getGatherFeedbackSkipActionNumber() {
        return gatherFeedbackSkipActionNumber;
    }

    public boolean isCanCreateFreeDocsCardAndAccount() {
        return canCreateFreeDocsCardAndAccount;
    }

    public boolean isCanCreateFreeDocsLoan() {
        return canCreateFreeDocsLoan;
    }

    public boolean isCanCreateFreeDocsDeposit() {
        return canCreateFreeDocsDeposit;
    }

    public String getTariffInformationUrl() {
        return tariffInformationUrl;
    }

    /**
     * Null only when restored from a Parcel that held null, or after the no-arg constructor;
     * otherwise it is whatever SearchServiceSettings.parse returned.
     */
    public SearchServiceSettings getSearchServiceSettings() {
        return searchServiceSettings;
    }

    public boolean isSignKonturReestroEnabled() {
        return signKonturReestroEnabled;
    }

    public boolean isSignOnlineAbsEnabled() {
        return signOnlineAbsEnabled;
    }

    /**
     * These three getters return null for a default instance, since the no-arg constructor never
     * assigns them.
     */
    public CollectRequired getCollectContactsRequired() {
        return collectContactsRequired;
    }

    public CollectRequired getCollectCallsRequired() {
        return collectCallsRequired;
    }

    public CollectRequired getCollectApplicationsRequired() {
        return collectApplicationsRequired;
    }

    public boolean isInvestingAccountsEnabled() {
        return investingAccountsEnabled;
    }

    public boolean isRefinanceEnabled() {
        return refinanceEnabled;
    }

    public boolean isSetVisaAlias() {
        return setVisaAlias;
    }

    public boolean isGetVisaAlias() {
        return getVisaAlias;
    }

    public boolean isMe2meRequestEnabled() {
        return me2meRequestEnabled;
    }

    public boolean isMe2meSetDefAccEnabled() {
        return me2meSetDefAccEnabled;
    }

    /**
     * True when any product-opening flag is on or the MPI settings are present and enabled; for
     * example, all flags false with an enabled mpiSettings still gives true.
     */
    public boolean isAllowShowProductShowcaseFragment() {
        return openIpotekaEnabled
                || openCreditEnabled
                || openAccountEnabled
                || openDepositEnabled
                || openBrokerageAccountsEnabled
                || cardIssueEnabled
                || (mpiSettings != null && mpiSettings.isEnabled());
    }

    /**
     * Uses the getters rather than the fields, so a getter that later computes its value is
     * covered too; true if at least one of the three default-setting flags is on.
     */
    public boolean isAllowShowFPSSettings() {
        return isFpsSetDefBankEnabled()
                || isFpsSetDefAccEnabled()
                || isMe2meSetDefAccEnabled();
    }

    public AdmitadCashBackSettings getAdmitadCashBackSetting() {
        return admitadCashBackSettings;
    }

    public boolean isEnableAdmitadCashBackSettings() {
        // Null-guarded like the other nested settings, because the field stays null after the
        // no-arg constructor.
        return admitadCashBackSettings != null && admitadCashBackSettings.isEnabled();
    }

    public boolean isCashWithdrawalByQrCode() {
        return cashWithdrawalByQrCode;
    }

    public boolean isQrPayEnabled() {
        return qrPayEnabled;
    }

    public boolean isCallBackOrderEnabled() {
        return callBackOrderEnabled;
    }

    public ReferrerHyperlink getReferrerHyperlink() {
        return referrerHyperlink;
    }

    /**
     * Card credit form mode; UNAVAILABLE also serves as the fallback for unknown or missing text.
     */
    @SuppressWarnings("WeakerAccess")
    public enum CreditFormMode {
        UNAVAILABLE,
        LOCAL,
        EXTERNAL;

        /**
         * Maps text to a constant by exact, case-sensitive match on the constant name: "LOCAL"
         * gives LOCAL, while "local", "" or null give UNAVAILABLE.
         */
        public static CreditFormMode getCreditFormMode(String text) {
            if (TextUtils.isEmpty(text)) return UNAVAILABLE;

            CreditFormMode[] modes = CreditFormMode.values();
            for (CreditFormMode mode : modes)
                if (text.equals(mode.toString())) return mode;

            return UNAVAILABLE;
        }
    }
}
