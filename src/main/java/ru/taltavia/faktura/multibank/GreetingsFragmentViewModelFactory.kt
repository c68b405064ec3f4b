/*
 * Creates a GreetingsFragmentViewModel from the current-screen-tag and logged interactors. Both
 * are resolved from the module's Koin context each time the factory is invoked.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment.GreetingsFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment.IGreetingsFragmentViewModel

/**
 * Holding the ModuleDefinition defers the lookups until invoke, after the registry has been
 * filled.
 */
internal class GreetingsFragmentViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> IGreetingsFragmentViewModel {
    /**
     * Arguments resolve in the order written, and the ParameterList is unused. An unchecked as
     * cast throws ClassCastException if the registry returns a wrongly typed result.
     */
    override fun invoke(it: ParameterList): IGreetingsFragmentViewModel =
        GreetingsFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ICurrentScreenTagInteractor::class, null, emptyParameterDefinition())
            ) as ICurrentScreenTagInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ILoggedInteractor::class, null, emptyParameterDefinition())
            ) as ILoggedInteractor,
        )
}
