/*
 * Privileged action that fills the caller's test list. The digest self-test always comes first,
 * followed by one TestVerifyClassJar for each collected jar URL, in list order.
 */
package ru.ZalteVio.JCP.tools;

import java.net.URL;
import java.security.PrivilegedAction;
import java.util.Vector;

/**
 * Заполняет список тестов SelfTester: встроенные тесты, затем по тесту на каждый jar.
 */
final class JarUrlCollector implements PrivilegedAction {

    final boolean sharedPeriod;
    final Vector result;
    /**
     * Jar URLs, usually filled beforehand by JarListLoader.
     */
    final Vector jarUrls;

    JarUrlCollector(boolean sharedPeriod, Vector result, Vector jarUrls) {
        this.sharedPeriod = sharedPeriod;
        this.result = result;
        this.jarUrls = jarUrls;
    }

    public Object run() {
        result.add(new DigestSelfTest());
        for (int i = 0; i < jarUrls.size(); i++)
            result.add(new TestVerifyClassJar((URL) jarUrls.elementAt(i)));
        return null;
    }
}
