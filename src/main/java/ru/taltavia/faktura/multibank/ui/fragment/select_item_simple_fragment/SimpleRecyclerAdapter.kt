/*
 * Binds each string of a list to a row's text1 view and, on a tap, passes the row's position and
 * string to a callback. Each row's divider is hidden. ViewHolder is an inner class, so its click
 * handler can read the adapter's list and callback.
 */
package ru.taltavia.faktura.multibank.ui.fragment.select_item_simple_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R

class SimpleRecyclerAdapter(val listValue: ArrayList<String>, val listener: (Int, String) -> Unit):
        RecyclerView.Adapter<SimpleRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleRecyclerAdapter.ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item, parent, false))

    override fun getItemCount(): Int = listValue.size

    override fun onBindViewHolder(holder: SimpleRecyclerAdapter.ViewHolder, position: Int) {
        // text is null when the row layout has no text1 view; the row then stays blank.
        holder.text?.let { it.text = listValue[position] }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView? = itemView.findViewById(android.R.id.text1)

        init {
            // adapterPosition is read when the click happens, not when the holder is bound, so the
            // index and string match the row's current position.
            itemView.setOnClickListener { listener(adapterPosition, listValue[adapterPosition]) }
            itemView.findViewById<View>(R.id.divider).visibility = View.GONE
        }
    }

}
