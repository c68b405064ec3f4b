/*
 * Builds TransferInnerViewModel from the same three interactor types that
 * CardDetailViewModelFactory resolves, in the same order: bonus balance, bonus total and card. It
 * acts as a (ParameterList) -> ITransferInnerViewModel function, and each call returns a new view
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
import ru.taltavia.faktura.multibank.ui.fragment.transfer_inner_fragment.ITransferInnerViewModel
import ru.taltavia.faktura.multibank.ui.fragment.transfer_inner_fragment.TransferInnerViewModel

/**
 * Keeps the ModuleDefinition so that invoke can reach its koinContext and instance registry at
 * call time.
 */
internal class TransferInnerViewModelFactory(
    private val thisModule: ModuleDefinition
) : (ParameterList) -> ITransferInnerViewModel {

    /**
     * The arguments are positional and resolved left to right to match the TransferInnerViewModel
     * constructor. A resolve call that throws stops invoke, so the later interactors are not
     * looked up.
     */
    override fun invoke(params: ParameterList): ITransferInnerViewModel =
        TransferInnerViewModel(
            thisModule.koinContext.instanceRegistry.resolve<IBonusBalanceInteractor>(InstanceRequest("", IBonusBalanceInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IBonusTotalInteractor>(InstanceRequest("", IBonusTotalInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<ICardInteractor>(InstanceRequest("", ICardInteractor::class, null, emptyParameterDefinition()))
        )
}
