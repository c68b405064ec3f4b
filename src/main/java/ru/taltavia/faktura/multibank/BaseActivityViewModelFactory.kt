/*
 * Builds an IBaseActivityViewModel for Koin by pulling six interactors out of the module's Koin
 * context and passing them to the BaseActivityViewModel constructor. The factory keeps only the
 * ModuleDefinition it was created with and reaches the instance registry through it on every call,
 * so the registry must be filled before the first invoke. Nothing is cached here, and each call
 * runs all six lookups again.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.executor.IClearDataInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.ILoginResponseInteractor
import ru.taltavia.faktura.multibank.storage.INewToolbarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.ISelectedBankNameInteractor
import ru.taltavia.faktura.multibank.ui.activity.BaseActivityViewModel
import ru.taltavia.faktura.multibank.ui.activity.IBaseActivityViewModel

/**
 * Implementing a function type from ParameterList to the view-model interface lets Koin use an
 * instance wherever it expects a definition lambda.
 */
internal class BaseActivityViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> IBaseActivityViewModel {
    /**
     * Arguments resolve left to right in the order written, each looked up by its interface class.
     * An unchecked as cast throws ClassCastException if the registry returns another type, and the
     * ParameterList plays no part.
     */
    override fun invoke(it: ParameterList): IBaseActivityViewModel =
        BaseActivityViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", INewToolbarVisibilityInteractor::class, null, emptyParameterDefinition())
            ) as INewToolbarVisibilityInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ICurrentScreenTagInteractor::class, null, emptyParameterDefinition())
            ) as ICurrentScreenTagInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ILoggedInteractor::class, null, emptyParameterDefinition())
            ) as ILoggedInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ILoginResponseInteractor::class, null, emptyParameterDefinition())
            ) as ILoginResponseInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ISelectedBankNameInteractor::class, null, emptyParameterDefinition())
            ) as ISelectedBankNameInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", IClearDataInteractor::class, null, emptyParameterDefinition())
            ) as IClearDataInteractor,
        )
}
