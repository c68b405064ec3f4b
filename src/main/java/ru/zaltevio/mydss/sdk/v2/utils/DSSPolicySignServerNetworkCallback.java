/*
 * Network callback that delivers DSSSignServerParams on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSSignServerParams;

public interface DSSPolicySignServerNetworkCallback extends DSSCallback {

    void success(DSSSignServerParams params);
}
