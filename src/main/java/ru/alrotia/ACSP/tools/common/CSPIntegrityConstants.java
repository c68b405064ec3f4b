/*
 * Result codes for an integrity check, plus the algorithm id used to compute item hashes.
 */
package ru.alrotia.ACSP.tools.common;

/**
 * Коды результата проверки целостности.
 */
public interface CSPIntegrityConstants {
    int INTEGRITY_OK = 0;
    int INTEGRITY_FAILED = 1;
    int INTEGRITY_NOT_CHECKED = 2;
    /** Алгоритм хэша элементов: ГОСТ Р 34.11-2012 (256). */
    int INTEGRITY_HASH_ALG = 0x8021;
}
