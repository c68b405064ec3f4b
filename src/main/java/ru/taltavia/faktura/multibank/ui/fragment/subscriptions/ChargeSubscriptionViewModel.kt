/*
 * Keeps the selected subscription and the selected charge note in plain in-memory fields, and
 * delegates conversion of raw charges into notes to INotesInteractor. Nothing is persisted, so the
 * selections last only as long as this instance.
 */
package ru.taltavia.faktura.multibank.ui.fragment.subscriptions

import ru.taltavia.faktura.multibank.model.Subscription
import ru.taltavia.faktura.multibank.model.SubscriptionCharges
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.storage.INotesInteractor

class ChargeSubscriptionViewModel(
        val notesInteractor: INotesInteractor
) : IChargeSubscriptionViewModel {
    override fun getSelectedSubscription(): Subscription? = selectedSubscription
    override fun setSelectedSubscription(value: Subscription?) {selectedSubscription = value}
    override val selectedSubscriptionNotes: SubscriptionNotes? get() = selectedNotes
    override fun setSelectedSubscriptionNotes(value: SubscriptionNotes?) {selectedNotes = value}
    private var selectedSubscription: Subscription? = null
    private var selectedNotes: SubscriptionNotes? = null

    /**
     * Both arguments are passed through unchanged, so handling of a null charge list is left to
     * the interactor.
     */
    override fun getChargeList(
        subscription: Subscription,
        subscriptionChargeList: ArrayList<SubscriptionCharges>?
    ): ArrayList<SubscriptionNotes> =
        notesInteractor.getChargeList(subscription, subscriptionChargeList)
}
