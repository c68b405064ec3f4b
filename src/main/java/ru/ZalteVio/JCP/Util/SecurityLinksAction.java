/*
 * Rewrites the provider links in a security properties file, placing JCSP ahead of JCP when mode
 * is 1 and JCP first otherwise. Each link is deleted and then added back in the chosen order.
 * CryptoProvider is restored only if it was linked before. A null path uses
 * SecurityProperties.DEFAULT_SECURITY_PROPERTIES. The result is Boolean true on success, or false
 * after JCPLogger records any exception.
 */
package ru.ZalteVio.JCP.Util;

import java.security.PrivilegedAction;

import ru.ZalteVio.Install.SecurityProperties;
import ru.ZalteVio.JCP.tools.JCPLogger;

final class SecurityLinksAction implements PrivilegedAction {

    final String configPath;
    final int mode; // 1: JCSP first, otherwise JCP first

    SecurityLinksAction(final String configPath, final int mode) {
        this.configPath = configPath;
        this.mode = mode;
    }

    @Override
    public Object run() {
        try {
            final SecurityProperties sp;
            if (null == configPath)
                sp = SecurityProperties.DEFAULT_SECURITY_PROPERTIES;
            else
                sp = new SecurityProperties(configPath);
            // JCP is deleted without a check and added back in both branches, so it ends up linked
            // even if it was absent.
            sp.delSecurityLinksInternal("ru.ZalteVio.JCP.JCP");
            final boolean isCryptoProvExist = sp
                    .checkSecurityLinkExistsInternal("ru.ZalteVio.Crypto.CryptoProvider");
            if (isCryptoProvExist)
                sp.delSecurityLinksInternal("ru.ZalteVio.Crypto.CryptoProvider");
            final boolean isJcspExist = sp
                    .checkSecurityLinkExistsInternal("ru.ZalteVio.JCSP.JCSP");
            // JCSPRSA follows the JCSP check: it is removed, and in the default order restored,
            // only when JCSP itself exists.
            if (isJcspExist) {
                sp.delSecurityLinksInternal("ru.ZalteVio.JCSP.JCSP");
                sp.delSecurityLinksInternal("ru.ZalteVio.JCSP.JCSPRSA");
            }
            if (1 != mode) {
                sp.addSecurityLinksInternal("ru.ZalteVio.JCP.JCP");
                if (isCryptoProvExist)
                    sp.addSecurityLinksInternal("ru.ZalteVio.Crypto.CryptoProvider");
                if (isJcspExist) {
                    sp.addSecurityLinksInternal("ru.ZalteVio.JCSP.JCSP");
                    sp.addSecurityLinksInternal("ru.ZalteVio.JCSP.JCSPRSA");
                }
            } else {
                // In mode 1, JCSP and JCSPRSA are added even when they were not linked before.
                sp.addSecurityLinksInternal("ru.ZalteVio.JCSP.JCSP");
                sp.addSecurityLinksInternal("ru.ZalteVio.JCSP.JCSPRSA");
                sp.addSecurityLinksInternal("ru.ZalteVio.JCP.JCP");
                if (isCryptoProvExist) {
                    sp.addSecurityLinksInternal("ru.ZalteVio.Crypto.CryptoProvider");
                }
            }
        } catch (final Exception e) {
            JCPLogger.thrown(e);
            return false;
        }
        return true;
    }
}
