/*
 * Shows Link items as rows with an icon, a description and a click handler that passes the link
 * string to Callback. Icons come from a separate typed-array resource indexed by row position, not
 * from Link. That array's order must therefore match the name and link arrays the list is built
 * from.
 */
package ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Link

class LinkAdapter(private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private var items = ArrayList<Link>()

	fun getItems(): ArrayList<Link> {
		return items
	}

	/**
	 * Keeps the given list without copying it and redraws every row.
	 */
	fun setItems(data: ArrayList<Link>) {
		items = data
		notifyDataSetChanged()
	}

	/**
	 * Empties in place the same list that setItems stored.
	 */
	fun clear() {
		items.clear()
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.item_link, parent, false)
		return LinkHolder(v)
	}

	override fun getItemCount(): Int {
		return items.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]
		val v = holder.itemView
		// The listener is set again on every bind, so a recycled row reports its current item.
		v.setOnClickListener { callback.selectItem(item.link) }
		val typedArray = v.findViewById<ImageView>(R.id.link_icon).context.resources.obtainTypedArray(R.array.new_products_icon)

		// Falls back to ic_link_credit when the position has no resource in the icon array.
		v.findViewById<ImageView>(R.id.link_icon).setImageResource(typedArray.getResourceId(position, R.drawable.ic_link_credit))
		v.findViewById<TextView>(R.id.link_describe).text = item.describe
	}

	class LinkHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	interface Callback {
		fun selectItem(link: String)
	}
}
