/*
 * Assembles MainPageViewModel, which is the widest set of dependencies in this package: ten
 * interactors covering stories, the finances page, accounts, bonus totals, main page info, notes,
 * documents to sign, DSS data, invest events and promo items. Each is resolved from the Koin
 * instance registry of the module given at construction, with a request that carries no
 * parameters. The class acts as a (ParameterList) -> IMainPageViewModel function, so every call
 * resolves all ten interactors and builds a new view model from them.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IEventInvestIntractor
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor
import ru.taltavia.faktura.multibank.storage.IMainPageInfoInteractor
import ru.taltavia.faktura.multibank.storage.INotesInteractor
import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.IMainPageViewModel
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.MainPageViewModel

/**
 * Only the ModuleDefinition is kept; the registry is read through its koinContext on each invoke,
 * so whatever the registry holds at that moment is what the view model receives.
 */
internal class MainPageViewModelFactory(
    private val thisModule: ModuleDefinition
) : (ParameterList) -> IMainPageViewModel {

    /**
     * The ten resolve calls run left to right in the order of the MainPageViewModel constructor's
     * positional parameters, from IStoriesListInteractor to IPromoItemInteractor. An exception
     * from any of them propagates out of invoke, and the interactors after it are never resolved.
     * To add or remove a dependency, change this argument list and the constructor together so the
     * positions keep lining up.
     */
    override fun invoke(params: ParameterList): IMainPageViewModel =
        MainPageViewModel(
            thisModule.koinContext.instanceRegistry.resolve<IStoriesListInteractor>(InstanceRequest("", IStoriesListInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IGetMyFinancesPageInteractor>(InstanceRequest("", IGetMyFinancesPageInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IAccountListInteractor>(InstanceRequest("", IAccountListInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IBonusTotalInteractor>(InstanceRequest("", IBonusTotalInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IMainPageInfoInteractor>(InstanceRequest("", IMainPageInfoInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<INotesInteractor>(InstanceRequest("", INotesInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IDocToSignListInteractor>(InstanceRequest("", IDocToSignListInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IGetDssDataInteractor>(InstanceRequest("", IGetDssDataInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IEventInvestIntractor>(InstanceRequest("", IEventInvestIntractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IPromoItemInteractor>(InstanceRequest("", IPromoItemInteractor::class, null, emptyParameterDefinition()))
        )
}
