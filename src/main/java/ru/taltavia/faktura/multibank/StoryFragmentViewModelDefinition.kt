/*
 * Creates the stories screen's view model for the Koin container, passing it the
 * IStoriesListInteractor taken from the module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.IStoryFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.StoryFragmentViewModel

internal class StoryFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, IStoryFragmentViewModel> {

    override fun invoke(p1: ParameterList): IStoryFragmentViewModel {
        // The lookup happens on every call, and the ParameterList argument is not used.
        return StoryFragmentViewModel(
            module.get<IStoriesListInteractor>()
        )
    }
}
