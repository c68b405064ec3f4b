/*
 * Callback for fetching document data: progress arrives through onSomeBytesDownloaded, then
 * success gives a File or error gives a DSSNetworkError.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import java.io.File;

public interface DSSGetDocumentBinaryDataCallback {

    void success(File cdata);
    void error(DSSNetworkError error);
    void onSomeBytesDownloaded(int total, int cnt);
}
