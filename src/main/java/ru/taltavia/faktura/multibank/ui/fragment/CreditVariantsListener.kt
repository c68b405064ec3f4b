/*
 * Declares the callbacks through which a variants list passes a tapped variant and its position,
 * or the ids, period and flags of an action, back to its host. All ids travel as strings, and the
 * implementer decides what each action opens or sends.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO

/**
 * Actions offered on a credit application's variants (CreditVariantsAdapter's buttons).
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

    fun cancelRequest(id: String)
}
