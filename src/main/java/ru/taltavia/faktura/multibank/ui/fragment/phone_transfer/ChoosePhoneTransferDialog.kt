/*
 * Shows a bottom sheet offering up to three ways to send money to a phone number. It is built from
 * a UserByPhoneNumberTO and the number, both passed through the arguments Bundle set in
 * newInstance. onViewCreated reads both back and ties each option row's visibility to whether the
 * matching transfer object is non-null. It also fills the VADS row's logo, bank name and name.
 * Clicking a row logs an analytics event, hands the phone number to the Callback and closes the
 * sheet, so the creator must set callback after newInstance and before the user clicks.
 */
package ru.taltavia.faktura.multibank.ui.fragment.phone_transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.UserByPhoneNumberTO
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.image.ImageWorker

class ChoosePhoneTransferDialog : BottomSheetDialogFragment() {

    /**
     * Nullable: when it is unset, row clicks still log and dismiss but notify no one.
     */
    var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_choose_phone_transfer, container, false)
    }

    /**
     * Bundle.getParcelable(String), used below, is deprecated on newer Android releases, hence the
     * suppression.
     */
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userByPhone = arguments?.getParcelable<UserByPhoneNumberTO>(USER_BY_PHONE_KEY)
        // A missing number argument falls back to a string resource, so every callback receives a
        // non-null String.
        val phoneNumber = arguments?.getString(PHONE_NUMBER_KEY) ?: getString(R.string.empty)

        // Without the parsed user nothing is wired: the rows keep their inflated defaults and get
        // no click handlers.
        if (userByPhone != null) {
            requireView().findViewById<LinearLayout>(R.id.inside_bank_transfer)
                    .setVisibility(userByPhone.getInsideBankTransfer() != null)
            requireView().findViewById<LinearLayout>(R.id.outside_bank_transfer)
                    .setVisibility(userByPhone.getFpsTransfer() != null)
            requireView().findViewById<LinearLayout>(R.id.vads_transfer)
                    .setVisibility(userByPhone.getVadsTransfer() != null)

            requireView().findViewById<LinearLayout>(R.id.inside_bank_transfer).setOnClickListener {
                Analytics.mapLogEvent("phoneTransfer", "InsideBank")
                // Only the inside-bank option also passes a name, taken from the inside-bank
                // transfer, and that name may be null.
                callback?.clickInsideBank(phoneNumber, userByPhone.getInsideBankTransfer()?.getName())
                dismiss()
            }

            requireView().findViewById<LinearLayout>(R.id.outside_bank_transfer).setOnClickListener {
                Analytics.mapLogEvent("phoneTransfer", "fps")
                callback?.clickOutsideBank(phoneNumber)
                dismiss()
            }

            requireView().findViewById<LinearLayout>(R.id.vads_transfer).setOnClickListener {
                Analytics.mapLogEvent("phoneTransfer", "vads")
                callback?.clickVads(phoneNumber)
                dismiss()
            }

            // Each VADS field is applied only when present, so a partly filled transfer leaves the
            // other VADS views as inflated.
            userByPhone.getVadsTransfer()?.icon?.let { uri ->
                ImageWorker.loadBankLogo(null, requireView().findViewById<ImageView>(R.id.image_vads_bank), uri, R.drawable.ic_inbox_two)
            }

            userByPhone.getVadsTransfer()?.payeeBank?.let { bankName ->
                requireView().findViewById<TextView>(R.id.text_vads_bank).text = bankName
            }

            userByPhone.getVadsTransfer()?.pam?.let { name ->
                requireView().findViewById<TextView>(R.id.text_vads_name).text = name
            }
        }
    }

    interface Callback {
        fun clickInsideBank(phoneNumber: String, name: String?)

        fun clickOutsideBank(phoneNumber: String)

        fun clickVads(phoneNumber: String)
    }

    companion object {

        private const val USER_BY_PHONE_KEY = "userbyPhoneKey"
        private const val PHONE_NUMBER_KEY = "phoneNumberKey"
        /**
         * The argument keys are private, so this factory is the way to supply the Bundle that
         * onViewCreated expects.
         */
        @JvmStatic
        fun newInstance(userByPhoneNumberTO: UserByPhoneNumberTO, phoneNumber: String): ChoosePhoneTransferDialog {
            val b = Bundle()
            b.putParcelable(USER_BY_PHONE_KEY, userByPhoneNumberTO)
            b.putString(PHONE_NUMBER_KEY, phoneNumber)
            val chooseFragment = ChoosePhoneTransferDialog()
            chooseFragment.arguments = b
            return chooseFragment
        }

        /**
         * Tag passed to show() when FindUserListener displays the dialog.
         */
        const val CHOOSE_PHONE_TRANSFER_DIALOG_SHOW_KEY = "choose_phone_transfer_dialog"
    }
}
