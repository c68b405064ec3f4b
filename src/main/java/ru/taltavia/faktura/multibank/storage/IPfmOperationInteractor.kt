/*
 * PfmOperation holder: update takes one, get observes them.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.PfmOperation

interface IPfmOperationInteractor {
    fun update(operation: PfmOperation)
    fun get(): Observable<PfmOperation>
}
