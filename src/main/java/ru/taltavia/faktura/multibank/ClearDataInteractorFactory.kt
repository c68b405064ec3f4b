/*
 * Builds an IClearDataInteractor for Koin by pulling three storage interactors out of the module's
 * container and handing them to ClearDataInteractor. The module definition is captured at
 * construction but only read inside invoke. The lookups therefore run each time Koin calls the
 * factory, not when the factory is created, and the incoming ParameterList plays no part.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.executor.ClearDataInteractor
import ru.taltavia.faktura.multibank.executor.IClearDataInteractor
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor

@Suppress("ClassName")
internal class ClearDataInteractorFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, IClearDataInteractor> {

    override fun invoke(it: ParameterList): IClearDataInteractor {
        // Each lookup asks the registry for the type by its class alone, with no scope and an
        // empty parameter definition.
        val interactor = module.koinContext.instanceRegistry.resolve<IDocToSignListInteractor>(
                InstanceRequest("", IDocToSignListInteractor::class, null, emptyParameterDefinition()))
        val dssInteractor = module.koinContext.instanceRegistry.resolve<IDssOperationListInteractor>(
                InstanceRequest("", IDssOperationListInteractor::class, null, emptyParameterDefinition()))
        val dssOperationHistoryListInteractor = module.koinContext.instanceRegistry.resolve<IDssOperationHistoryListInteractor>(
                InstanceRequest("", IDssOperationHistoryListInteractor::class, null, emptyParameterDefinition()))

        // Arguments go in constructor order: doc-to-sign list, then DSS operation list, then DSS
        // history list.
        return ClearDataInteractor(interactor, dssInteractor, dssOperationHistoryListInteractor)
    }

}
