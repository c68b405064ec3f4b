/*
 * Holds one BouncyCastle provider instance, created when the class loads. GostKeyFactory passes it
 * directly to KeyFactory.getInstance.
 */
package ru.ZalteVio.JCP.Key;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Экземпляр провайдера BouncyCastle, выполняющего математику ГОСТ Р 34.10 для JCP
 * (в список провайдеров системы не добавляется).
 */
public final class BcHolder {

    public static final Provider PROVIDER = new BouncyCastleProvider();

    private BcHolder() {
    }
}
