/*
 * Assembles GetDssDataInteractor from the two DSS storage interactors held in the Koin container
 * and returns it as IGetDssDataInteractor. Both are looked up afresh on each invoke, and the
 * ParameterList argument is not used.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.executor.GetDssDataInteractor
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor

@Suppress("ClassName")
internal class GetDssDataInteractorFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, IGetDssDataInteractor> {

    override fun invoke(it: ParameterList): IGetDssDataInteractor {
        // These are the same two lookups ClearDataInteractorFactory makes for its DSS
        // dependencies, both keyed by class with no scope or parameters.
        val dssInteractor = module.koinContext.instanceRegistry.resolve<IDssOperationListInteractor>(
                InstanceRequest("", IDssOperationListInteractor::class, null, emptyParameterDefinition()))
        val dssOperationHistoryListInteractor = module.koinContext.instanceRegistry.resolve<IDssOperationHistoryListInteractor>(
                InstanceRequest("", IDssOperationHistoryListInteractor::class, null, emptyParameterDefinition()))

        // Current operations come first and history second in the constructor call.
        return GetDssDataInteractor(dssInteractor, dssOperationHistoryListInteractor)
    }

}
