/*
 * Koin builder for the stories list interactor: each invocation disregards its parameters and
 * constructs a fresh StoriesListInteractor returned as its interface.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor
import ru.taltavia.faktura.multibank.storage.StoriesListInteractor

object StoriesListInteractorFactory : (ParameterList) -> IStoriesListInteractor {
    override fun invoke(p1: ParameterList): IStoriesListInteractor = StoriesListInteractor()
}
