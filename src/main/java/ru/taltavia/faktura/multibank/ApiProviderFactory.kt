/*
 * Creates a new ApiProvider on each call from Koin, with no dependencies; the parameters passed in
 * are ignored.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.network.ApiProvider

internal object ApiProviderFactory : Function1<ParameterList, ApiProvider> {
    override fun invoke(it: ParameterList): ApiProvider = ApiProvider()
}
