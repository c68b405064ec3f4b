/*
 * Gives Koin a new PaymentForServicesInteractor on each call; the interactor takes no constructor
 * arguments, so the parameter list is left unused.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IPaymentForServicesInteractor
import ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor

internal object PaymentForServicesInteractorFactory : Function1<ParameterList, IPaymentForServicesInteractor> {
    override fun invoke(it: ParameterList): IPaymentForServicesInteractor = PaymentForServicesInteractor()
}
