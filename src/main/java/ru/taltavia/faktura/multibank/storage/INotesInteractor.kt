/*
 * Builds SubscriptionNotes lists from charges, with or without a Subscription; both methods accept
 * a null charge list and declare a non-null result.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.model.Subscription
import ru.taltavia.faktura.multibank.model.SubscriptionCharges
import ru.taltavia.faktura.multibank.model.SubscriptionNotes

interface INotesInteractor {
    fun createSubscriptionNotes(subscriptionChargeList: ArrayList<SubscriptionCharges>?): ArrayList<SubscriptionNotes>
    fun getChargeList(subscription: Subscription, subscriptionChargeList: ArrayList<SubscriptionCharges>?): ArrayList<SubscriptionNotes>
}
