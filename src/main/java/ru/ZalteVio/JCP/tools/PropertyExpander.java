/*
 * Replaces ${name} placeholders with system property values, left to right, in a single pass.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Подстановка системных свойств вида ${name} в строку.
 */
public final class PropertyExpander {

    private PropertyExpander() {
    }

    public static String expand(String value) throws ExpandException {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Example: with user.home = /data/u, "${user.home}/.jcp" becomes "/data/u/.jcp". Property
        // values are inserted as they are and are not expanded again.
        while (i < value.length()) {
            int start = value.indexOf("${", i);
            if (start < 0) {
                // Text after the last placeholder is copied unchanged; a string with no
                // placeholders comes back as it was.
                sb.append(value.substring(i));
                break;
            }
            // The first '}' after "${" ends the name, so names cannot contain '}'.
            int end = value.indexOf('}', start);
            if (end < 0)
                throw new ExpandException("Незакрытая подстановка в строке: " + value);
            sb.append(value, i, start);
            String name = value.substring(start + 2, end);
            String prop = System.getProperty(name);
            // A missing property is an error and is not replaced with empty text.
            if (prop == null)
                throw new ExpandException("Свойство не задано: " + name);
            sb.append(prop);
            i = end + 1;
        }
        return sb.toString();
    }
}
