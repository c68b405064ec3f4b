/*
 * Passes screen updates to the bank, bank-list, finances-page and default-payee interactors. It
 * exposes the selected bank as LiveData built from the bank interactor's stream. It keeps no state
 * of its own, so calls can come in any order.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor

class FpsViewModel(private val bankInteractor: IBankInteractor,
                   private val bankListInteractor: IBankListInteractor,
                   private val getMyFinancesPageInteractor: IGetMyFinancesPageInteractor,
                   private val defaultPayeeBank: IDefaultPayeeBank) : IFpsViewModel {

    override fun selectedBankData(): LiveData<SelectItem> {
        // Each call wraps a new LiveData around the stream. It subscribes while an observer is
        // active and cancels when none is. LATEST keeps only the newest bank when the observer
        // falls behind.
        return LiveDataReactiveStreams.fromPublisher(bankInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST))
    }

    override fun updateBankList(banks: List<SelectItem>) {
        // The list is passed through to the bank-list interactor unchanged.
        bankListInteractor.update(banks)
    }

    override fun updateGetMyFinancesPageData() {
        getMyFinancesPageInteractor.update()
    }

    override fun updateDefaultPayeeBank(defaultPayeeBankName: String) {
        defaultPayeeBank.update(defaultPayeeBankName)
    }
}
