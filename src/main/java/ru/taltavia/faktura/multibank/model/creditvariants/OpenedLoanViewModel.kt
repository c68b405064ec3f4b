/*
 * Keeps the product chosen to open in a ViewModel, which outlives configuration changes, and turns
 * it into the credit type string for the variants request.
 */
package ru.taltavia.faktura.multibank.model.creditvariants

import androidx.lifecycle.ViewModel
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductToOpen

/**
 * The credit product the client chose to apply for, kept for the credit screens that follow; its
 * kind is sent with the request of credit variants.
 */
class OpenedLoanViewModel : ViewModel() {

    var openProdust: ProductToOpen? = null

    /** the kind of credit the server offers variants of */
    val creditType: String
        get() = when (openProdust) {
            // Any other product, and a null openProdust, map to CONSUMER.
            ProductToOpen.OPEN_IPOTEKA -> "MORTGAGE"
            ProductToOpen.LOAN_REFINANCE -> "REFINANCE"
            else -> "CONSUMER"
        }
}
