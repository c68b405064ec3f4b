/*
 * Builds a SearchFragmentViewModel by resolving ISearchResultListInteractor and
 * ISearchPaymentsResultInteractor from the module's Koin registry each time Koin invokes it.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.ISearchPaymentsResultInteractor
import ru.taltavia.faktura.multibank.storage.ISearchResultListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.search_fragment.ISearchFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.search_fragment.SearchFragmentViewModel

/**
 * Keeping the ModuleDefinition moves resolution to invoke time rather than construction time.
 */
internal class SearchFragmentViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> ISearchFragmentViewModel {
    /**
     * The result-list interactor is resolved and passed first and the payments-result one second.
     * Unchecked as casts throw ClassCastException on a mismatch, and the ParameterList is unused.
     */
    override fun invoke(it: ParameterList): ISearchFragmentViewModel =
        SearchFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ISearchResultListInteractor::class, null, emptyParameterDefinition())
            ) as ISearchResultListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ISearchPaymentsResultInteractor::class, null, emptyParameterDefinition())
            ) as ISearchPaymentsResultInteractor,
        )
}
