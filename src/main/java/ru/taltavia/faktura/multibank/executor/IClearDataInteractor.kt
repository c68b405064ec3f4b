/*
 * A one-call contract: execute takes no input and returns nothing.
 */
package ru.taltavia.faktura.multibank.executor

/**
 * Clears the signing data held in the storage interactors.
 */
interface IClearDataInteractor {
    fun execute()
}
