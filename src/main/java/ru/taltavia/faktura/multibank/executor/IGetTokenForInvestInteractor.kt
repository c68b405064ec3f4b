/*
 * Declares the single call that triggers the invest token event.
 */
package ru.taltavia.faktura.multibank.executor

interface IGetTokenForInvestInteractor {
    fun execute()
}
