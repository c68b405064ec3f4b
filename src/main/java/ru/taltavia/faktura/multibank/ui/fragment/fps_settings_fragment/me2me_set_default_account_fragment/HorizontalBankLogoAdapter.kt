/*
 * Shows selectable items as a horizontal row of bank logos. Assigning items trims and reverses the
 * list. getItemViewType then picks one of three tile kinds from the list size and position, and
 * onBindViewHolder fills each holder by that kind, sending taps on logo and more tiles to the
 * Callback. OverlapDecoration pulls every child but the last to the left so the logos overlap.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DimenRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.BankSelectItem
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.util.image.ImageWorker

class HorizontalBankLogoAdapter(private val callback: Callback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until the first logo load. Each load receives the previous worker and its return value
     * replaces it, so one worker is shared across binds.
     */
    private var imageWorker: ImageWorker? = null

    var items: ArrayList<SelectItem> = arrayListOf()
        set(value) {
            // keeps at most MAX_COUNT_ITEMS + 1 items and shows them in reverse order
            field = if (value.size >= MAX_COUNT_ITEMS + 1) {
                ArrayList<SelectItem>().apply {
                    for (i in 0..MAX_COUNT_ITEMS) {
                        add(value[i])
                    }
                }
            } else {
                // A shorter list is kept by reference, so the reverse below and a later clear()
                // also change the caller's list.
                value
            }
            field.reverse()
            notifyDataSetChanged()
        }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ICON_WITH_NAME -> SearchHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_me2me_bank_logo_with_name, parent, false)
            )
            ICON, ICON_MORE_ITEM -> BankHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_bank, parent, false)
            )
            else -> BankHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_bank, parent, false)
            )
        }
    }

    /**
     * A single item always shows with its name. Since the setter keeps at most six items, the more
     * tile appears only when there are exactly six, and only at position 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.size == 1) {
            ICON_WITH_NAME
        } else {
            if (items.size > MAX_COUNT_ITEMS && position == 0) {
                ICON_MORE_ITEM
            } else {
                ICON
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val selectItem: SelectItem = items[position]
        when (getItemViewType(position)) {
            ICON -> {
                val itemView: View = holder.itemView
                itemView.setOnClickListener { callback.selectItem(selectItem) }
                // Only BankSelectItem carries an icon to load; other items get the generic bank
                // drawable, which is also passed to the load.
                if (selectItem is BankSelectItem) {
                    imageWorker = ImageWorker.loadBankLogo(
                        imageWorker,
                        itemView.findViewById(R.id.bankLogo),
                        selectItem.icon,
                        R.drawable.ic_another_bank
                    )
                } else {
                    itemView.findViewById<ImageView>(R.id.bankLogo)
                        .setImageResource(R.drawable.ic_another_bank)
                }
            }

            // No click listener is set here, so a lone named tile ignores taps.
            ICON_WITH_NAME -> {
                if (holder is SearchHolder) {
                    holder.name.text = selectItem.name
                    if (selectItem is BankSelectItem) {
                        imageWorker = ImageWorker.loadBankLogo(
                            imageWorker,
                            holder.image,
                            selectItem.icon,
                            R.drawable.ic_another_bank
                        )
                    } else {
                        holder.image.setImageResource(R.drawable.ic_another_bank)
                    }
                }
            }

            // The tap sends the item at position 0, which is the last kept item in input order, to
            // the callback.
            ICON_MORE_ITEM -> {
                val itemView: View = holder.itemView
                itemView.setOnClickListener { callback.selectItem(selectItem) }
                itemView.findViewById<CardView>(R.id.bottomCardView)
                    .setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.total_bg))
                itemView.findViewById<ImageView>(R.id.bankLogo).also{
                    it.scaleType = ImageView.ScaleType.CENTER
                }
                itemView.findViewById<ImageView>(R.id.bankLogo).setImageResource(R.drawable.ic_more_item_accent_color_small)
            }
        }
    }

    class BankHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    class SearchHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.bankName_me2me_bank_logo_with_name)
        val image: ImageView = itemView.findViewById(R.id.logo_me2me_bank_logo_with_name)
    }

    interface Callback {
        fun selectItem(selectItem: SelectItem)
    }

    class OverlapDecoration(context: Context, @DimenRes dimension: Int) : RecyclerView.ItemDecoration() {
        /**
         * getDimension returns pixels as a float and toInt drops the fraction, so 12.6 gives 12.
         */
        private val overlap: Int= context.resources.getDimension(dimension).toInt()
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every child except the one at the last adapter position gets a negative left offset.
            // With six items and a 12px overlap, positions 0 to 4 slide 12px left and position 5
            // stays put.
            if (parent.getChildAdapterPosition(view) != (parent.adapter?.itemCount ?: 0) - 1) {
                outRect.left = -overlap
            }
        }
    }

    companion object {
        const val ICON = 0
        const val ICON_WITH_NAME = 1
        const val ICON_MORE_ITEM = 2
        const val MAX_COUNT_ITEMS = 5
    }
}
