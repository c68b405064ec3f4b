/*
 * Supplies Koin with a builder for the account list interactor: each invoke ignores its parameters
 * and constructs a new AccountListInteractor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.AccountListInteractor
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor

object AccountListInteractorFactory : (ParameterList) -> IAccountListInteractor {
    override fun invoke(p1: ParameterList): IAccountListInteractor = AccountListInteractor()
}
