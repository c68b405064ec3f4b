/*
 * Creates the login screen's view model for the Koin container, passing it the login response and
 * login value interactors taken from the module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ILoginResponseInteractor
import ru.taltavia.faktura.multibank.storage.ILoginValueInteractor
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.ILoginFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.LoginFragmentViewModel

internal class LoginFragmentViewModelDefinition(private val module: ModuleDefinition) : Function1<ParameterList, ILoginFragmentViewModel> {
    override fun invoke(p: ParameterList): ILoginFragmentViewModel {
        // Both lookups run on every call, so a type missing from the container fails here; the
        // ParameterList is not read.
        return LoginFragmentViewModel(module.get<ILoginResponseInteractor>(), module.get<ILoginValueInteractor>())
    }
}
