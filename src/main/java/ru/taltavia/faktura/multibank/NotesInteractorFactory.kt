/*
 * Creates a new NotesInteractor whenever Koin invokes it, with no dependencies; the parameter list
 * passed in is ignored.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.INotesInteractor
import ru.taltavia.faktura.multibank.storage.NotesInteractor

internal object NotesInteractorFactory : Function1<ParameterList, INotesInteractor> {
    override fun invoke(it: ParameterList): INotesInteractor = NotesInteractor()
}
