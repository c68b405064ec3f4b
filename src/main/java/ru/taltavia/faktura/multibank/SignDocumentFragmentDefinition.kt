/*
 * Supplies the sign document fragment view model to Koin as a definition function. It resolves
 * five interactors from the held module: the document to sign, the document list, and Dss user,
 * operation and data access.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.storage.IDssUserInteractor
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment.ISignDocumentFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment.SignDocumentFragmentViewModel

internal class SignDocumentFragmentDefinition(private val module: ModuleDefinition) : Function1<ParameterList, ISignDocumentFragmentViewModel> {
    /**
     * These are a subset of the documents-for-sign dependencies, passed in a different order. The
     * order here must follow this view model's own constructor, not the list screen's.
     */
    override fun invoke(it: ParameterList): ISignDocumentFragmentViewModel =
            SignDocumentFragmentViewModel(
                    module.get<IDocumentToSignInteractor>(),
                    module.get<IDocToSignListInteractor>(),
                    module.get<IDssUserInteractor>(),
                    module.get<IDssOperationInteractor>(),
                    module.get<IGetDssDataInteractor>()
            )
}
