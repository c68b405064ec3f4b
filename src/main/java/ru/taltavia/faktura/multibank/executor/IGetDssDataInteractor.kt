/*
 * Declares the single call that starts loading DSS data.
 */
package ru.taltavia.faktura.multibank.executor

interface IGetDssDataInteractor {
    fun execute()
}
