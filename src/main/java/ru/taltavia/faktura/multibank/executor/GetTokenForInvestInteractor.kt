/*
 * Requests an invest token by publishing Unit to the event interactor, so the event carries no
 * data.
 */
package ru.taltavia.faktura.multibank.executor

import ru.taltavia.faktura.multibank.storage.IEventInvestIntractor

class GetTokenForInvestInteractor(private val eventInvestIntractor: IEventInvestIntractor) : IGetTokenForInvestInteractor {

    override fun execute() = eventInvestIntractor.update(Unit)

}
