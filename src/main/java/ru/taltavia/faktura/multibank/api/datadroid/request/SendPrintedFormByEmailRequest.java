/*
 * Builds a POST request to json/sendPrintedFormByEmail that asks for a document's printed form to
 * be emailed, and reads the reply only for errors. One constructor sends the id under a key the
 * caller chooses, and the other sends a fixed docId key plus the document kind. Both add the email
 * address, and CREATOR rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SendPrintedFormByEmailRequest extends Request {
    public static final Parcelable.Creator<SendPrintedFormByEmailRequest> CREATOR = new Parcelable.Creator<SendPrintedFormByEmailRequest>() {
        @Override
        public SendPrintedFormByEmailRequest createFromParcel(Parcel in) {
            return new SendPrintedFormByEmailRequest(in);
        }

        @Override
        public SendPrintedFormByEmailRequest[] newArray(int size) {
            return new SendPrintedFormByEmailRequest[size];
        }
    };

    /**
     * These are key names a caller can pass as orderIdFieldName to the first constructor; KIND
     * equals the "kind" key that the second constructor writes.
     */
    public static final String ACCOUNT_OPEN_DOC_ID = "accountOpenDocId";
    public static final String ACCOUNT_CLOSE_DOC_ID = "accountCloseDocId";
    public static final String OPEN_DEPOSIT_DOC_ID = "depositOpenDocId";
    public static final String KIND = "kind";
    public static final String CLOSE_DEPOSIT_DOC_ID = "depositCloseDocId";
    public static final String ORDER_ID = "orderId";
    public static final String V_CARD_ISSUE_DOC_ID = "vCardIssueDocId";
    public static final String CARD_REISSUE_DOC_ID = "cardReissueDocId";
    public static final String LOAN_EARLY_REPAY_DOC_ID = "loanEarlyRepayDocId";
    private static final String URL  = "json/sendPrintedFormByEmail";

    /**
     * Sends orderId under whatever key orderIdFieldName holds; for example, ORDER_ID with 42
     * yields orderId=42 next to email.
     */
    public SendPrintedFormByEmailRequest(String orderIdFieldName, Long orderId, String email) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter(orderIdFieldName, orderId);
        appendParameter("email", email);
    }

    /**
     * kind must be non-null, because its name() is sent as the kind value.
     */
    public SendPrintedFormByEmailRequest(Document.DocKind kind, Long docId, String email) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("docId", docId);
        appendParameter("kind", kind.name());
        appendParameter("email", email);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        return null;
    }

    private SendPrintedFormByEmailRequest(Parcel in) {
        super(in);
    }
}
