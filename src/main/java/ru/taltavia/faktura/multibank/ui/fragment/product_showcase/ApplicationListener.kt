package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductToOpen

/**
 * Told which product the client chose to open (apply for).
 */
interface ApplicationListener {
    fun clickItem(productToOpen: ProductToOpen)
}
