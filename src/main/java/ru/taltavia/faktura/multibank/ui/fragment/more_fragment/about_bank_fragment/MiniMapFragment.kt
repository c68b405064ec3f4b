/*
 * Map fragment that shows one bank's locations in a smaller layout. newInstance puts the bank name
 * and BIC into the arguments, and getMapBankInfo reads them back to look up the bank through
 * BanksHelper. If no BIC key is present, it uses the parent's bank info. onCreateView turns
 * full-screen mode on before the parent creates the view.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.about_bank_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.map.AddressesMapFragment
import ru.taltavia.faktura.multibank.model.MapBankInfo

class MiniMapFragment : AddressesMapFragment() {

    companion object {

        const val BANK_NAME_KEY = "bankNameKey"
        const val BIC_KEY = "bicKey"

        fun newInstance(bankName: String, bic: String) = MiniMapFragment().apply {
            arguments = Bundle().apply {
                putString(BANK_NAME_KEY, bankName)
                putString(BIC_KEY, bic)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setFullScreen(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getMapBankInfo(): MapBankInfo {
        // Only the presence of the BIC key picks the lookup path. A missing bank name still goes
        // to getLastSelectedBank, as null.
        return if (arguments != null && arguments!!.containsKey(BIC_KEY)) {
            val activityTitle = arguments?.getString(BANK_NAME_KEY)
            val bic = arguments?.getString(BIC_KEY)
            BanksHelper.getLastSelectedBank(activityTitle, bic)
        } else {
            super.getMapBankInfo()
        }
    }

    /**
     * Supplies the mini map layout to the parent class.
     */
    override fun getLayout() = R.layout.sliding_map_mini
}
