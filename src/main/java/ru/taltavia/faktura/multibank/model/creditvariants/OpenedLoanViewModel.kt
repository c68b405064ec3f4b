package ru.taltavia.faktura.multibank.model.creditvariants

import androidx.lifecycle.ViewModel

import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductToOpen

/**
 * The credit product picked in the showcase, kept for the credit screens opened after it; the
 * requests for credit products ask for its type.
 */
class OpenedLoanViewModel : ViewModel() {

    var openProdust: ProductToOpen? = null

    /**
     * The bank's name of the credit type; null when no credit product was picked.
     */
    val creditType: String?
        get() = when (openProdust) {
            ProductToOpen.OPEN_LOAN -> "LOAN"
            ProductToOpen.OPEN_IPOTEKA -> "MORTGAGE"
            ProductToOpen.LOAN_REFINANCE -> "REFINANCE"
            else -> null
        }
}
