/*
 * Shows onboarding description strings as rows, each prefixed with its 1-based position. Assigning
 * items or calling clear redraws all rows.
 */
package ru.taltavia.faktura.multibank.ui.fragment.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R

class OnBoardingDescriptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	var items = arrayListOf<String>()
		set(value) {
			field = value
			// Only assigning a new list redraws the rows; changes made to the list in place are
			// not shown until the next notify.
			notifyDataSetChanged()
		}

	fun clear() {
		// Empties the held list itself, which is the same object a caller assigned.
		items.clear()
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return OnBoardDescriptionHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.item_onboarding_description, parent, false)
		)
	}

	override fun getItemCount(): Int = items.size

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]
		val itemView = holder.itemView
		// The number comes from the row position, not the text: position 0 shows "1." and position
		// 2 shows "3.".
		itemView.findViewById<TextView>(R.id.onBoardingNumber).text = "${position + 1}."
		itemView.findViewById<TextView>(R.id.onBoardingText).text = item
	}

	class OnBoardDescriptionHolder internal constructor(itemView: View) :
		RecyclerView.ViewHolder(itemView)
}
