package ru.taltavia.faktura.multibank.ui.fragment

import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO

/**
 * Actions on the variants the bank offers for a credit application.
 */
interface CreditVariantsListener {
    fun showDetail(creditApplicationVariantTO: CreditApplicationVariantTO, position: Int)

    fun takeCredit(
        creditApplicationId: String,
        variantId: String,
        period: String,
        mainDecision: Boolean,
        creditVariantTO: CreditApplicationVariantTO,
        cardId: Boolean,
        showOnlyOfflineMode: Boolean
    )

    fun increaseLimit(creditApplicationId: String, variantId: String, mainDecision: Boolean, requestType: Int)

    fun cancelRequest(creditApplicationId: String)
}
