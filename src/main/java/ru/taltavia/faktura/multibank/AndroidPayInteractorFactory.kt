/*
 * Creates a new AndroidPayInteractor each time Koin invokes this function, with no dependencies;
 * the parameter list passed in is ignored.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.AndroidPayInteractor
import ru.taltavia.faktura.multibank.storage.IAndroidPayInteractor

internal object AndroidPayInteractorFactory : Function1<ParameterList, IAndroidPayInteractor> {
    override fun invoke(it: ParameterList): IAndroidPayInteractor = AndroidPayInteractor()
}
