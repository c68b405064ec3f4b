/*
 * Lets key-generation parameters report whether the generated key may be exported.
 */
package ru.ZalteVio.JCP.params;

/**
 * Признак параметров генерации, разрешающих экспорт ключа.
 */
public interface ExportableParameterInterface {
    boolean isExportable();
}
