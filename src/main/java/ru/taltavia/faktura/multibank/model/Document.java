/*
 * Abstract base for documents read from JSON. parse reads the "kind" field, maps it to a DocKind
 * by exact name and hands the JSON to the matching subclass parser; a missing or unknown kind
 * yields null. The base constructor reads the shared fields: id, bank origin, number, date,
 * subject and state. Subclasses supply the names, and the optional traits default to false or null
 * here. The Parcelable form writes the kind as its name and restores it through getKind.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.freedoc.CardIssueDoc;
import ru.taltavia.faktura.multibank.model.freedoc.CardLockDoc;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.ui.ColoredText;
import ru.taltavia.faktura.multibank.ui.view.StateView;

/**
 * Общий абстрактный класс для всех видов документов
 */
public abstract class Document implements Parcelable, StateView.StateChangeable {

    /**
     * Тип документа
     */
    public enum DocKind {
        FREE_DOC, DEPOSIT_OPEN, DEPOSIT_CLOSE, LOAN_EARLY_REPAY, ACCOUNT_OPEN, ACCOUNT_CLOSE, CARD_REISSUE, VCARD_ISSUE, CARD_LOCK, CARD_UNLOCK,
        CARD_ISSUE;

        /**
         * Matches the exact, case-sensitive enum constant name. Unlike valueOf, it returns null
         * instead of throwing for null, empty or unknown input.
         */
        public static DocKind getKind(String kindStr) {
            if (TextUtils.isEmpty(kindStr)) {
                return null;
            }
            for (DocKind kind : DocKind.values()) {
                if (kindStr.equals(kind.toString())) {
                    return kind;
                }
            }
            return null;
        }
    }

    protected DocKind kind;
    /** некий идентификатор */
    protected long id;
    protected boolean fromBank;

    protected String number;
    protected String date;
    protected String subject;
    protected State state;

    public static Document parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        DocKind kind = DocKind.getKind(JsonParser.getNullableString(json, "kind"));
        if (kind == null) {
            return null;
        }
        // Kinds that share a subclass pass the kind along, so that subclass knows which of its two
        // variants it holds.
        switch (kind) {
            case FREE_DOC:
                return FreeDoc.parse(json);
            case DEPOSIT_OPEN:
            case DEPOSIT_CLOSE:
                return DepositDoc.parse(kind, json);
            case LOAN_EARLY_REPAY:
                return LoanEarlyRepaymentDoc.parse(kind, json);
            case ACCOUNT_OPEN:
            case ACCOUNT_CLOSE:
                return AccountDoc.parse(kind, json);
            case CARD_REISSUE:
                return CardReissueDoc.parse(kind, json);
            case VCARD_ISSUE:
                return VCardIssueDoc.parse(kind, json);
            case CARD_LOCK:
            case CARD_UNLOCK:
                return CardLockDoc.parse(kind, json);
            case CARD_ISSUE:
                return CardIssueDoc.parse(kind, json);
            default:
                return null;
        }
    }

    protected Document(DocKind kind, JSONObject json) {
        this.kind = kind;
        this.id = JsonParser.getNotNullableLong(json, "id");
        this.fromBank = JsonParser.getBoolean(json, "fromBank");
        this.number = JsonParser.getNullableString(json, "number");
        this.date = JsonParser.getNullableString(json, "date");
        this.subject = JsonParser.getNullableString(json, "subject");
        // State is parsed from a nested object; its behaviour when the object is absent lies with
        // State.parse.
        this.state = State.parse(json.optJSONObject("state"));
    }

    public DocKind getKind() {
        return kind;
    }

    public long getId() {
        return id;
    }

    public boolean fromBank() {
        return fromBank;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * Lets the state be replaced after parsing through the StateChangeable contract, and
     * writeToParcel carries the new state with it.
     */
    @Override
    public void setState(State state) {
        this.state = state;
    }

    public ColoredText getFormattedRemainDays(boolean expanded) {
        return null;
    }

    public boolean isUrgent() {
        return false;
    }

    public boolean hasAttach() {
        return false;
    }

    public abstract String getListName(Context context);

    public abstract String getName(Context context);

    public abstract String getProductName();

    /**
     * By default the image is keyed by the document number, which may be null.
     */
    public String getImageId() {
        return number;
    }

    public boolean hasImageInList() {
        return false;
    }

    public boolean isNotActive() {
        return false;
    }

    public boolean isUnread() {
        return false;
    }

    public FreeDoc getParentDoc() {
        return null;
    }

    protected Document(Parcel in) {
        kind = DocKind.getKind(in.readString());
        id = in.readLong();
        // The byte written as 1 or 0 in writeToParcel is read back here, in the same position in
        // the field order.
        fromBank = in.readByte() == 1 ? true : false;
        number = in.readString();
        date = in.readString();
        subject = in.readString();
        state = in.readParcelable(State.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null kind is written as a null string, and getKind turns that back into null when
        // reading, so a missing kind survives the round trip.
        dest.writeString(kind == null ? null : kind.name());
        dest.writeLong(id);
        dest.writeByte((byte) (fromBank ? 1 : 0));
        dest.writeString(number);
        dest.writeString(date);
        dest.writeString(subject);
        dest.writeParcelable(state, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
