package ru.zaltevio.mydss.sdk.v2;

/**
 * Abstraction unit for importing of operations providers
 */
interface OperationImporter {
    /**
     * Provides instance of DSSOperation from data
     * @param data
     * @return  {@link DSSOperation}, `null` is returned if errors occur in importing operation
     */
    DSSOperation importOperation(String data);
}
