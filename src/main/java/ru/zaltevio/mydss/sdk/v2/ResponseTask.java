/*
 * Subclasses do their work in run and publish it with setResponse; getResponse returns null until
 * then.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Работа, выполняемая в фоне: run() кладёт ответ через setResponse.
 */
abstract class ResponseTask {
    private ResponseItem response;

    abstract void run();

    void setResponse(ResponseItem response) {
        this.response = response;
    }

    ResponseItem getResponse() {
        return response;
    }
}
