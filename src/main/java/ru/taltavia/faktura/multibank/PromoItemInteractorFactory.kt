/*
 * Exposes creation of the promo item interactor as a singleton function from a Koin ParameterList,
 * for use wherever such a factory function is expected.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.multibank.storage.PromoItemInteractor

/**
 * Ignores its parameters and builds a new PromoItemInteractor on each call.
 */
internal object PromoItemInteractorFactory : (ParameterList) -> IPromoItemInteractor {
    /**
     * Nothing is cached, so two calls return two distinct objects.
     */
    override fun invoke(p1: ParameterList): IPromoItemInteractor = PromoItemInteractor()
}
