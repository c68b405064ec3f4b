/*
 * Supplies the alias fragment view model to Koin as a definition function, resolving its alias and
 * account list interactors from the held module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IAliasInteractor
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment.AliasFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment.IAliasFragmentViewModel

internal class AliasFragmentDefinition(private val module: ModuleDefinition) : Function1<ParameterList, IAliasFragmentViewModel> {
    /**
     * Both interactors are looked up on every call, so a type missing from the module fails here,
     * not when the definition object is created.
     */
    override fun invoke(it: ParameterList): IAliasFragmentViewModel =
            AliasFragmentViewModel(
                    module.get<IAliasInteractor>(),
                    module.get<IAccountListInteractor>()
            )
}
