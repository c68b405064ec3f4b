/*
 * Network callback that delivers an array of DSSDevice on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSDevice;

public interface DSSDevicesNetworkCallback extends DSSCallback {

    void success(DSSDevice[] devices);

}
