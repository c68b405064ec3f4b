/*
 * Copies every key and its string value out of a resource bundle into the options table at
 * construction, for subclasses to read.
 */
package ru.alrotia.ACSP.tools.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Набор настроек, прочитанный из ресурса (имя — значение).
 */
public abstract class PropertyFile {

    protected final Hashtable options = new Hashtable();

    protected PropertyFile(ResourceBundle bundle) {
        // A null bundle leaves the options empty instead of failing.
        if (bundle != null)
            for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements(); ) {
                String key = keys.nextElement();
                options.put(key, bundle.getString(key));
            }
    }
}
