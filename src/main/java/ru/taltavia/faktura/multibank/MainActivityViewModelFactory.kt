/*
 * Assembles a MainActivityViewModel from five interactors for navigation-bar and auth-bar
 * visibility, current screen tag, selected bank name and logged state, all resolved from the
 * module's Koin context. The factory keeps only the ModuleDefinition. Every invoke therefore
 * repeats the five lookups against whatever the registry holds at that moment.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IAuthBarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.INavigationBarVisibilityInterator
import ru.taltavia.faktura.multibank.storage.ISelectedBankNameInteractor
import ru.taltavia.faktura.multibank.ui.activity.IMainActivityViewModel
import ru.taltavia.faktura.multibank.ui.activity.MainActivityViewModel

/**
 * Its function type lets Koin call it like a definition lambda that yields IMainActivityViewModel.
 */
internal class MainActivityViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> IMainActivityViewModel {
    /**
     * Lookups run in argument order, from INavigationBarVisibilityInterator first to
     * ILoggedInteractor last. Each result is cast without a check, so a mismatched registration
     * surfaces here as ClassCastException, and the ParameterList plays no part.
     */
    override fun invoke(it: ParameterList): IMainActivityViewModel =
        MainActivityViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", INavigationBarVisibilityInterator::class, null, emptyParameterDefinition())
            ) as INavigationBarVisibilityInterator,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", IAuthBarVisibilityInteractor::class, null, emptyParameterDefinition())
            ) as IAuthBarVisibilityInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ICurrentScreenTagInteractor::class, null, emptyParameterDefinition())
            ) as ICurrentScreenTagInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ISelectedBankNameInteractor::class, null, emptyParameterDefinition())
            ) as ISelectedBankNameInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ILoggedInteractor::class, null, emptyParameterDefinition())
            ) as ILoggedInteractor,
        )
}
