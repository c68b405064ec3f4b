/*
 * Singleton implementing Koin's definition function type, called by appBean32 in Module.kt to
 * produce IDocToSignListInteractor beans from DocToSignListInteractor's empty constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.DocToSignListInteractor

/**
 * Ignores its parameters and builds a new DocToSignListInteractor on each call.
 */
internal object DocToSignListInteractorFactory : (ParameterList) -> IDocToSignListInteractor {
    override fun invoke(p1: ParameterList): IDocToSignListInteractor = DocToSignListInteractor()
}
