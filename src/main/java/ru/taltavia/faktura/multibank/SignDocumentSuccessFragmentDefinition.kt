/*
 * Supplies the sign document success fragment view model to Koin as a definition function, passing
 * it the document-to-sign and Dss operation interactors resolved from the held module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.success_sign_document_fragment.ISignDocumentSuccessFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.success_sign_document_fragment.SignDocumentSuccessFragmentViewModel

internal class SignDocumentSuccessFragmentDefinition(private val module: ModuleDefinition) : Function1<ParameterList, ISignDocumentSuccessFragmentViewModel> {
    /**
     * Both lookups run at call time. The signing screens' definitions resolve these same two
     * interactor types, so all of them rely on the same module bindings.
     */
    override fun invoke(it: ParameterList): ISignDocumentSuccessFragmentViewModel =
            SignDocumentSuccessFragmentViewModel(
                    module.get<IDocumentToSignInteractor>(),
                    module.get<IDssOperationInteractor>()
            )
}
