/*
 * Contract for a callback that receives an integer identifier for each triggered action.
 */
package ru.taltavia.faktura.multibank.ui.adapter

interface ActionListener {
    fun clickAction(idListener: Int)
}
