/*
 * Shows up to six card products. Until data is first assigned, it shows six shimmering placeholder
 * rows. Assigning data leaves stub mode and redraws every row. onBindViewHolder then binds each
 * product, gives the last row an end margin, and calls setVisibilityView to swap the shimmer for
 * the card content. A tap on a card passes its CardProduct to the constructor's callback.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.CardProduct
import ru.taltavia.faktura.multibank.util.image.ImageWorker

class NewCardAdapter(private val clickListener: (CardProduct) -> Unit) :
    RecyclerView.Adapter<NewCardAdapter.ViewHolder>() {

    companion object {
        private const val MAX_NUMBER_CARD = 6
    }

    /**
     * True until data is first assigned, and nothing sets it back, so a later empty list shows no
     * rows rather than placeholders.
     */
    private var isStub = true
    var data: ArrayList<CardProduct> = ArrayList()
        set(value) {
            isStub = false
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewCardAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_new_product_card, parent, false)
        return ViewHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (isStub) {
            holder.bindStub()
        } else {
            holder.bindViewData(data[position])
            // Only the last visible row gets the end margin. With eight products that row is
            // position 5, because itemCount stops at six.
            if (position == itemCount - 1) {
                holder.setLastPadding()
            }
        }
        // Called in both modes, so a recycled holder switches correctly between shimmer and
        // content.
        holder.setVisibilityView(isStub)
    }

    override fun getItemCount(): Int {
        if (isStub) {
            return MAX_NUMBER_CARD
        }
        // For example, four products give four rows and ten give six, so data past index five is
        // never bound.
        return when {
            data.size < MAX_NUMBER_CARD -> data.size
            else -> MAX_NUMBER_CARD
        }
    }


    inner class ViewHolder(itemView: View, private val clickListener: (CardProduct) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Passed back into the next loadCardDesign call together with the new logo.
         */
        private var imageWorker: ImageWorker? = null

        fun bindViewData(cardProduct: CardProduct) {
            itemView.findViewById<ShimmerLayout>(R.id.shimmer_card).stopShimmerAnimation()
            // The same logo is loaded into both image and blur, and only the worker returned by
            // the second call is kept.
            imageWorker =
                ImageWorker.loadCardDesign(
                    imageWorker,
                    cardProduct.logo,
                    itemView.findViewById(R.id.image)
                )
            imageWorker = ImageWorker.loadCardDesign(
                imageWorker,
                cardProduct.logo,
                itemView.findViewById(R.id.blur)
            )
            itemView.findViewById<TextView>(R.id.product_name).apply {
                text = cardProduct.name
            }
            itemView.findViewById<CardView>(R.id.card_new_product).setOnClickListener {
                clickListener.invoke(cardProduct)
            }
        }

        fun setLastPadding() {

            val cardView = itemView.findViewById<CardView>(R.id.card_new_product)
            val params: ConstraintLayout.LayoutParams =
                cardView.layoutParams as ConstraintLayout.LayoutParams

            // Pins the card's end to the parent and uses padding_medium as the end margin, with
            // the float dimension truncated to an int.
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.marginEnd =
                (itemView.context.resources.getDimension(R.dimen.padding_medium)).toInt()
        }

        fun bindStub() {
            itemView.findViewById<ShimmerLayout>(R.id.shimmer_card).startShimmerAnimation()
        }

        fun setVisibilityView(isStub: Boolean) {
            itemView.findViewById<ShimmerLayout>(R.id.shimmer_card).setVisibility(isStub)
            itemView.findViewById<TextView>(R.id.product_name).setVisibility(!isStub, false)
            itemView.findViewById<CardView>(R.id.card_new_product).setVisibility(!isStub)
        }
    }
}
