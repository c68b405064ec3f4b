/*
 * Creates StatesDialogViewModel for the ui.dialog package from one IPfmOperationInteractor
 * resolved from the Koin container, handing it back as IStatesDialogViewModel. Each call yields a
 * new dialog view model.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.ui.dialog.IStatesDialogViewModel
import ru.taltavia.faktura.multibank.ui.dialog.StatesDialogViewModel

@Suppress("ClassName")
internal class StatesDialogViewModelFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, IStatesDialogViewModel> {

    override fun invoke(it: ParameterList): IStatesDialogViewModel {
        // The lookup runs on each invoke, by class with no scope or parameters; the ParameterList
        // argument is unused.
        val interactor = module.koinContext.instanceRegistry.resolve<IPfmOperationInteractor>(
                InstanceRequest("", IPfmOperationInteractor::class, null, emptyParameterDefinition()))
        return StatesDialogViewModel(interactor)
    }

}
