/*
 * Gives Koin a newly built PhoneTransferSaveInteractor on each call; nothing is looked up in the
 * container and the parameter list is ignored.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IPhoneTransferSaveInteractor
import ru.taltavia.faktura.multibank.storage.PhoneTransferSaveInteractor

internal object PhoneTransferSaveInteractorFactory : Function1<ParameterList, IPhoneTransferSaveInteractor> {
    override fun invoke(it: ParameterList): IPhoneTransferSaveInteractor = PhoneTransferSaveInteractor()
}
