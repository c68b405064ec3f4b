/*
 * Shows a list of VariantItem values as tappable entries tied to one EditText and keeps their
 * selection in step with that field. Tapping an entry logs an analytics event, writes the
 * formatted value into the field, marks that item selected and redraws. A later text change in the
 * field clears every selection and redraws. Each bind picks the row colours from the item's
 * selected flag.
 */
package ru.taltavia.faktura.multibank.model.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_variant.view.*

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.addTextWatcher
import ru.taltavia.faktura.multibank.model.VariantItem
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

class TextBoxVariantsAdapter(
    private val editText: EditText
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter keeps a reference to the list it is given rather than a copy, so clear() empties
     * that same list object.
     */
    var items: ArrayList<VariantItem> = ArrayList()
        set(data) {
            field = data

            notifyDataSetChanged()
        }

    /**
     * Empties the current list in place and redraws, leaving no rows.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    init {
        // One watcher on the shared field: typing clears every selection and redraws the list.
        editText.addTextWatcher { _, _, _, _ ->
            items.forEach { it.selected = false }
            notifyDataSetChanged()
        }
    }

    /**
     * Every row uses the same item_variant layout, inflated without attaching, since the
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_variant,
            parent,
            false
        )
        return TextBoxVariantHolder(
            itemView
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The title is formatted once per bind and reused for the label, the analytics bundle and
        // the text written into the field, so all three match.
        val item = items[position]
        holder.itemView.apply {
            val title = NumberUtils.formatNumber(item.value)
            itemVariantTitle.text = title

            setOnClickListener {
                val bundle = Bundle().apply {
                    putString("category", title)
                }
                Analytics.logEvent("click_prepaid_button", bundle)
                // setText runs before the new selection is set, so if the field's watcher fires
                // during setText it cannot wipe the selection made just after.
                editText.setText(title)
                items.forEach { it.selected = false }
                item.selected = true
                notifyDataSetChanged()
            }

            // Both branches set both colours because a recycled view still carries the colours of
            // the item it showed last.
            if (item.selected) {
                itemVariantTitle.setTextColor(resources.getColor(R.color.white))
                itemVariantBackground.setBackgroundColor(resources.getColor(R.color.top_fragment))
            } else {
                itemVariantTitle.setTextColor(resources.getColor(R.color.text_3D4047))
                itemVariantBackground
                    .setBackgroundColor(resources.getColor(R.color.new_app_80E7EAED))
            }
        }
    }

    interface Callback {
        fun selectItem(item: Double)
    }

    class TextBoxVariantHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
