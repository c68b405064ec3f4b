/*
 * Creates the view model for the fps_fragment package by resolving four dependencies from the
 * module's Koin container and passing them to FpsViewModel, exposed only as IFpsViewModel. All
 * lookups sit inside invoke, so every call of the factory resolves again and constructs a new view
 * model object. The ParameterList Koin hands in is ignored.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.IFpsViewModel

@Suppress("ClassName")
internal class FpsViewModelFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, IFpsViewModel> {

    override fun invoke(it: ParameterList): IFpsViewModel {
        // Each request names its own class, so reordering these lookups would not mix up the
        // values; only the constructor call below fixes which argument goes where.
        val bankInteractor = module.koinContext.instanceRegistry.resolve<IBankInteractor>(
                InstanceRequest("", IBankInteractor::class, null, emptyParameterDefinition()))
        val bankListInteractor = module.koinContext.instanceRegistry.resolve<IBankListInteractor>(
                InstanceRequest("", IBankListInteractor::class, null, emptyParameterDefinition()))
        val myFinancesPageInteractor = module.koinContext.instanceRegistry.resolve<IGetMyFinancesPageInteractor>(
                InstanceRequest("", IGetMyFinancesPageInteractor::class, null, emptyParameterDefinition()))
        val defaultSelectedBank = module.koinContext.instanceRegistry.resolve<IDefaultPayeeBank>(
                InstanceRequest("", IDefaultPayeeBank::class, null, emptyParameterDefinition()))
        // Positional arguments are the bank interactor, the bank list interactor, the
        // finances-page interactor, then the default payee bank.
        return FpsViewModel(bankInteractor, bankListInteractor, myFinancesPageInteractor, defaultSelectedBank)
    }


}
