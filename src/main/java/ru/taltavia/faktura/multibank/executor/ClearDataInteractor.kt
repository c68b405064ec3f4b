/*
 * Empties the stored lists of documents to sign, DSS operations and DSS operation history by
 * passing an empty list to each of the three interactors in turn.
 */
package ru.taltavia.faktura.multibank.executor

import java.util.ArrayList

import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor

class ClearDataInteractor(
        private val docToSignListInteractor: IDocToSignListInteractor,
        private val dssOperationListInteractor: IDssOperationListInteractor,
        private val dssOperationHistoryListInteractor: IDssOperationHistoryListInteractor
) : IClearDataInteractor {

    override fun execute() {
        // Each update gets its own new ArrayList, so no two stores share one list instance.
        docToSignListInteractor.update(ArrayList())
        dssOperationListInteractor.update(ArrayList())
        dssOperationHistoryListInteractor.update(ArrayList())
    }

}
