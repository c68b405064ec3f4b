package ru.alrotia.ACSP.tools.common;

/**
 * Общие константы приложений CSP.
 */
public interface ACSPConstants {
    /** Тег журнала CSP. */
    String ACSP_TAG = "ACSP";
}
