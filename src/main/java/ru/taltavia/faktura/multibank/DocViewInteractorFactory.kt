/*
 * Koin builder that holds no state: it disregards the parameter list and returns a newly
 * constructed DocViewInteractor each time.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.DocViewInteractor
import ru.taltavia.faktura.multibank.storage.IDocViewInteractor

object DocViewInteractorFactory : (ParameterList) -> IDocViewInteractor {
    override fun invoke(p1: ParameterList): IDocViewInteractor = DocViewInteractor()
}
