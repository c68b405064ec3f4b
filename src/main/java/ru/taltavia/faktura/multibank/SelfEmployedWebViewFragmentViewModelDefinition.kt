/*
 * Supplies the self-employed web view screen's view model, built around the
 * INpdLoginInfoInteractor looked up in the Koin module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.INpdLoginInfoInteractor
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed.ISelfEmployedWebViewFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed.SelfEmployedWebViewFragmentViewModel

/**
 * Keeps the module so that the lookup waits until invoke runs.
 */
internal class SelfEmployedWebViewFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, ISelfEmployedWebViewFragmentViewModel> {

    override fun invoke(p1: ParameterList): ISelfEmployedWebViewFragmentViewModel {
        // Each call gives a new instance, and the ParameterList is ignored.
        return SelfEmployedWebViewFragmentViewModel(
            module.get<INpdLoginInfoInteractor>()
        )
    }
}
