/*
 * Singleton implementing Koin's definition function type, called by appBean34 in Module.kt to
 * produce IDocumentToSignInteractor beans from DocumentToSignInteractor's empty constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.DocumentToSignInteractor

/**
 * Ignores its parameters and builds a new DocumentToSignInteractor on each call.
 */
internal object DocumentToSignInteractorFactory : (ParameterList) -> IDocumentToSignInteractor {
    override fun invoke(p1: ParameterList): IDocumentToSignInteractor = DocumentToSignInteractor()
}
