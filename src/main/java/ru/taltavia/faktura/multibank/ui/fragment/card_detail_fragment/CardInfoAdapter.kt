/*
 * Binds each CardLoanInfo entry to one row with an optional title, a name, and either a sum with
 * currency or a text value.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.CardLoanInfo
import ru.taltavia.faktura.multibank.ui.view.SumTextView

/**
 * Адаптер списка сведений в деталях карты.
 */

class CardInfoAdapter(
        val codes: ArrayList<CardLoanInfo>
) : RecyclerView.Adapter<CardInfoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_card_info, parent, false))
    }

    override fun getItemCount(): Int {
        return codes.size
    }

    /**
     * Rows map one to one onto codes, with no header or offset.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindText(codes[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindText(code: CardLoanInfo) {

            // Visibility is set on every bind, so a recycled row that showed a title hides it when
            // title is null. The title text is replaced only when a title exists.
            itemView.findViewById<TextView>(R.id.text_title).setVisibility(code.title != null)

            code.title?.let { itemView.findViewById<TextView>(R.id.text_title).setText(it) }

            itemView.findViewById<TextView>(R.id.cardInfoTextName).setText(code.name)

            // Тип 0 — сумма с валютой, иначе текстовое значение
            if (code.codeType == 0) {
                itemView.findViewById<SumTextView>(R.id.cardInfoSum).setSumWithCurrencyColor(code.value, code.currency)
            } else {
                itemView.findViewById<SumTextView>(R.id.cardInfoSum).setText(code.textValue)
            }
        }
    }
}
