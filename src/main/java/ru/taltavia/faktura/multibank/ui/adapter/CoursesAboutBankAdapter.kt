/*
 * Adapts the parent course-rate list for a bank page. Before the parent binds a rate row, it gives
 * that row's sale and buy sums a second colour. After the parent binds, it hides the row's expand
 * icon on rate rows and resets padding on header rows. At construction it replaces the parent's
 * ratesMod with the result of CurrencyRateMod.expendAllForever.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CurrencyRate
import ru.taltavia.faktura.multibank.model.CurrencyRateMod
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.FakturaApp

class CoursesAboutBankAdapter(context: Context?, rates: List<CurrencyRate>?, flagsMap: Map<String, Int>) :
    CoursesAdapter(context, rates, flagsMap) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val isRateItem = holder is CoursesAdapter.RateListItem
        if (isRateItem) {
            val itemView = holder.itemView
            // This runs before super.onBindViewHolder, so the parent binds views that already
            // carry this colour.
            setCoinColorItems(itemView)
        }
        super.onBindViewHolder(holder, position, payloads)
        val context = FakturaApp.getContext()
        val padding = context.resources.getDimension(R.dimen.padding_medium).toInt()
        if (isRateItem) {
            val itemView = holder.itemView
            // This runs after the parent's bind, so it overrides whatever visibility the parent
            // gave this icon.
            itemView.findViewById<ImageView>(R.id.expend_all).visibility = View.GONE
        } else if (holder is CoursesAdapter.HeaderItem) {
            val itemView = holder.itemView
            // Header rows get medium padding on the left, top and bottom. The sale column gets
            // only right padding, and the buy column's padding is cleared.
            itemView.findViewById<LinearLayout>(R.id.item)
                .setPadding(padding, padding, 0, padding)
            val itemView1 = holder.itemView
            itemView1.findViewById<TextView>(R.id.sale).setPadding(0, 0, padding, 0)
            val itemView2 = holder.itemView
            itemView2.findViewById<TextView>(R.id.buy).setPadding(0, 0, 0, 0)
        }
    }

    private fun setCoinColorItems(itemView: View) {
        // These view ids come from the avtogradbank R class, while the colour comes from the
        // multibank R class.
        val sale = itemView.findViewById<SumTextView>(ru.taltavia.faktura.avtogradbank.R.id.sale)
        val buy = itemView.findViewById<SumTextView>(ru.taltavia.faktura.avtogradbank.R.id.buy)
        sale.setSecondColor(R.color.text_9397A1)
        buy.setSecondColor(R.color.text_9397A1)
    }

    init {
        // The init block runs after the CoursesAdapter constructor, so it rewrites the ratesMod
        // value that the parent already built from rates.
        ratesMod = CurrencyRateMod.expendAllForever(ratesMod)
    }
}
