/*
 * Builds an AndroidPayViewModel for Koin and gives it the pay interactor found in the enclosing
 * module definition.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayViewModel
import ru.taltavia.faktura.multibank.api.tapandpay.IAndroidPayViewModel
import ru.taltavia.faktura.multibank.storage.IAndroidPayInteractor

/**
 * The module is kept so that the lookup runs on each invoke rather than when this factory is
 * built; the parameter list Koin passes is not used.
 */
internal class AndroidPayViewModelFactory(private val thisModule: ModuleDefinition) : Function1<ParameterList, IAndroidPayViewModel> {
    // The pay interactor is resolved from the module's Koin context
    override fun invoke(it: ParameterList): IAndroidPayViewModel = AndroidPayViewModel(thisModule.get<IAndroidPayInteractor>())
}
