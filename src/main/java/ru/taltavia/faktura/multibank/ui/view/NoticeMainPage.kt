/*
 * Drives a stacked notice block on a main screen that gathers credit applications, subscription
 * notes and documents awaiting signature. Each start method replaces one stored list, recounts the
 * total that decides which fake cards show behind the front card, fills the front card and pushes
 * the list into one NoticeAdapter created on first use. The front card shows documents first, then
 * the first credit, then the first subscription. Tapping it either hands a lone notice to the
 * listener or expands the recycler list, and the adapter's callback collapses it again through
 * collapseNotice.
 */
package ru.taltavia.faktura.multibank.ui.view

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.CreditApplicationOnMain
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.ui.adapter.NoticeAdapter
import ru.taltavia.faktura.multibank.util.NumberUtils

/**
 * All views are looked up once at construction, so view must already contain every id used below.
 */
class NoticeMainPage(val view: View, val listener: NoticeMainPageListenerInterface) {
    private val constrainNoticeAll = view.findViewById<ConstraintLayout>(R.id.constrain_notice_all)
    private val cardFakeSecond = view.findViewById<CardView>(R.id.card_second_fake)
    private val cardFakeThird = view.findViewById<CardView>(R.id.card_third_fake)
    private val constrainStart = view.findViewById<ConstraintLayout>(R.id.constrain_notice_start)
    private val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_notice)
    /**
     * May hold null entries: only index 0 is checked on entry, and the adapter always receives
     * filterNotNull copies.
     */
    private val creditNotice = ArrayList<CreditApplicationOnMain?>()
    private val subscriptionNotice = ArrayList<SubscriptionNotes>()
    private val documentNotice = ArrayList<DocToSign>()
    private val cardFirst = view.findViewById<CardView>(R.id.card_first)
    private val textFirst = view.findViewById<TextView>(R.id.text_notice_first)
    private val textCategory = view.findViewById<TextView>(R.id.text_category_notice)
    private val amountText = view.findViewById<SumTextView>(R.id.amount_notice)
    private val imageFirst = view.findViewById<ImageView>(R.id.image_notice_first)
    private val itemNoticeNumber = view.findViewById<TextView>(R.id.itemNoticeNumber)

    /**
     * True only while the front card shows a credit, so collapse and refresh know to redraw it
     * from creditNotice[0].
     */
    private var hasFirstCreditNotise = false
    /**
     * True while the list is expanded; it blocks a second expansion until collapseNotice resets
     * it.
     */
    private var isCardClicked = false
    private var isCollapse = false
    /**
     * Resolves a tap by counts. Exactly one subscription or one credit with nothing else opens
     * that item, and documents alone, in any number, open the document screen. Any other non-empty
     * mix expands the list: for example, 1 credit plus 1 subscription falls through to expansion.
     * With all lists empty, nothing happens.
     */
    private val listenerFirstCardClick = View.OnClickListener {
        if (subscriptionNotice.size == 1 && creditNotice.size == 0 && documentNotice.size == 0) {
            listener.let { it.clickSubscriptionNotice(subscriptionNotice[0]) }
        } else if (creditNotice.size == 1 && subscriptionNotice.size == 0 && documentNotice.size == 0) {
            // The !! relies on startCreditNotices accepting a list only when its first entry is
            // non-null.
            listener.let { it.clickCreditApplicationNotice(creditNotice[0]!!) }
        } else if (creditNotice.size == 0 && subscriptionNotice.size == 0 && documentNotice.size != 0) {
            listener.let { it.clickDocumentNotice() }
        } else if (!isCardClicked && (creditNotice.size != 0 || subscriptionNotice.size != 0 || documentNotice.size != 0)) {
            isCardClicked = true
            setViewVisibility()
            isCollapse = false
        }
    }

    init {
        cardFirst.setOnClickListener(listenerFirstCardClick)
    }

    /**
     * Called by the adapter; the credit redraw is posted 200 ms later on the calling thread's
     * looper rather than run at once.
     */
    private fun collapseNotice() {
        isCollapse = true
        isCardClicked = false
        setViewVisibility()
        if (hasFirstCreditNotise) {
            Handler().postDelayed({ creditNotice[0]?.let { setCreditValueFirstCard(it) } }, 200)
        }
    }

    fun startCreditNotices(applications: ArrayList<CreditApplicationOnMain?>?) {
        // Null, empty or null-headed input is ignored and leaves earlier credits in place.
        if (applications != null && applications.size != 0 && applications[0] != null) {
            creditNotice.clear()
            creditNotice.addAll(applications)
            // all documents to sign share a single notice card
            val numberUnassignedDocs = if (documentNotice.isNotEmpty()) 1 else 0
            // Example: 2 credits, 1 subscription and 4 documents count as 2 + 1 + 1 = 4, so both
            // fake cards show.
            showNotice(applications.size + subscriptionNotice.size + numberUnassignedDocs)
            // Documents keep the front card; otherwise the first credit replaces whatever was
            // there.
            creditNotice[0]?.let { if (numberUnassignedDocs == 0) setCreditValueFirstCard(it) }
            recyclerView.layoutManager = LinearLayoutManager(view.context)
            when {
                // The adapter is shared by all three kinds, so once it exists each start method
                // only updates its own list in it.
                recyclerView.adapter != null -> (recyclerView.adapter as NoticeAdapter).setCreditApplicationsList(ArrayList(creditNotice.filterNotNull()))
                else -> {
                    val adapter = NoticeAdapter(listener) { collapseNotice() }
                    adapter.setCreditApplicationsList(ArrayList(creditNotice.filterNotNull()))
                    recyclerView.adapter = adapter
                }
            }
            setViewVisibility()
        }
    }

    fun startSubscriptionNotices(subscriptions: ArrayList<SubscriptionNotes>?) {
        if (subscriptions != null && subscriptions.size != 0) {
            subscriptionNotice.clear()
            subscriptionNotice.addAll(subscriptions)
            val numberUnassignedDocs = if (documentNotice.isNotEmpty()) 1 else 0
            showNotice(subscriptions.size + creditNotice.size + numberUnassignedDocs)
            // A subscription reaches the front card only when no credits and no documents are
            // stored.
            if (creditNotice.size == 0 && numberUnassignedDocs == 0) setSubscriptionValueFirstCard(subscriptions[0])
            recyclerView.layoutManager = LinearLayoutManager(view.context)
            when {
                recyclerView.adapter != null -> (recyclerView.adapter as NoticeAdapter).setSubscriptionsList(subscriptions)
                else -> {
                    val adapter = NoticeAdapter(listener) { collapseNotice() }
                    adapter.setSubscriptionsList(subscriptions)
                    recyclerView.adapter = adapter
                }
            }
            setViewVisibility()
        }
    }

    fun startDocumentsToSign(documents: ArrayList<DocToSign>) {
        // Only WARNING_SIGN and NEED_TO_SIGN documents become notices; unlike the other start
        // methods, an empty result still replaces the stored list.
        val filterDocsList = documents.filter {
            it.status.code == DocToSign.Status.DocToSignStatus.WARNING_SIGN ||
                it.status.code == DocToSign.Status.DocToSignStatus.NEED_TO_SIGN
        }

        documentNotice.clear()
        documentNotice.addAll(filterDocsList)

        if (filterDocsList.isNotEmpty()) {
            // Documents count as a single card however many there are, while the badge shows the
            // real number.
            showNotice(subscriptionNotice.size + creditNotice.size + 1)
            setDocumentValueFirstCard(filterDocsList.size)
            recyclerView.layoutManager = LinearLayoutManager(view.context)
            when {
                recyclerView.adapter != null -> (recyclerView.adapter as NoticeAdapter).setDocumentsList(ArrayList(filterDocsList))

                else -> {
                    val adapter = NoticeAdapter(listener) { collapseNotice() }
                    adapter.setDocumentsList(ArrayList(filterDocsList))
                    recyclerView.adapter = adapter
                }
            }
            setViewVisibility()
        } else {
            when {
                recyclerView.adapter != null -> (recyclerView.adapter as NoticeAdapter).setDocumentsList(ArrayList(filterDocsList))
                else -> {
                    val adapter = NoticeAdapter(listener) { collapseNotice() }
                    adapter.setDocumentsList(ArrayList(filterDocsList))
                    recyclerView.adapter = adapter
                }
            }

            // With no documents left, the block is hidden and rebuilt from the stored lists:
            // subscriptions first, then credits, so a credit ends on the front card when both
            // exist. If both are empty, the block stays hidden.
            constrainNoticeAll.visibility = View.GONE
            startSubscriptionNotices(ArrayList(subscriptionNotice))
            startCreditNotices(ArrayList(creditNotice))
        }
    }

    /**
     * size is the card count: 1 shows only the front card, 2 adds the second fake card, and 3 or
     * more adds both.
     */
    private fun showNotice(size: Int) {
        constrainNoticeAll.visibility = View.VISIBLE
        setVisibility(cardFakeSecond, (size > 1))
        setVisibility(cardFakeThird, (size > 2))
    }

    /**
     * The summary area and the list are shown exclusively of each other, driven only by
     * isCardClicked.
     */
    private fun setViewVisibility() {
        setVisibility(constrainStart, !isCardClicked)
        setVisibility(recyclerView, isCardClicked)
    }

    private fun setCreditValueFirstCard(application: CreditApplicationOnMain) {
        val creditApplicationState = application.state
        var text = R.string.application_for_loan
        // An application with pprId gets the approved icon and the alternative string, and the
        // state icon is skipped.
        if (application.pprId != null) {
            imageFirst.setImageResource(R.drawable.ic_approved)
            text = R.string.application_ppr
        } else {
            if (creditApplicationState != null) {
                val status = creditApplicationState.code
                if (status != null) {
                    imageFirst.visibility = View.VISIBLE
                    imageFirst.setImageResource(status.res)
                } else imageFirst.visibility = View.GONE
            } else {
                imageFirst.visibility = View.GONE
            }
        }
        // The string takes the formatted amount and the currency text; a null currency becomes an
        // empty string.
        SumTextView.formatCurrency(application.anyCurrency, false).also {
            textFirst.text = view.context.getString(
                text,
                NumberUtils.formatSum(application.anyAmount),
                it ?: ""
            )
        }
        // A credit lacking a state or status code shows an empty category.
        val textStatus = creditApplicationState?.code?.textStatus
        if (textStatus != null) textCategory.setText(textStatus) else textCategory.text = ""

        setVisibility(textCategory, true)
        // The counter badge belongs to documents, so it is hidden and cleared here.
        setVisibility(itemNoticeNumber, false)
        itemNoticeNumber.text = ""

        setVisibilityViewsFirstCard(true)

        hasFirstCreditNotise = true
    }

    private fun setSubscriptionValueFirstCard(subscriptionNotes: SubscriptionNotes) {
        imageFirst.setImageResource(R.drawable.ic_notification_bad)
        textFirst.text = subscriptionNotes.fio
        textCategory.text = subscriptionNotes.subscriptionTypeName
        amountText.setSum(subscriptionNotes.amount, Currency.RUB)
        setVisibility(itemNoticeNumber, false)
        itemNoticeNumber.text = ""

        setVisibilityViewsFirstCard(false)

        hasFirstCreditNotise = false
    }

    private fun setDocumentValueFirstCard(number: Int) {
        imageFirst.setImageResource(R.drawable.ic_document)
        textFirst.setText(R.string.documents_to_sign_text)
        textCategory.text = ""
        // The badge is set before setVisibilityViewsFirstCard, which reads its visibility.
        setVisibility(itemNoticeNumber, number != 0)
        itemNoticeNumber.text = number.toString()

        setVisibilityViewsFirstCard(true)

        hasFirstCreditNotise = false
    }

    /**
     * The amount view is shown only when isCredit is false, that is, for subscriptions. Its third
     * argument depends on whether the badge is visible, so callers must set the badge first.
     */
    private fun setVisibilityViewsFirstCard(isCredit: Boolean) {
        setVisibility(amountText, !isCredit, itemNoticeNumber.visibility != View.VISIBLE)
    }

    /**
     * Refreshes the list after item data change. If the collapsed front card shows a credit, it
     * redraws that card from creditNotice[0] 200 ms later.
     */
    fun notifyNoticeAdapter() {
        recyclerView.adapter?.notifyDataSetChanged()
        if (hasFirstCreditNotise && constrainStart.visibility == View.VISIBLE) {
            Handler().postDelayed({ creditNotice[0]?.let { setCreditValueFirstCard(it) } }, 200)
        }
    }
}
