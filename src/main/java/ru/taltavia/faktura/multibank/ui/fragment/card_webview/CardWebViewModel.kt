/*
 * Queues cards for removal and, in one pass, has the host fragment send a delete request for each,
 * drops the card from its account helper and fires an event once per deleted card.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_webview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.taltavia.faktura.multibank.api.datadroid.request.DeleteMPICardRequest
import ru.taltavia.faktura.multibank.model.B2PCard
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.multibank.util.FakturaApp

class CardWebViewModel : ViewModel() {

    val cardListForDeleting: ArrayList<B2PCard> = ArrayList()
    var lastSelectedCard: B2PCard? = null
    val eventDeletingCard: MutableLiveData<Unit> = MutableLiveData()

    fun sendDeletingCardRequest(host: PaymentFragment, isSavedToTemplate: Boolean) {
        cardListForDeleting.forEach {
            // When the payment was saved to a template, the last selected card is kept; otherwise
            // every queued card is deleted.
            if (!isSavedToTemplate) deleteCard(host, it)
            else if (it != lastSelectedCard) deleteCard(host, it)
        }

        // Clearing afterwards means a second call sends nothing until cards are queued again.
        cardListForDeleting.clear()
        lastSelectedCard = null
    }

    private fun deleteCard(host: PaymentFragment, card: B2PCard) {
        FakturaApp.crashlytics.log("DROID-10744 CardWebViewModel we deleting")
        host.sendRequest(DeleteMPICardRequest(card.id))
        host.accountsRequestHelper.dellOtherCard(card)
        eventDeletingCard.value = Unit
    }
}
