/*
 * Shows a document's options as checkboxes in a RecyclerView and reports every change through
 * Callback. Assigning items sorts the options by priority, resets each one's selected flag to its
 * default and redraws the list. Each bound checkbox writes its state back into its Option, then
 * sends the callback the button state and the full selection.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.DocToSign.Option
import ru.taltavia.faktura.multibank.model.DocToSign.OptionToConfirm

class OptionAdapter(private val optionCallback: Callback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Callback {
        fun selectItem(isButtonEnabled: Boolean)
        fun getSelectedOption(options: List<OptionToConfirm>)
    }

    var items: ArrayList<Option> = arrayListOf()
        set(data) {
            // sortedBy builds a new list, so the caller's list keeps its order, but the Option
            // objects are shared and their selected flags are overwritten.
            val tmp = arrayListOf<Option>()
            tmp.addAll(data.sortedBy { it.priority })
            tmp.forEach {
                it.selected = it.def
            }
            field = tmp
            notifyDataSetChanged()
        }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * True when every required option is checked; with no required options, or an empty list,
     * all() returns true.
     */
    fun isButtonEnabled() = items.filter { it.required }.all { it.selected }

    private fun selectedValue() = items.map { OptionToConfirm(it.priority, it.selected) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_document_option, parent, false)
        return OptionHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.optionDescription).text = item.name
            // Detaching the listener first stops a recycled view from firing the previous item's
            // listener while isChecked is being restored.
            findViewById<CheckBox>(R.id.optionCheckBox).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.optionCheckBox).isChecked = item.selected
            findViewById<CheckBox>(R.id.optionCheckBox).setOnCheckedChangeListener { _, isChecked ->
                item.selected = isChecked
                optionCallback.selectItem(isButtonEnabled())
                optionCallback.getSelectedOption(selectedValue())
            }
        }
    }

    class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
