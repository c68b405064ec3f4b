/*
 * Exposes the interactor's PfmOperation source as LiveData, keeping only the latest item when the
 * observer lags behind.
 */
package ru.taltavia.faktura.multibank.ui.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import ru.taltavia.faktura.multibank.model.PfmOperation
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor

class StatesDialogViewModel(
        private val operationInteractor: IPfmOperationInteractor
) : IStatesDialogViewModel {
    override fun pfmOperationData(): LiveData<PfmOperation> {
        // Each call builds a new LiveData, which subscribes to the source while it has active
        // observers.
        return LiveDataReactiveStreams.fromPublisher(operationInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }
}
