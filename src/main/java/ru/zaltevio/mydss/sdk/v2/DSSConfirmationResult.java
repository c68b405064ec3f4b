/*
 * Read-only holder for the result of confirming an operation; it declares only getters and nothing
 * in the class assigns the fields, so a plain new instance reports null strings and zeros.
 */
package ru.zaltevio.mydss.sdk.v2;

public class DSSConfirmationResult {

    private String appOperationId;
    private String confirmationCode;
    private String declineCode;
    private int onlineConfirmationResult;
    private String operationId;
    private long timestamp;

    public String getAppOperationId() {
        return appOperationId;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getDeclineCode() {
        return declineCode;
    }

    public int getOnlineConfirmationResult() {
        return onlineConfirmationResult;
    }

    public String getOperationId() {
        return operationId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
