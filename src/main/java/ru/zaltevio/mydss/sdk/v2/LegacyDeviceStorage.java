/*
 * Network client on top of BaseDssNetworkClient whose pendingCount always reports exactly one.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;

class LegacyDeviceStorage extends BaseDssNetworkClient {
    protected LegacyDeviceStorage(String servicesUrl, String subdomain, Context currentContext) {
        super(servicesUrl, subdomain, currentContext);
    }

    @Override
    public int pendingCount() {
        return 1;
    }
}
