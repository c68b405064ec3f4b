/*
 * Passes activity-level UI events to shared storage interactors and exposes the new-toolbar
 * visibility stream as LiveData. Screen tag and selected bank name are only written through here,
 * never computed. Logout and login change the logged-in flag together with the login response
 * interactor: logout recreates it and login completes it. Logout also resets a global documents
 * flag and clears stored data before marking the user logged out.
 */
package ru.taltavia.faktura.multibank.ui.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import ru.taltavia.faktura.multibank.executor.IClearDataInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.ILoginResponseInteractor
import ru.taltavia.faktura.multibank.storage.INewToolbarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.ISelectedBankNameInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp

class BaseActivityViewModel(
    private val newToolbarVisibilityInteractor: INewToolbarVisibilityInteractor,
    private val currentScreenTagInteractor: ICurrentScreenTagInteractor,
    private val loggedInteractor: ILoggedInteractor,
    private val loginResponseInteractor: ILoginResponseInteractor,
    private val selectedBankNameInteractor: ISelectedBankNameInteractor,
    private val clearDataInteractor: IClearDataInteractor,
) : IBaseActivityViewModel {
    /**
     * Each call builds a new LiveData; BackpressureStrategy.LATEST drops older values when the
     * observer lags, so only the newest visibility reaches the UI.
     */
    override fun getNewToolbarVisibility(): LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(newToolbarVisibilityInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    /**
     * Only records the tag; nothing in this class derives visibility from it.
     */
    override fun updateElementsVisibility(currentScreenTag: String) {
        currentScreenTagInteractor.update(currentScreenTag)
    }

    override fun onLogout() {
        // The global flag is reset before the data is cleared and the logged-in state is changed.
        FakturaApp.IS_DOCUMENTS_ALREADY_LOAD = false
        clearDataInteractor.execute()
        loggedInteractor.update(false)
        loginResponseInteractor.recreate()
    }

    /**
     * Mirrors onLogout in reverse: the flag is set first, then the login response is completed
     * rather than recreated.
     */
    override fun onLogin() {
        loggedInteractor.update(true)
        loginResponseInteractor.complete()
    }

    override fun updateSelectedBankName(selectedBankName: String) {
        selectedBankNameInteractor.update(selectedBankName)
    }

    /**
     * Reads the current value synchronously instead of subscribing.
     */
    override fun isLogged(): Boolean {
        return loggedInteractor.value()
    }
}
