/*
 * Builds AbstractFinancesViewModel by resolving four interactors from the Koin instance registry
 * of the module it was given and passing them to the view model's constructor. The class is itself
 * a function from ParameterList to IAbstractFinancesViewModel, so an instance can be used anywhere
 * such a function type is accepted, and each call yields a new view model.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.executor.IGetTokenForInvestInteractor
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.AbstractFinancesViewModel
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel

/**
 * Holds on to the ModuleDefinition and reaches the registry through thisModule.koinContext only
 * inside invoke, so dependencies are looked up when a view model is requested, not when the
 * factory is built.
 */
internal class AbstractFinancesViewModelFactory(
    private val thisModule: ModuleDefinition
) : (ParameterList) -> IAbstractFinancesViewModel {

    /**
     * Kotlin evaluates arguments left to right, so IBonusBalanceInteractor is resolved first and
     * IGetTokenForInvestInteractor last. An exception thrown by any resolve call leaves the later
     * ones unresolved and propagates out of invoke without a view model.
     */
    override fun invoke(params: ParameterList): IAbstractFinancesViewModel =
        AbstractFinancesViewModel(
            thisModule.koinContext.instanceRegistry.resolve<IBonusBalanceInteractor>(InstanceRequest("", IBonusBalanceInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IAccountListInteractor>(InstanceRequest("", IAccountListInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IGetMyFinancesPageInteractor>(InstanceRequest("", IGetMyFinancesPageInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IGetTokenForInvestInteractor>(InstanceRequest("", IGetTokenForInvestInteractor::class, null, emptyParameterDefinition()))
        )
}
