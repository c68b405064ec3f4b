/*
 * Supplies the promo item fragment view model to Koin as a definition function, handing it the
 * promo item interactor resolved from the held module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment.IPromoItemFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment.PromoItemFragmentViewModel

internal class PromoItemFragmentDefinition(private val module: ModuleDefinition) : Function1<ParameterList, IPromoItemFragmentViewModel> {
    /**
     * The interactor is resolved when this runs, so it must already be bound in the module by
     * then.
     */
    override fun invoke(it: ParameterList): IPromoItemFragmentViewModel =
            PromoItemFragmentViewModel(
                    module.get<IPromoItemInteractor>()
            )
}
