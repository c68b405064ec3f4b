/*
 * Extends KeyStore.PasswordProtection with two fixed flags, exportable and dialog. Key store code
 * that receives a ProtectionParameter can read them after a cast, while password handling stays in
 * the superclass.
 */
package ru.ZalteVio.JCP.params;

import java.security.KeyStore;

/**
 * Пароль ключевого контейнера с признаками экспортируемости и запроса пароля в окне.
 */
public class JCPProtectionParameter extends KeyStore.PasswordProtection {

    private final boolean exportable;
    private final boolean dialog;

    public JCPProtectionParameter(char[] password, boolean exportable, boolean dialog) {
        super(password);
        this.exportable = exportable;
        this.dialog = dialog;
    }

    public boolean isExportable() {
        return exportable;
    }

    public boolean isDialog() {
        return dialog;
    }
}
