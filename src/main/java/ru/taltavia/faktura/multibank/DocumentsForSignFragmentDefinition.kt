/*
 * Supplies the documents-for-sign fragment view model to Koin as a definition function. Its
 * constructor gets eight interactors resolved from the held module, covering the document lists,
 * the login value, and Dss user, operation, operation list, history and data access.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor
import ru.taltavia.faktura.multibank.storage.IDssUserInteractor
import ru.taltavia.faktura.multibank.storage.ILoginValueInteractor
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.DocumentsForSignFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.IDocumentsForSignFragmentViewModel

internal class DocumentsForSignFragmentDefinition(private val module: ModuleDefinition) : Function1<ParameterList, IDocumentsForSignFragmentViewModel> {
    /**
     * Every lookup runs on each call and the arguments are positional. Adding or reordering a view
     * model constructor parameter means editing this list to match, and each type must be bound in
     * the module by the time this runs.
     */
    override fun invoke(it: ParameterList): IDocumentsForSignFragmentViewModel =
            DocumentsForSignFragmentViewModel(
                    module.get<IDocToSignListInteractor>(),
                    module.get<ILoginValueInteractor>(),
                    module.get<IDocumentToSignInteractor>(),
                    module.get<IDssUserInteractor>(),
                    module.get<IDssOperationInteractor>(),
                    module.get<IDssOperationListInteractor>(),
                    module.get<IDssOperationHistoryListInteractor>(),
                    module.get<IGetDssDataInteractor>()
            )
}
