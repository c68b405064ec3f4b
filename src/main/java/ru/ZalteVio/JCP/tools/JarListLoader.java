/*
 * Privileged action that builds the list of jar URLs to check for integrity. It adds the
 * provider's own jar first, but only when the location of the JCP class ends in ".jar". It then
 * lets SelfTester add jars from its string setting. The names of classes already covered are
 * passed along in loaded.
 */
package ru.ZalteVio.JCP.tools;

import java.net.URL;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ru.ZalteVio.JCP.JCP;

/**
 * Составляет список jar-файлов для тестов целостности: jar провайдера и jar классов,
 * записанных в настройку SelfTester_jar_names.
 */
final class JarListLoader implements PrivilegedAction {

    /**
     * Output list owned by the caller; run() appends URLs to it instead of returning them.
     */
    final Vector urls;

    JarListLoader(Vector urls) {
        this.urls = urls;
    }

    public Object run() {
        List loaded = new ArrayList();
        URL own = JarChecker.getClassURL(JCP.class);
        // Running from a classes directory, as in development builds, adds nothing here, so the
        // provider's own code is then not checked.
        if (own != null && own.getPath().endsWith(".jar")) {
            urls.add(own);
            loaded.add(JCP.class.getName());
        }
        // loaded starts with the JCP class name only when its jar was added above.
        SelfTester.loadJarTests(SelfTester.readString(SelfTester.STR_JAR_NAMES), urls, loaded);
        return null;
    }
}
