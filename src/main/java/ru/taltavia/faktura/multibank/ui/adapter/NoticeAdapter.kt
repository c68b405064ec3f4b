/*
 * Merges three sources into one notice list: an optional summary row for documents to sign at
 * position 0, then credit applications, then subscription charges. The click listener and
 * onBindViewHolder map a position the same way. They subtract one when documents exist, index
 * creditList while the result fits, and subtract creditList.size to index subscriptionList. Each
 * setter copies its list and refreshes everything. Row clicks go to listener according to the row
 * kind, and the collapse button and arrow, shown only at position 0, call noticeListener with
 * true.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.CreditApplicationOnMain
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.ui.view.NoticeMainPageListenerInterface
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.NumberUtils

class NoticeAdapter(
    val listener: NoticeMainPageListenerInterface,
    private val noticeListener: (Boolean) -> Unit,
) : RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {
    /**
     * These are the adapter's own copies: the setters clear them and call addAll, so later changes
     * to the caller's lists do not affect the rows.
     */
    private val creditList: MutableList<CreditApplicationOnMain> = ArrayList()
    private val subscriptionList: MutableList<SubscriptionNotes> = ArrayList()
    private val documentsList: MutableList<DocToSign> = ArrayList()

    fun setCreditApplicationsList(applicationsList: ArrayList<CreditApplicationOnMain>) {
        creditList.clear()
        creditList.addAll(applicationsList)
        notifyDataSetChanged()
    }

    fun setSubscriptionsList(subscriptionsList: ArrayList<SubscriptionNotes>) {
        this.subscriptionList.clear()
        this.subscriptionList.addAll(subscriptionsList)
        notifyDataSetChanged()
    }

    fun setDocumentsList(documentsList: ArrayList<DocToSign>) {
        this.documentsList.clear()
        this.documentsList.addAll(documentsList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_notice, parent, false)
        val holder = ViewHolder(view, noticeListener)
        // The listener is attached once per created holder and reads adapterPosition at click
        // time, so it follows whatever row the holder is bound to then. Clicks that arrive while
        // the position is NO_POSITION are ignored.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if (!documentsList.isEmpty() && (0 == position)) {
                        listener.clickDocumentNotice()
                    } else {
                        // Example: with 1 document, 2 credits and 3 subscriptions, position 3
                        // gives index 2. That is past creditList, so subscriptionList[0] is
                        // clicked.
                        val positionInAnotherLists =
                            position - (if (!documentsList.isEmpty()) 1 else 0)
                        if (!creditList.isEmpty() && creditList.size > positionInAnotherLists) {
                            listener.clickCreditApplicationNotice(creditList[positionInAnotherLists])
                        } else {
                            if (!subscriptionList.isEmpty()) {
                                listener.clickSubscriptionNotice(
                                    subscriptionList[positionInAnotherLists - creditList.size]
                                )
                            }
                        }
                    }
                }
            }
        })
        return holder
    }

    override fun getItemCount(): Int {
        // The documents row counts once whenever documentsList is non-empty, even if none of the
        // documents still need signing.
        return creditList.size + subscriptionList.size + if (!documentsList.isEmpty()) 1 else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The first row summarizes documents awaiting signature
        if (!documentsList.isEmpty() && (0 == position)) {
            // Only NEED_TO_SIGN and WARNING_SIGN count toward the badge. Every document must have
            // a non-null status, because status is read with !!.
            val documentsToSign: MutableList<DocToSign> = ArrayList()
            for (docToSign in documentsList) {
                if ((docToSign.status!!.code == DocToSign.Status.DocToSignStatus.NEED_TO_SIGN) ||
                    (docToSign.status!!.code == DocToSign.Status.DocToSignStatus.WARNING_SIGN)
                ) {
                    documentsToSign.add(docToSign)
                }
            }
            holder.bindDocumentsPlace(documentsToSign.size)
        } else {
            // This is the same mapping as the click listener. With no documents, position 0 is
            // creditList[0], or subscriptionList[0] when creditList is empty.
            val positionInAnotherLists = position - (if (!documentsList.isEmpty()) 1 else 0)
            if (!creditList.isEmpty() && creditList.size > positionInAnotherLists) {
                holder.bindApplication(creditList[positionInAnotherLists])
            } else if (!subscriptionList.isEmpty()) {
                holder.bindFine(subscriptionList[positionInAnotherLists - creditList.size])
            }
        }
        // This runs for every row kind, so the collapse controls depend only on position.
        holder.setVisibilityTopView()
    }


    class ViewHolder(
        itemView: View,
        private val noticeListener: (Boolean) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image_notice)
        val title: TextView = itemView.findViewById(R.id.text_notice)
        private val textCategory: TextView = itemView.findViewById(R.id.text_category_notice)
        private val amountText: SumTextView = itemView.findViewById(R.id.amount_notice)
        private val itemNoticeNumber: TextView = itemView.findViewById(R.id.itemNoticeNumber)
        private val buttonCollapse: Button = itemView.findViewById(R.id.imageButton_collapse)
        private val arrowCollapse: ImageView = itemView.findViewById(R.id.image_arrow)

        /**
         * The outline removal and both collapse click listeners are set up only on API 21 and
         * above; below that no click listener is attached here.
         */
        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buttonCollapse.outlineProvider = null
                arrowCollapse.outlineProvider = null
                buttonCollapse.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        noticeListener.invoke(true)
                    }
                })
                arrowCollapse.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        noticeListener.invoke(true)
                    }
                })
            }
        }

        /**
         * A credit with pprId shows the approved image and the application_ppr text. Otherwise the
         * image comes from the state code's res, is hidden when the state or its code is null, and
         * the text is application_for_loan. Both texts get the formatted amount and the currency
         * sign, or an empty string when formatCurrency returns null.
         */
        fun bindApplication(application: CreditApplicationOnMain?) {
            if (application != null) {
                val targetRes: Int
                if (application.pprId != null) {
                    image.setImageResource(R.drawable.ic_approved)
                    targetRes = R.string.application_ppr
                } else {
                    if (application.state != null) {
                        val appState = application.state!!.code
                        if (appState != null) {
                            image.visibility = View.VISIBLE
                            image.setImageResource(appState.res)
                        } else {
                            image.visibility = View.GONE
                        }
                    } else {
                        image.visibility = View.GONE
                    }
                    targetRes = R.string.application_for_loan
                }
                val currencySign = SumTextView.formatCurrency(application.anyCurrency, false)
                title.text = title.context.getString(
                    targetRes, NumberUtils.formatSum(application.anyAmount), currencySign ?: ""
                )
                // Shows the state's status text even when pprId is set; empty when either is null.
                textCategory.text = application.state?.code?.textStatus
            }
            // Credit rows never show the number badge. Clearing its text keeps a recycled
            // documents row from leaking its count.
            itemNoticeNumber.setVisibility(false)
            itemNoticeNumber.text = ""
            setVisibilityViewsFirstCard(true)
        }

        /**
         * A subscription row shows fio as the title, the type name as the category and the amount
         * in RUB.
         */
        fun bindFine(subscriptionCharges: SubscriptionNotes) {
            image.setImageResource(R.drawable.ic_notification_bad)
            title.text = subscriptionCharges.fio
            textCategory.text = subscriptionCharges.subscriptionTypeName
            amountText.setSum(subscriptionCharges.amount, Currency.RUB)
            itemNoticeNumber.setVisibility(false)
            itemNoticeNumber.text = ""
            // Passing false marks a non-credit row, which turns the amount view on.
            setVisibilityViewsFirstCard(false)
        }

        fun bindDocumentsPlace(number: Int) {
            image.setImageResource(R.drawable.ic_document)
            title.setText(R.string.documents_to_sign_text)
            textCategory.text = ""
            // A zero count hides the badge, but its text is still set to "0".
            itemNoticeNumber.setVisibility(number != 0)
            itemNoticeNumber.text = number.toString()
            setVisibilityViewsFirstCard(true)
        }

        /**
         * This uses the holder's position at bind time, so only the row at position 0 gets the
         * collapse controls, whatever its kind.
         */
        fun setVisibilityTopView() {
            buttonCollapse.visibility = if (position == 0) View.VISIBLE else View.GONE
            arrowCollapse.visibility = if (position == 0) View.VISIBLE else View.GONE
        }

        /**
         * The amount is shown only when isCredit is false, which is only on subscription rows. The
         * second argument reads the badge's current visibility, so each bind method sets the badge
         * before calling this.
         */
        private fun setVisibilityViewsFirstCard(isCredit: Boolean) {
            amountText.setVisibility(!isCredit, itemNoticeNumber.visibility != View.VISIBLE)
        }
    }
}
