/*
 * Builds CardDetailViewModel from the bonus balance, bonus total and card interactors, each
 * resolved from the Koin instance registry of the module it was given. An instance is a
 * (ParameterList) -> ICardDetailViewModel function, and each invocation constructs a new view
 * model.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.ICardInteractor
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.CardDetailViewModel
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ICardDetailViewModel

/**
 * Registry lookups go through the stored module's koinContext only when invoke runs.
 */
internal class CardDetailViewModelFactory(
    private val thisModule: ModuleDefinition
) : (ParameterList) -> ICardDetailViewModel {

    /**
     * The arguments are positional and resolved left to right, so they follow the
     * CardDetailViewModel constructor's parameter order; if one resolve throws, invoke ends there.
     */
    override fun invoke(params: ParameterList): ICardDetailViewModel =
        CardDetailViewModel(
            thisModule.koinContext.instanceRegistry.resolve<IBonusBalanceInteractor>(InstanceRequest("", IBonusBalanceInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IBonusTotalInteractor>(InstanceRequest("", IBonusTotalInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<ICardInteractor>(InstanceRequest("", ICardInteractor::class, null, emptyParameterDefinition()))
        )
}
