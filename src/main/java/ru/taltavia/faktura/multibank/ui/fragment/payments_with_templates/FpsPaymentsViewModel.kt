/*
 * Loads saved transfer contacts from an injected interactor and publishes them through LiveData
 * for the contacts list.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.model.FpsItem
import ru.taltavia.faktura.multibank.storage.IPhoneTransferSaveInteractor

class FpsPaymentsViewModel : ViewModel() {
    val listFpsItems = MutableLiveData<ArrayList<FpsItem>>()

    /**
     * Resolved eagerly with get, so the ViewModel fails at construction if Koin has no binding.
     */
    private val phoneTransferSaveInteractor: IPhoneTransferSaveInteractor = KoinJavaComponent.get(
        IPhoneTransferSaveInteractor::class.java)

    /**
     * Runs the lookup on the calling thread, and setting value requires the main thread.
     */
    fun retriveSavedContacts(context: Context, diametr: Int) {
        listFpsItems.value = phoneTransferSaveInteractor.getSavedContacts(context, diametr)
    }

    companion object {
        /**
         * FPS_ENTER_NUMBER and FPS_ANOTHER_BANK tag the two fixed entries that FpsContactsAdapter
         * puts at the top of the list.
         */
        const val FPS_ENTER_NUMBER = "fps_enter_number"
        const val FPS_ANOTHER_BANK = "fps_another_bank"
        const val NUMBER_FOR_BUTON_ALL_VISIBILITY = 2
    }
}
