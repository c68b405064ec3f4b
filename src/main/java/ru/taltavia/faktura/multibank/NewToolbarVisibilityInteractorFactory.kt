/*
 * Builds the new toolbar visibility interactor for Koin; it depends only on the current screen tag
 * interactor, taken from the module's context.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.INewToolbarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.NewToolbarVisibilityInteractor

class NewToolbarVisibilityInteractorFactory constructor(private val module: ModuleDefinition) :
    (ParameterList) -> INewToolbarVisibilityInteractor {
    /**
     * The screen-tag interactor is resolved from the registry at every invoke, so it must be
     * declared before this runs. The parameters passed in are not used.
     */
    override fun invoke(p1: ParameterList): INewToolbarVisibilityInteractor =
        NewToolbarVisibilityInteractor(
            module.koinContext.instanceRegistry.resolve<ICurrentScreenTagInteractor>(
                InstanceRequest("", ICurrentScreenTagInteractor::class, null, emptyParameterDefinition())
            ))
}
