/*
 * Builds the navigation bar visibility interactor for Koin from two collaborators taken from the
 * module's Koin context, the same pair the auth bar factory resolves.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.INavigationBarVisibilityInterator
import ru.taltavia.faktura.multibank.storage.NavigationBarVisibilityInterator

/**
 * Keeps the module definition only so that, when invoked, it can reach the instance registry of
 * its Koin context.
 */
class NavigationBarVisibilityInteratorFactory
constructor(private val module: ModuleDefinition) : (ParameterList) -> INavigationBarVisibilityInterator {
    // Each call ignores its parameters and resolves both collaborators again: the screen-tag
    // interactor first and the logged interactor second, in the order the constructor takes them.
    // Each lookup names only the type and passes no parameters.
    override fun invoke(p1: ParameterList): INavigationBarVisibilityInterator =
        NavigationBarVisibilityInterator(
            module.koinContext.instanceRegistry.resolve<ICurrentScreenTagInteractor>(
                InstanceRequest(
                    "",
                    ICurrentScreenTagInteractor::class,
                    null,
                    emptyParameterDefinition()
                )
            ),
            module.koinContext.instanceRegistry.resolve<ILoggedInteractor>(
                InstanceRequest(
                    "",
                    ILoggedInteractor::class,
                    null,
                    emptyParameterDefinition()
                )
            )
        )
}
