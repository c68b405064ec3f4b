/*
 * Builds the bank-search view model by resolving four interactors from the Koin container and
 * passing them to SearchBankViewModel, returned as ISearchBankViewModel. It shares
 * IBankListInteractor, IBankInteractor and IDefaultPayeeBank with FpsViewModelFactory and adds
 * ISelectedBankListInteractor. Resolution happens on every invoke, and the incoming ParameterList
 * is ignored.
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
import ru.taltavia.faktura.multibank.storage.ISelectedBankListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment.ISearchBankViewModel
import ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment.SearchBankViewModel

@Suppress("ClassName")
internal class SearchBankViewModelFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, ISearchBankViewModel> {

    override fun invoke(it: ParameterList): ISearchBankViewModel {
        // The list interactor is resolved before the single-bank one here, the reverse of
        // FpsViewModelFactory. Only the constructor call's order has any effect on which value
        // goes where.
        val bankListInteractor = module.koinContext.instanceRegistry.resolve<IBankListInteractor>(
                InstanceRequest("", IBankListInteractor::class, null, emptyParameterDefinition()))
        val bankInteractor = module.koinContext.instanceRegistry.resolve<IBankInteractor>(
                InstanceRequest("", IBankInteractor::class, null, emptyParameterDefinition()))
        val defaultSelectedBank = module.koinContext.instanceRegistry.resolve<IDefaultPayeeBank>(
                InstanceRequest("", IDefaultPayeeBank::class, null, emptyParameterDefinition()))
        val selectedBanks = module.koinContext.instanceRegistry.resolve<ISelectedBankListInteractor>(
                InstanceRequest("", ISelectedBankListInteractor::class, null, emptyParameterDefinition()))
        // SearchBankViewModel takes the bank list first, then the bank, the default payee bank and
        // the selected banks.
        return SearchBankViewModel(bankListInteractor, bankInteractor, defaultSelectedBank, selectedBanks)
    }

}
