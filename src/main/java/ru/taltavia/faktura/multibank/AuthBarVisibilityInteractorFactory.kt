/*
 * Builds the auth bar visibility interactor for Koin, taking its two collaborators from the
 * module's Koin context at the time of each call rather than when the factory is created.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.AuthBarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.IAuthBarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor

class AuthBarVisibilityInteractorFactory
constructor(private val module: ModuleDefinition) : (ParameterList) -> IAuthBarVisibilityInteractor {
    // The parameters are ignored. The screen-tag interactor is resolved first and the logged
    // interactor second, which matches the constructor's argument order. Both must already be
    // declared in the context when invoke runs.
    override fun invoke(p1: ParameterList): IAuthBarVisibilityInteractor = AuthBarVisibilityInteractor(
        module.koinContext.instanceRegistry.resolve<ICurrentScreenTagInteractor>(
            InstanceRequest(
                "",
                ICurrentScreenTagInteractor::class,
                null,
                emptyParameterDefinition()
            )
        ),
        module.koinContext.instanceRegistry.resolve<ILoggedInteractor>(
            InstanceRequest("", ILoggedInteractor::class, null, emptyParameterDefinition())
        )
    )
}
