/*
 * One callback: the tapped showcase entry arrives as its ProductToOpen.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

/**
 * Receives the tap on a product offered in the showcase.
 */
interface ApplicationListener {
    fun clickItem(data: ProductToOpen)
}
