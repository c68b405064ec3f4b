/*
 * Supplies the wallet app id and provider used to set up the pay API, choosing between one bank's
 * fixed values and the app's string resources.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.util.FakturaApp

class AndroidPayInteractor : IAndroidPayInteractor {

    private val ARESBANK_APP_ID = "WALLET_APP_ID_PLACEHOLDER"
    private val ARESBANK_WALET_PROVIDER = "40010075001"
    private val ARESBANK_BIC = "044525229"

    /**
     * Computed again on every read, so a change of the selected bank takes effect the next time
     * this is read.
     */
    override val walletAppId: String get() =
        if (isNeedSecondInitPayApi()) {
            ARESBANK_APP_ID
        } else {
            FakturaApp.getAppContext().getString(R.string.wallet_client_app_id)
        }

    /**
     * Makes the same choice as walletAppId, so the id and the provider always come from the same
     * source.
     */
    override val walletProvider: String get() =
        if (isNeedSecondInitPayApi()) {
            ARESBANK_WALET_PROVIDER
        } else {
            FakturaApp.getAppContext().getString(R.string.wallet_android_provider)
        }

    // Only the default build with this particular bank selected uses the bank's own wallet settings
    override fun isNeedSecondInitPayApi() =
        FakturaApp.isDefault() && BanksHelper.getSelectedBankBic() == ARESBANK_BIC
}
