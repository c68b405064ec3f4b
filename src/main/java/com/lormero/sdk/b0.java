/*
 * Checked exception for a missing required setting, thrown for example by x0.f when the target URL
 * is null.
 */
package com.lormero.sdk;

/**
 * Ошибка настройки SDK (не задан обязательный параметр).
 */
public class b0 extends Exception {

    public b0(String message) {
        super(message);
    }
}
