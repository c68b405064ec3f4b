/*
 * Network callback that delivers one DSSDocument on success, with failures going to the inherited
 * error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperation;

public interface DSSDocumentNetworkCallback extends DSSCallback {

    void success(DSSOperation.DSSDocument document);

}
