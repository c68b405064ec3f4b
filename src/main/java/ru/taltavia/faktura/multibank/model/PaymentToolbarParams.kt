/*
 * Holds a payment screen's toolbar title and subtitle, three optional Int values marked @ColorInt,
 * and template state; the title and template fields are mutable.
 */
package ru.taltavia.faktura.multibank.model

import androidx.annotation.ColorInt

class PaymentToolbarParams(
        var textTitle: String?,
        val textSubTitle: String?,
        @ColorInt val cardImage: Int?,
        @ColorInt val cardColor: Int?,
        @ColorInt val backgroundColor: Int?,
        var isTemplate: Boolean = false,
        var template: Template? = null
)
