/*
 * Shows payment search results in a RecyclerView, one row per item with its name and type name. It
 * reports the item of a tapped row through Callback. Replacing items or calling clear redraws the
 * whole list.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.PaymentItem

/**
 * Адаптер для списка результатов поиска
 */
class SearchAdapter(private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Callback {
        fun selectItem(item: PaymentItem)
    }

    /**
     * The setter keeps the caller's list itself, not a copy, so clear() also empties that caller's
     * list.
     */
    var items: ArrayList<PaymentItem> = ArrayList()
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
        return SearchHolder(
            view
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items[position].run {
            with(holder.itemView) {
                // The listener is reset on every bind, so a recycled row reports the item now
                // bound to it, not an earlier one.
                setOnClickListener { callback.selectItem(this@run) }
                findViewById<TextView>(R.id.title).text = name

                findViewById<TextView>(R.id.subtitle).apply {
                    text = typeName
                }
            }
        }
    }

    class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
