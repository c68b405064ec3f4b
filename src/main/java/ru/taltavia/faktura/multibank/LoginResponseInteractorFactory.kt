/*
 * Builds the login response interactor for Koin, injecting the login info interactor it depends on
 * by looking that interactor up in the module's Koin context.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ILoginResponseInteractor
import ru.taltavia.faktura.multibank.storage.INpdLoginInfoInteractor
import ru.taltavia.faktura.multibank.storage.LoginResponseInteractor

class LoginResponseInteractorFactory constructor(private val module: ModuleDefinition) :
    (ParameterList) -> ILoginResponseInteractor {
    /**
     * The lookup happens on every invoke, not when the factory is created, so the login info
     * definition must be registered before the first call. The passed parameters are ignored.
     */
    override fun invoke(p1: ParameterList): ILoginResponseInteractor =
        LoginResponseInteractor(
            module.koinContext.instanceRegistry.resolve<INpdLoginInfoInteractor>(
                InstanceRequest(
                    "",
                    INpdLoginInfoInteractor::class,
                    null,
                    emptyParameterDefinition()
                )
            )
        )
}
