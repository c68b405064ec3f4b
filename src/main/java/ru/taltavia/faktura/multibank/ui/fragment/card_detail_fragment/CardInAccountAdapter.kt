/*
 * Shows an account's cards in a RecyclerView, with an optional first row for the account itself.
 * getItemViewType, getItemCount and onBindViewHolder all apply the same one-row offset when
 * account is non-null. Clicks go to the listener. A card click passes the logo and card-type
 * views, named by view id plus the listener's postfix, for a shared transition.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.model.PayProduct
import ru.taltavia.faktura.multibank.ui.view.HideEmptyImageView
import ru.taltavia.faktura.multibank.util.UiUtils

/**
 * Адаптер списка карт счёта.
 *
 * Если счёт передан, нулевым элементом списка идёт сам счёт, а за ним карты.
 */
class CardInAccountAdapter(
        val account: Account?,
        val listCard: ArrayList<Card>,
        val listener: CardInAccountClickListener,
        val previousPayProduct: PayProduct?
) : RecyclerView.Adapter<CardInAccountAdapter.ViewHolder>() {

    /**
     * ACCOUNT_NUMBER is the one-row offset that is added to the count and subtracted from
     * positions, but only when account is present.
     */
    private val ACCOUNT_TYPE = 1
    private val CARD_TYPE = 2
    private val ACCOUNT_NUMBER = 1

    interface CardInAccountClickListener {
        fun cardClick(card: Card, sharedViewsParams: ArrayList<Pair<View, String>>)

        fun accountClick(account: Account)

        /**
         * Suffix appended to view ids to form transition names; it is called again for every name
         * built here, so it should return the same value each time.
         */
        fun getTransitionNamepostfix(): String
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == CARD_TYPE) {
            ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_cards, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_account_detali, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (account != null && position == 0) {
            ACCOUNT_TYPE
        } else {
            CARD_TYPE
        }
    }

    override fun getItemCount(): Int {
        // Example: with an account and 3 cards the count is 4; without an account it is 3.
        return if (account == null) {
            listCard.size
        } else listCard.size + ACCOUNT_NUMBER
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (account != null && position == 0) {
            holder.setAccount()
        } else if (account != null) {
            // With an account, position 1 maps to listCard[0], because position 0 is the account
            // row.
            holder.setCard(listCard[position - ACCOUNT_NUMBER])
        } else {
            holder.setCard(listCard[position])
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds only the click handler; the !! holds because this runs only for position 0 when
         * account is set.
         */
        fun setAccount() {
            itemView.setOnClickListener {
                listener.accountClick(account!!)
            }
        }

        fun setCard(card: Card) {
            // Names are set at bind time only for the card equal to previousPayProduct; other rows
            // keep any names a recycled view already carries.
            setStartTransationName(card)

            itemView.apply {
                findViewById<HideEmptyImageView>(R.id.logo).apply {
                    setImageResource(getCardImage(card.iconName))
                }
                findViewById<ImageView>(R.id.logo_card_type).apply {
                    setImageResource(card.type.icon)
                    visibility = View.VISIBLE
                }
                // Names are assigned at click time, just before cardClick, so the shared views
                // passed on carry exactly the names in the pairs.
                setOnClickListener {

                    val logoView = findViewById<HideEmptyImageView>(R.id.logo).apply {
                        // The name is the logo's resource id as a decimal string plus the postfix,
                        // so every card row gives its logo the same name.
                        val logoTransition = id.toString() + listener.getTransitionNamepostfix()

                        ViewCompat.setTransitionName(this, logoTransition)
                    }

                    val logoTypeView = findViewById<ImageView>(R.id.logo_card_type).apply {
                        val logoTypeTransition = id.toString() + listener.getTransitionNamepostfix()

                        ViewCompat.setTransitionName(this, logoTypeTransition)
                    }

                    listener.cardClick(
                            card,
                            arrayListOf(
                                    Pair(logoView, logoView.id.toString() + listener.getTransitionNamepostfix()),
                                    Pair(logoTypeView, logoTypeView.id.toString() + listener.getTransitionNamepostfix())
                            )
                    )
                }
            }
        }

        /**
         * A result of 0, which is never a valid resource id, falls back to the stub card drawable.
         */
        private fun getCardImage(cardIcon: String): Int = UiUtils.getImage(cardIcon).let { image ->
            if (image != 0) image else R.drawable.ic_stub_card
        }

        private fun setStartTransationName(card: Card) {
            if (previousPayProduct is Card && previousPayProduct.equalIds(card)) {
                itemView.apply {
                    findViewById<HideEmptyImageView>(R.id.logo).apply {
                        ViewCompat.setTransitionName(this, id.toString() + listener.getTransitionNamepostfix())
                    }
                    findViewById<ImageView>(R.id.logo_card_type).apply {
                        ViewCompat.setTransitionName(this, id.toString() + listener.getTransitionNamepostfix())
                    }
                }
            }
        }
    }
}
