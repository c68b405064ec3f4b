/*
 * Builds the partner links for the selected bank and login state and wraps them as LiveData. Both
 * inputs are read once per call, and Observable.just fixes the list at that moment, so later
 * changes show only after a new call. The single list passes through a Flowable into
 * LiveDataReactiveStreams.fromPublisher.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable

import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp

class PartnersFragmentViewModel(
    private val loggedInteractor: ILoggedInteractor
): IPartnersFragmentViewModel {

    override fun linksData(): LiveData<List<PartnerLink>> {

        val isLogged = loggedInteractor.value()
        val bankSettings = BanksHelper.getSelectedBankSettings()

        // listOfNotNull drops skipped entries and keeps the order ADMITAD_CASHBACK,
        // DISCOUNTS_ONLINE, DISCOUNTS_CARD, SELF_EMPLOYED, SPECIAL_OFFERS. With no bank settings
        // and none of the four app checks true, the list is just DISCOUNTS_ONLINE.
        return Observable.just(
            listOfNotNull(
                if (bankSettings != null && bankSettings.isEnableAdmitadCashBackSettings) {
                    PartnerLink.ADMITAD_CASHBACK
                } else null,

                if (FakturaApp.isAlefbank() || FakturaApp.isRazvitistolica()
                    || FakturaApp.isDerzhava() || FakturaApp.isWildBerries()) {
                    null
                } else {
                    PartnerLink.DISCOUNTS_ONLINE
                },

                if (bankSettings != null && bankSettings.isShowDiscounts) {
                    PartnerLink.DISCOUNTS_CARD
                } else null,

                if (bankSettings != null && bankSettings.isNpdEnable && isLogged) {
                    PartnerLink.SELF_EMPLOYED
                } else null,

                if (bankSettings != null && bankSettings.sweetCardUrl?.isNotEmpty() == true && isLogged) {
                    // A null sweetCardUrl makes the safe call yield null, which is not equal to
                    // true, so it hides this link just as an empty URL does.
                    PartnerLink.SPECIAL_OFFERS
                } else null
            )
        ).toFlowable(BackpressureStrategy.LATEST).let(LiveDataReactiveStreams::fromPublisher)
    }
}
