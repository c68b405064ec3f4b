/*
 * Network callback that delivers DSSParams on success, with failures going to the inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSParams;

public interface DSSPolicyNetworkCallback extends DSSCallback {

    void success(DSSParams params);
}
