/*
 * Creates the web view screen's view model, injecting the ICurrentScreenTagInteractor looked up
 * from the Koin module when invoked.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.IWebViewFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragmentViewModel

internal class WebViewFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, IWebViewFragmentViewModel> {

    override fun invoke(p1: ParameterList): IWebViewFragmentViewModel {
        // Each call builds a new view model, and any parameters passed in are ignored.
        return WebViewFragmentViewModel(module.get<ICurrentScreenTagInteractor>())
    }
}
