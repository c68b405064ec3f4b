package ru.taltavia.faktura.multibank.ui.fragment

import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO

/**
 * Actions offered on a credit application's variants (CreditVariantsAdapter's buttons).
 */
interface CreditVariantsListener {

    fun showDetail(creditApplicationVariantTO: CreditApplicationVariantTO, position: Int)

    fun takeCredit(
        id: String,
        variantId: String,
        period: String,
        isMainVariant: Boolean,
        creditApplicationVariantTO: CreditApplicationVariantTO,
        credit_by_card: Boolean,
        isRequestTypeIncreaseLimit: Boolean
    )

    fun increaseLimit(applicationId: String, variantId: String, isMainVariant: Boolean, requestType: Int)

    fun cancelRequest(id: String)
}
