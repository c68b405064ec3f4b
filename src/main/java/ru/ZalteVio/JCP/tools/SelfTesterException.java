/*
 * Unchecked exception for self-test failures, so run() can report failure without a throws clause.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Ошибка теста самоконтроля.
 */
public class SelfTesterException extends RuntimeException {

    public SelfTesterException(String msg) {
        super(msg);
    }

    public SelfTesterException(Exception cause) {
        // Used when the failure comes from another exception, such as an encoding error in
        // DigestSelfTest.
        super(cause);
    }

    public SelfTesterException(String msg, Exception cause) {
        super(msg, cause);
    }
}
