/*
 * Callbacks from the notice block for opening a single credit application, a subscription or the
 * documents screen, or for showing all notices.
 */
package ru.taltavia.faktura.multibank.ui.view

import ru.taltavia.faktura.multibank.model.CreditApplicationOnMain
import ru.taltavia.faktura.multibank.model.SubscriptionNotes

interface NoticeMainPageListenerInterface {
    fun clickCreditApplicationNotice(application: CreditApplicationOnMain)
    fun clickSubscriptionNotice(subscription: SubscriptionNotes)
    fun clickDocumentNotice()
    fun clickShowAllNotice()
}
