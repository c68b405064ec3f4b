/*
 * A Unit LiveData acts as a refresh event: eventUpdateSettingsItems() sets it and observers
 * rebuild. Being LiveData, it also delivers the last event to observers that attach later.
 */
package ru.taltavia.faktura.multibank.ui.fragment.settings_profile_fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.storage.IFingerprintOnDisplayInteractor

/**
 * Shared by the profile settings and the PIN and fingerprint screens of one activity: a change of
 * the saved PIN or fingerprint asks the settings list to rebuild.
 */
class SettingsProfileViewModel : ViewModel() {

    val eventUpdateSettingsItems = MutableLiveData<Unit>()

    /**
     * Injected lazily by Koin, so it is resolved at the first isFingerprintOnDisplay call.
     */
    private val fingerprintOnDisplayInteractor: IFingerprintOnDisplayInteractor by
        KoinJavaComponent.inject(IFingerprintOnDisplayInteractor::class.java)

    fun eventUpdateSettingsItems() {
        eventUpdateSettingsItems.value = Unit
    }

    /**
     * Delegates the per-device decision to the interactor.
     */
    fun isFingerprintOnDisplay(deviceName: String): Boolean =
        fingerprintOnDisplayInteractor.isFingerprintOnDisplay(deviceName)
}
