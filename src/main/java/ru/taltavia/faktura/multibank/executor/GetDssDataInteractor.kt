/*
 * Loads pending DSS operations and the recent operation history for the first stored DSS user, and
 * writes each result into its own list interactor. execute does nothing unless
 * FakturaApp.isMyDssInit is set. Otherwise it starts both SDK requests one after the other without
 * waiting, and each result arrives later through its own callback. Errors and null results are
 * only logged under the "DSS" tag, so in those cases the stored lists keep their previous
 * contents.
 */
package ru.taltavia.faktura.multibank.executor

import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.DSSUsersManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsHistoryCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.utils.FakturaLog

class GetDssDataInteractor(
        private val dssOperationListInteractor: IDssOperationListInteractor,
        private val dssOperationHistoryListInteractor: IDssOperationHistoryListInteractor
) : IGetDssDataInteractor {

    companion object {
        /**
         * History size requested in a single getOperationsHistory call.
         */
        private const val COUNT_OPERATIONS_HISTORY = 50
    }

    override fun execute() {
        if (FakturaApp.isMyDssInit) {
            // Only the first stored user is used, so storage is expected to hold at least one user
            // once DSS is initialised.
            val user = DSSUsersManager.listStorage()[0]
            getOperation(user)
            getOperationsHistory(user)
        }
    }

    private fun getOperation(user: DSSUser) {
        DSSOperationsManager.getOperationsList(user, null, null, object :
                DSSOperationsNetworkCallback {
            override fun error(networkError: DSSNetworkError?) {
                FakturaLog.d("DSS", "error with getOperationsList: " + networkError?.message)
            }

            override fun success(operations: Array<DSSOperation>?) {
                if (operations == null) {
                    FakturaLog.d("DSS", "operationsList is empty")
                } else {
                    // The array is copied into a new ArrayList because the interactor takes a
                    // list, which then replaces the previously stored operations.
                    dssOperationListInteractor.update(operations.toCollection(ArrayList<DSSOperation>()))
                }
            }
        })
    }

    private fun getOperationsHistory(user: DSSUser) {
        DSSUsersManager.getOperationsHistory(user, COUNT_OPERATIONS_HISTORY, 0, null, object : DSSOperationsHistoryCallback {
            override fun error(networkError: DSSNetworkError?) {
                FakturaLog.d("DSS", "error with getOperationsHistory: " + networkError?.message)
            }

            override fun success(history: DSSOperationsHistory?) {
                if (history == null) {
                    FakturaLog.d("DSS", "operationsHistoryList is empty")
                } else {
                    dssOperationHistoryListInteractor.update(history.listRecords() as ArrayList<DSSOperationsHistory.AuditRecord>)
                }
            }
        })
    }
}
