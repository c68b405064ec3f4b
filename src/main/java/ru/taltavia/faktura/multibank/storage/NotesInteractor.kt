/*
 * Turns per-subscription charge lists into flat, date-sorted lists of SubscriptionNotes, copying
 * each charge's uin, amount, date and name together with its subscription's fio, type name and id.
 * createSubscriptionNotes takes every subscription, while getChargeList keeps only those matching
 * a given subscription. Neither keeps state, and both build a new list on each call.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.model.Subscription
import ru.taltavia.faktura.multibank.model.SubscriptionCharges
import ru.taltavia.faktura.multibank.model.SubscriptionNotes

class NotesInteractor() : ru.taltavia.faktura.multibank.storage.INotesInteractor {

    /**
     * Null or empty input yields an empty list, and entries whose charges are null add nothing.
     * Example: subscriptions with two and one charges give three notes ordered by date.
     */
    override fun createSubscriptionNotes(subscriptionChargeList : ArrayList<SubscriptionCharges>?) : ArrayList<SubscriptionNotes> {
        val chargeList : ArrayList<SubscriptionNotes> = ArrayList()
        if (!subscriptionChargeList.isNullOrEmpty()) {
            subscriptionChargeList.forEach {
                it.charges?.forEach { charge ->
                    chargeList.add(
                            SubscriptionNotes(
                            it.fio,
                            it.subscriptionTypeName,
                            charge.uin,
                            charge.amount,
                            charge.date,
                            charge.name,
                            it.subscriptionId
                            )
                    )
                }
            }
        }
        // sortBy is stable, so notes with the same date keep their input order.
        chargeList.sortBy { it.date }
        return chargeList
    }

    override fun getChargeList(
            subscription: Subscription,
            subscriptionChargeList : ArrayList<SubscriptionCharges>?
    ) : ArrayList<SubscriptionNotes> {
        val mSubscriptionNotes : ArrayList<SubscriptionNotes> = ArrayList()
        if (!subscriptionChargeList.isNullOrEmpty()) {
            subscriptionChargeList.forEach {
                // Matching is by subscriptionId alone; if several entries share that id, the
                // charges of all of them are merged into the one list.
                if (it.subscriptionId == subscription.subscriptionId) {
                    it.charges?.forEach { charge ->
                        mSubscriptionNotes.add(
                                SubscriptionNotes(
                                    it.fio,
                                    it.subscriptionTypeName,
                                    charge.uin,
                                    charge.amount,
                                    charge.date,
                                    charge.name,
                                    subscription.subscriptionId
                                )
                        )
                    }
                }
            }
        }
        mSubscriptionNotes.sortBy { it.date }
        return mSubscriptionNotes
    }
}
