/*
 * Creates a StoriesFragmentViewModel around a single IStoriesListInteractor, which it looks up in
 * the module's Koin registry on every invoke.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.IStoriesFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.StoriesFragmentViewModel

/**
 * Holding the module means the lookup waits until invoke.
 */
internal class StoriesFragmentViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> IStoriesFragmentViewModel {
    /**
     * The ParameterList is ignored. The unchecked as cast throws ClassCastException if the
     * registry yields some other type.
     */
    override fun invoke(it: ParameterList): IStoriesFragmentViewModel =
        StoriesFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", IStoriesListInteractor::class, null, emptyParameterDefinition())
            ) as IStoriesListInteractor,
        )
}
