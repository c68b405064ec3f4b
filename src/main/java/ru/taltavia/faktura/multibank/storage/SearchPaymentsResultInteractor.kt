/*
 * Holds the latest SearchPaymentsResult in a BehaviorSubject that can be completed and then
 * replaced.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult

internal class SearchPaymentsResultInteractor : ISearchPaymentsResultInteractor {

    private var item: BehaviorSubject<SearchPaymentsResult> = BehaviorSubject.create()

    override fun update(searchPaymentsResult: SearchPaymentsResult) =
            item.onNext(searchPaymentsResult)

    override fun get(): Observable<SearchPaymentsResult> = item

    /**
     * After completion this subject emits nothing more, so recreate is needed before any further
     * updates.
     */
    override fun complete() = item.onComplete()

    /**
     * Создаем новый BehaviorSubject, чтобы сбросить предыдущее значение.
     */
    override fun recreate() {
        // Observers of the old subject stay attached to it and must call get again to see new
        // values.
        item = BehaviorSubject.create()
    }
}
