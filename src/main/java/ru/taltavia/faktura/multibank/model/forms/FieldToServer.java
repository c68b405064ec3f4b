/*
 * Immutable pair of a request key and its value, as FormLayout.getFields collects them from the
 * visible controls for sending.
 */
package ru.taltavia.faktura.multibank.model.forms;

/**
 * One value of a form as it goes to the server: the field's request key and its value.
 */
public class FieldToServer {
    private final String reqKey;
    private final String value;

    public FieldToServer(String reqKey, String value) {
        this.reqKey = reqKey;
        this.value = value;
    }

    public String getReqKey() {
        return reqKey;
    }

    public String getValue() {
        return value;
    }
}
