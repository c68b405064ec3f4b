/*
 * Finds where a class was loaded from and reads jar-related data for it. The code location comes
 * from the class's ProtectionDomain and CodeSource. getJAR opens the file only when that location
 * is a local regular file. Manifest attributes are read inside a privileged action, and values
 * that are not available can fall back to a resource bundle.
 */
package ru.ZalteVio.JCP.tools;

import java.io.File;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Base64;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

/**
 * Сведения о jar-файлах провайдера: расположение класса, манифест, значения по умолчанию.
 */
public class JarChecker {

    /** Кодировщик Base64 значений дайджестов манифеста. */
    public final Encoder encoder = new Encoder();

    /**
     * Base name of the resource bundle that getDefaultValueFromResources reads.
     */
    private static final String DEFAULTS_BUNDLE = "ru.ZalteVio.JCP.tools.resources.manifest";

    /** URL jar-файла (или каталога) класса, null если неизвестен. */
    public static URL getClassURL(Class clazz) {
        // Every step may be missing (no protection domain, no code source), so each null is passed
        // on and the method returns null instead of throwing.
        ProtectionDomain pd = clazz.getProtectionDomain();
        CodeSource cs = pd == null ? null : pd.getCodeSource();
        return cs == null ? null : cs.getLocation();
    }

    /** jar-файл класса, null если класс загружен не из jar. */
    public static JarFile getJAR(Class clazz) throws Exception {
        URL url = getClassURL(clazz);
        // Only file: URLs can be opened as local files, so classes from any other kind of source
        // give null.
        if (url == null || !"file".equals(url.getProtocol()))
            return null;
        // Converting through toURI decodes escaped characters such as %20 in the path; a directory
        // location, for example an unpacked classes folder, is not a jar and gives null.
        File file = new File(url.toURI());
        if (!file.isFile())
            return null;
        // The opened JarFile belongs to the caller, who must close it.
        return new JarFile(file);
    }

    /** Атрибут главной секции манифеста jar класса или значение по умолчанию. */
    public static String getFromManifest(Class clazz, String attributeName, String defaultValue) {
        // The reader runs in a privileged block so that reading the jar does not depend on the
        // permissions of the calling code; its result is cast to String.
        return (String) AccessController.doPrivileged(
            new ManifestAttributeReader(defaultValue, clazz, attributeName));
    }

    /** Значение из ресурсов провайдера, если jar недоступен. */
    public static String getDefaultValueFromResources(String attributeName, String defaultValue) {
        try {
            // MissingResourceException is thrown both when the bundle is missing and when the key
            // is missing, so either case returns defaultValue.
            return ResourceBundle.getBundle(DEFAULTS_BUNDLE).getString(attributeName);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }

    /** Base64 для записей манифеста. */
    public static final class Encoder {
        public String encode(byte[] value) {
            // The basic encoder adds no line breaks; Decoder's MIME decoder also accepts this
            // form.
            return Base64.getEncoder().encodeToString(value);
        }
    }
}
