/*
 * Wraps the container's IEventInvestIntractor in a new GetTokenForInvestInteractor each time Koin
 * invokes this factory. The single dependency is resolved inline rather than kept in a local.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.executor.GetTokenForInvestInteractor
import ru.taltavia.faktura.multibank.executor.IGetTokenForInvestInteractor
import ru.taltavia.faktura.multibank.storage.IEventInvestIntractor

@Suppress("ClassName")
internal class GetTokenForInvestInteractorFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, IGetTokenForInvestInteractor> {
    override fun invoke(it: ParameterList): IGetTokenForInvestInteractor {
        // Resolves by class with no scope and an empty parameter definition; the ParameterList
        // passed to invoke is unused.
        return GetTokenForInvestInteractor(module.koinContext.instanceRegistry.resolve<IEventInvestIntractor>(
                InstanceRequest("", IEventInvestIntractor::class, null, emptyParameterDefinition())))
    }

}
