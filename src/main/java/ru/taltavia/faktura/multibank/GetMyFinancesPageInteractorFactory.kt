/*
 * Koin builder for the my-finances page interactor; the parameter list is not read, and each call
 * returns a newly constructed GetMyFinancesPageInteractor typed as its interface.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.GetMyFinancesPageInteractor
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor

object GetMyFinancesPageInteractorFactory : (ParameterList) -> IGetMyFinancesPageInteractor {
    override fun invoke(p1: ParameterList): IGetMyFinancesPageInteractor = GetMyFinancesPageInteractor()
}
