/*
 * Compares where PaneDefaultProvider.readProviderIndex finds the JCP and JCSP providers in the
 * given configuration, and returns 1 when JCSP ranks ahead, otherwise 0.
 */
package ru.ZalteVio.JCP.Util;

import java.security.PrivilegedAction;

final class ProviderOrderAction implements PrivilegedAction {

    final String configPath;

    ProviderOrderAction(final String configPath) {
        this.configPath = configPath;
    }

    @Override
    public Object run() {
        final int indexPro1 = PaneDefaultProvider
                .readProviderIndex("ru.ZalteVio.JCP.JCP", configPath);
        final int indexPro2 = PaneDefaultProvider
                .readProviderIndex("ru.ZalteVio.JCSP.JCSP", configPath);

        boolean isJcp2018PriorityOver2019;
        // Here -1 means absent, which gives 0 for neither and 1 for JCSP only. With both present,
        // e.g. JCP at 3 and JCSP at 2, the result is 1.
        if (indexPro1 == -1 && indexPro2 == -1)
            isJcp2018PriorityOver2019 = false;
        else
            isJcp2018PriorityOver2019 = indexPro1 != -1 && indexPro2 != -1
                    ? indexPro1 > indexPro2
                    : (indexPro1 == -1);
        // The int is boxed to an Integer because run returns Object.
        return isJcp2018PriorityOver2019 ? 1 : 0;
    }
}
