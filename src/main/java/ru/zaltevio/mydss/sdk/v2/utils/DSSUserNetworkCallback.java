/*
 * Network callback that delivers one DSSUser on success, with failures going to the inherited
 * error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSUser;

public interface DSSUserNetworkCallback extends DSSCallback {

    void success(DSSUser user);

}
