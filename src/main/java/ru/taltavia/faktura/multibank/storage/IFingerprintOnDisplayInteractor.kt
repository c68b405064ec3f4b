package ru.taltavia.faktura.multibank.storage

/**
 * Synchronous check by device name, returning a Boolean rather than an Observable.
 */
interface IFingerprintOnDisplayInteractor {
    fun isFingerprintOnDisplay(deviceName: String): Boolean
}
