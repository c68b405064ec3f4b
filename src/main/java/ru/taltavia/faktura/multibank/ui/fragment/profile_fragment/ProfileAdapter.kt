/*
 * Shows icon-and-text rows in a RecyclerView, each inflated from one item layout and bound by its
 * position. The adapter owns the mutable list, and holders read that same list when binding and
 * when clicked. A click therefore reports the idForClick of whatever item currently sits at that
 * position. New content goes through updateDataList, which refreshes every row.
 */
package ru.taltavia.faktura.multibank.ui.fragment.profile_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel

class ProfileAdapter(val listData: ArrayList<SimpleImgAndTextRecourseModel>, val isSettingsProfileFragment: Boolean, private val listener: (Int) -> Unit) : RecyclerView.Adapter<ProfileAdapter.ProfileItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileItemHolder =
            ProfileItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile, parent, false), listener)

    override fun getItemCount(): Int = listData.size

    override fun onBindViewHolder(holder: ProfileItemHolder, position: Int) {
        holder.bind(listData[position], position)
    }

    fun updateDataList(newListData: ArrayList<SimpleImgAndTextRecourseModel>) {
        // Clears and refills the same list instance because holders index listData directly, and
        // notifyDataSetChanged then rebinds all rows.
        listData.clear()
        listData.addAll(newListData)
        notifyDataSetChanged()
    }

    inner class ProfileItemHolder(containerView: View, private val listener: (Int) -> Unit) : RecyclerView.ViewHolder(containerView) {

        val image: ImageView = containerView.findViewById(R.id.image_logo)
        val name: TextView = containerView.findViewById(R.id.text_name)
        val divider: ImageView = containerView.findViewById(R.id.image_divider)
        private val dividerEmpty: ImageView = containerView.findViewById(R.id.image_empty_divider)
        private val itemProfileNoticeNumber: TextView = containerView.findViewById(R.id.itemProfileNoticeNumber)

        init {
            containerView.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or is not yet laid
                // out, so skipping that case avoids indexing the list with -1.
                val clickedPosition = adapterPosition
                if (clickedPosition != RecyclerView.NO_POSITION) {
                    listener(listData[clickedPosition].idForClick)
                }
            }
        }

        fun bind(item: SimpleImgAndTextRecourseModel, position: Int) {
            image.setImageResource(item.logoId)
            name.setText(item.nameId)
            // Both dividers show only on the last row, and only outside settings mode; with 4
            // items, only position 3 shows them.
            divider.setVisibility(position == listData.size - 1 && !isSettingsProfileFragment)
            dividerEmpty.setVisibility(position == listData.size - 1 && !isSettingsProfileFragment)

            itemProfileNoticeNumber.text = item.number.toString()
            // A count of zero hides the badge, and any other value, including a negative one,
            // shows it.
            itemProfileNoticeNumber.setVisibility(item.number != 0)
        }

    }
}
