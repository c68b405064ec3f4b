/*
 * Returns a new MainPageInfoInteractor on every call from Koin, built with no dependencies; the
 * parameter list Koin passes is not read.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IMainPageInfoInteractor
import ru.taltavia.faktura.multibank.storage.MainPageInfoInteractor

internal object MainPageInfoInteractorFactory : Function1<ParameterList, IMainPageInfoInteractor> {
    override fun invoke(it: ParameterList): IMainPageInfoInteractor = MainPageInfoInteractor()
}
