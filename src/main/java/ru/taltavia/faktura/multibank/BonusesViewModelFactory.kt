/*
 * Builds a new BonusesViewModel from the IBonusTotalInteractor resolved from the module's Koin
 * instance registry, and serves as a (ParameterList) -> IBonusesViewModel function.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.ui.fragment.bonuses_fragment.BonusesViewModel
import ru.taltavia.faktura.multibank.ui.fragment.bonuses_fragment.IBonusesViewModel

internal class BonusesViewModelFactory(
    private val thisModule: ModuleDefinition
) : (ParameterList) -> IBonusesViewModel {

    /**
     * The interactor is looked up again on every call, and the new view model is returned typed as
     * IBonusesViewModel, so callers see only the interface.
     */
    override fun invoke(params: ParameterList): IBonusesViewModel =
        BonusesViewModel(
            thisModule.koinContext.instanceRegistry.resolve<IBonusTotalInteractor>(InstanceRequest("", IBonusTotalInteractor::class, null, emptyParameterDefinition()))
        )
}
