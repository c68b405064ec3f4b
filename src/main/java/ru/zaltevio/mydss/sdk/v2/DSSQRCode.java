package ru.zaltevio.mydss.sdk.v2;

/**
 * QR-код DSS
 */
public interface DSSQRCode {
    /**
     * Определить, содержатся ли в QR-коде корректные данные
     */
    boolean isCorrect();
}
