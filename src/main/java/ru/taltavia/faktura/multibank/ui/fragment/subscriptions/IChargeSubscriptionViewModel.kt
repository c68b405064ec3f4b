/*
 * Contract for the charge screens' shared state: a selected subscription and a selected note, each
 * read and written through separate members, plus turning raw charges into displayable notes.
 */
package ru.taltavia.faktura.multibank.ui.fragment.subscriptions

import ru.taltavia.faktura.multibank.model.Subscription
import ru.taltavia.faktura.multibank.model.SubscriptionCharges
import ru.taltavia.faktura.multibank.model.SubscriptionNotes

interface IChargeSubscriptionViewModel {
    fun getChargeList(
        subscription: Subscription,
        subscriptionChargeList: ArrayList<SubscriptionCharges>?
    ): ArrayList<SubscriptionNotes>

    fun getSelectedSubscription(): Subscription?
    fun setSelectedSubscription(value: Subscription?)
    /**
     * Read-only here. Writes go through setSelectedSubscriptionNotes.
     */
    val selectedSubscriptionNotes: SubscriptionNotes?
    fun setSelectedSubscriptionNotes(value: SubscriptionNotes?)
}
