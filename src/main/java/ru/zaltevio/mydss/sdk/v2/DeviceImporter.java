package ru.zaltevio.mydss.sdk.v2;

/**
 * Source of DSSDevice instances, and callers must handle a null result.
 */
interface DeviceImporter {
    /**
     * Provides instance of DSSDevice
     * @param data {@link String}
     * @return  {@link DSSDevice}, `null` is returned if errors occur in importing device
     */
    DSSDevice importDevice(final String data);
}
