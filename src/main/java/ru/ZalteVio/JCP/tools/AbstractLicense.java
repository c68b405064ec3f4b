/*
 * Gives each license subclass a JCPPref node keyed by the class passed in. Subclasses name the
 * setting that holds the key, and the install-date setting name is derived from it.
 */
package ru.ZalteVio.JCP.tools;

import ru.ZalteVio.JCP.pref.JCPPref;

/**
 * Общая часть лицензии: узел настроек, в котором хранятся ключ и дата установки.
 */
public abstract class AbstractLicense {

    /** Узел настроек лицензии. */
    protected final JCPPref node;

    protected AbstractLicense(Class prefClass) {
        node = new JCPPref(prefClass);
    }

    /** Имя настройки с ключом лицензии. */
    public abstract String getPrefName();

    /** Имя настройки с датой установки. */
    public String getInstDatePrefName() {
        // A pref name of License gives License_InstallDate.
        return getPrefName() + "_InstallDate";
    }

    /** Узел для служебных значений (дата установки). */
    public JCPPref getSpecialNode() {
        return node;
    }
}
