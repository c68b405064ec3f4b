/*
 * Mutable result of handling a server reply: an outcome enum, an untyped payload and a numeric
 * code. It has factories that preset success or failure.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Результат обработки ответа сервера
 */
class ResponseItem {
    private ResponseEnum responseType;
    private Object payload;
    /**
     * Stays 0 until setCode is called; toResponseItem in NetworkUtils does not set it.
     */
    private int responseCode;

    protected static ResponseItem createFailure() {
        final ResponseItem item = new ResponseItem();
        item.setResponseType(ResponseEnum.RequestFail);
        return item;
    }

    protected static ResponseItem createSuccess() {
        final ResponseItem item = new ResponseItem();
        item.setResponseType(ResponseEnum.RequestSuccess);
        return item;
    }

    protected void setResponseType(ResponseEnum responseType) {
        this.responseType = responseType;
    }

    protected ResponseEnum getResponseType() {
        return responseType;
    }

    protected Object getData() {
        // A null payload is replaced by "" on the first read and stored, so getData never returns
        // null.
        if(payload == null) payload = "";
        return payload;
    }

    protected void setData(Object payload) {
        this.payload = payload;
    }

    protected int getCode() {
        return responseCode;
    }

    protected void setCode(int responseCode) {
        this.responseCode = responseCode;
    }

    protected enum ResponseEnum {
        RequestSuccess, RequestFail, Redirect, JsonNotSupported
    }
}
