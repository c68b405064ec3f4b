/*
 * Appends one labelled sum row, built from item_loan_info, to the given LinearLayout. A null sum
 * adds nothing, so callers can pass optional values unchecked.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.ui.view.SumTextView

class LoanInfoItem {
    companion object {
        @JvmStatic
        fun addItem(layout: LinearLayout, @StringRes stringRes: Int, sum: Double?, cur: Currency) {
            if (sum != null) {
                // The row is inflated with no parent, so addView gives it default layout params.
                val itemLayout = View.inflate(layout.context, R.layout.item_loan_info, null)

                (itemLayout.findViewById<View>(R.id.loanInfoTextName) as TextView).text = layout.context.resources.getString(stringRes)

                (itemLayout.findViewById<View>(R.id.loanInfoSum) as SumTextView).setSum(sum, cur)

                layout.addView(itemLayout)
            }
        }
    }
}
