/*
 * Base callback that reports failures as a DSSNetworkError; result callbacks extend it and add
 * success.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSCallback {

    void error(DSSNetworkError error);

}
