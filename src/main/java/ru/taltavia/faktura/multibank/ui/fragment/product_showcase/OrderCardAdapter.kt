/*
 * Shows a list of card products, one row each, with the card design, name and an HTML description.
 * onCreateViewHolder inflates a row and hands it the click callback, and onBindViewHolder passes
 * the product at that position to the holder. The holder fills the views and sends taps back to
 * the callback with that row's product.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CardProduct
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.image.ImageWorker

class OrderCardAdapter(private val productList: ArrayList<CardProduct>,
                       private val clickListener: (CardProduct) -> Unit) :
        RecyclerView.Adapter<OrderCardAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_card, parent, false), clickListener)
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    /**
     * The position indexes straight into productList, which is valid because getItemCount reports
     * the same list's size.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardProduct = productList[position]
        holder.bindView(cardProduct)
    }

    inner class ViewHolder(itemView: View, private val clickListener: (CardProduct) -> Unit) :
            RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the worker returned by the last loadCardDesign call and passes it into the next
         * one, so each bind reuses the worker this holder already has.
         */
        private var imageWorker: ImageWorker? = null

        fun bindView(cardProduct: CardProduct) {
            // Loads the same logo twice, once into the plain image and once into the blurred
            // background. The worker returned by the first call is passed into the second.
            imageWorker = ImageWorker.loadCardDesign(imageWorker, cardProduct.logo, itemView.findViewById<ImageView>(R.id.image))
            imageWorker = ImageWorker.loadCardDesign(imageWorker, cardProduct.logo, itemView.findViewById<ImageView>(R.id.blur))

            itemView.findViewById<TextView>(R.id.text_product_name).text = cardProduct.name
            // LinkMovementMethod makes links in the HTML description tappable.
            itemView.findViewById<TextView>(R.id.text_product_detali).movementMethod = LinkMovementMethod.getInstance()
            itemView.findViewById<TextView>(R.id.text_product_detali).text = UiUtils.getHtmlFromString(cardProduct.description)

            // The description handles its own touches for links, so it gets its own listener.
            // Without it, taps on the description would not select the card.
            itemView.findViewById<TextView>(R.id.text_product_detali).setOnClickListener { clickListener(cardProduct) }
            itemView.setOnClickListener { clickListener(cardProduct) }
        }
    }
}
