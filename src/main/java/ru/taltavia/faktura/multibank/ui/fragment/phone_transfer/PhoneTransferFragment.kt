/*
 * Lets the user enter a phone number, looks up the recipient on the server and routes to the
 * matching transfer screen. The button validates the phone control and sends
 * FindUserByPhoneNumberRequest. FindUserListener then opens ChoosePhoneTransferDialog with this
 * fragment as its Callback, and each callback swaps in a transfer fragment through innerClick.
 * Lookup errors 10 and -101 can skip the dialog and go straight to the FPS screen. As
 * PermissionUtils.Host, the fragment keeps the HostControl given to actionWithPerms, which
 * supplies the permission, denial text and action and receives the number from a picked contact.
 */
package ru.taltavia.faktura.multibank.ui.fragment.phone_transfer

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.FindUserByPhoneNumberRequest
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.datamanager.ContactsHelper
import ru.taltavia.faktura.multibank.model.UserByPhoneNumberTO
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.model.forms.MaskControl
import ru.taltavia.faktura.multibank.model.forms.TextboxControl
import ru.taltavia.faktura.multibank.model.forms.Validator
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.TransferByPhoneFragment
import ru.taltavia.faktura.multibank.ui.fragment.VadsTransferFragment
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.PermissionUtils
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request

class PhoneTransferFragment : DataDroidFragment(), PermissionUtils.Host, ChoosePhoneTransferDialog.Callback {
    /**
     * Created in onViewCreated, so getViewState returns null until the view exists.
     */
    private var viewState: ViewState? = null
    /**
     * Set by actionWithPerms and read by the Host methods and onActivityResult; getPermission
     * requires it to be non-null.
     */
    private var hostControl: PermissionUtils.HostControl? = null

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_transfer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewState = ViewState(view, savedInstanceState, false)

        requireView().findViewById<Button>(R.id.btn).setOnClickListener {
            // The request is sent only when the REQUIRED validator added below passes; the
            // listener receives the same number, or a string resource when the value is null.
            if (requireView().findViewById<MaskControl>(R.id.phone_control).validate()) {
                sendRequest(FindUserByPhoneNumberRequest(requireView().findViewById<MaskControl>(R.id.phone_control).value)
                        .addListener(FindUserListener(this, requireView().findViewById<MaskControl>(R.id.phone_control).value ?: getString(R.string.empty), this)
                        )
                )
            }
        }

        requireView().findViewById<ImageButton>(R.id.back_phone_transfer).setOnClickListener {
            onBackPressed()
        }

        // The field and its validator are attached after the click listener is set, but both are
        // in place before any click can run.
        val fieldPhone = Field.newPhone("phoneNumber", R.string.payee_phone, false)
        fieldPhone.addValidator(Validator(Validator.ValidatorType.REQUIRED, null, getString(R.string.enter_recipient_phone)))
        requireView().findViewById<MaskControl>(R.id.phone_control).setField(fieldPhone)
        requireView().findViewById<MaskControl>(R.id.phone_control).setFragment(this)
        requireView().findViewById<MaskControl>(R.id.phone_control).setNeedPastePhoneNumber(true)
    }

    // Errors 10 and -101 open the FPS transfer instead, unless FPS is disabled for the bank
    override fun showCustomErrorDialog(ex: CustomRequestException, request: Request, typeListener: Int): Boolean {
        // Example: with no selected bank settings, code 10 opens FPS; with settings whose FPS flag
        // is false, code 10 gets the default dialog. Any other code always gets the default
        // handling.
        val bank = BanksHelper.getSelectedBankSettings()
        return if (bank != null && !bank.isTransferFpsEnabled) {
            super.showCustomErrorDialog(ex, request, typeListener)
        } else if (ex.errorCode == 10) {
            showMulticard()
        } else if (ex.errorCode == -101) {
            showMulticard()
        } else {
            super.showCustomErrorDialog(ex, request, typeListener)
        }
    }

    private fun showMulticard(): Boolean {
        // Reads the number typed so far and normalizes it before FpsFragment replaces this
        // fragment; the true returned here becomes showCustomErrorDialog's result.
        val number = requireView().findViewById<MaskControl>(R.id.phone_control).value

        UiUtils.hideKeyboard(lifecycleActivity as Activity?)
        replaceLastFragment(FpsFragment.newInstance(ContactsHelper.normalizeNumber(number), false))
        return true
    }

    fun actionWithPerms(hostControl: PermissionUtils.HostControl) {
        FakturaApp.crashlytics.log("actionWithPerms in PhoneTransferFragment")
        this.hostControl = hostControl
        // The HostControl must be stored before this call, because the Host getters below read it.
        PermissionUtils.safeCalledAction(this)
    }

    /**
     * Throws NullPointerException if called before actionWithPerms has stored a HostControl.
     */
    override fun getPermission(): String = hostControl!!.permission

    /**
     * Unlike getPermission, this tolerates a missing HostControl by falling back to a string
     * resource.
     */
    override fun getDeniedText(): Int = hostControl?.deniedText ?: R.string.empty

    override fun action() {
        hostControl?.action()
    }

    // Result with a picked phone number: it goes into the requesting text box
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        FakturaApp.crashlytics.log("PhoneTransferFragment onActivityResult() called with: requestCode = $requestCode, resultCode = $resultCode, data = $data")
        // Only request code 1 with RESULT_OK is handled here; any other result goes straight to
        // the super call at the end.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null && data.data != null) {
                var cus: Cursor? = null
                try {
                    // Column 0 of this projection is the phone number, which getString(0) reads
                    // below; only the first row is used.
                    cus = lifecycleActivity!!.contentResolver.query(data.data!!, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME), null, null, null)
                    if (cus != null && cus.moveToFirst()) {
                        // The number is written only when the stored HostControl is a
                        // TextboxControl; otherwise the picked contact is dropped.
                        if (hostControl is TextboxControl) {
                            val number = cus.getString(0)
                            FakturaApp.crashlytics.log("PhoneTransferFragment onActivityResult() all right? number is - $number")
                            (hostControl as TextboxControl).value = number
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is logged and reported instead of thrown, and the finally block
                    // closes the cursor on both paths.
                    FakturaApp.crashlytics.log("PhoneTransferFragment onActivityResult() exeption!! - ${e.message}")
                    FakturaApp.crashlytics.recordException(RuntimeException("DROID-11948"))
                } finally {
                    cus?.close()
                }
            }
        }

        // Runs on every path, after the local handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps the number typed when the request was sent, so the dialog and its callbacks get that
     * value even if the field is edited later.
     */
    class FindUserListener(fragment: DataDroidFragment, val phoneNumber: String, val callBack: ChoosePhoneTransferDialog.Callback): OverContentRequestListener<DataDroidFragment>(fragment) {
        override fun setBundle(resultData: Bundle?) {
            UiUtils.hideKeyboard(fragment.lifecycleActivity as Activity?)
            // With no user under this key, the keyboard is hidden but no dialog appears.
            val user = resultData?.getParcelable<UserByPhoneNumberTO>("json/findUserByPhoneNumber")
            if (user != null) {
                ChoosePhoneTransferDialog.newInstance(user, phoneNumber).let {
                    it.callback = callBack
                    // If the fragment has no FragmentManager, the method returns without showing
                    // the dialog.
                    it.show(fragment?.fragmentManager ?: return, ChoosePhoneTransferDialog.CHOOSE_PHONE_TRANSFER_DIALOG_SHOW_KEY)
                }
            }
        }
    }

    override fun clickInsideBank(phoneNumber: String, name: String?) {
        // Each callback gives innerClick a new transfer fragment built from the number the dialog
        // was created with.
        innerClick(TransferByPhoneFragment.newInstance(phoneNumber, name))
    }

    override fun clickOutsideBank(phoneNumber: String) {
        innerClick(FpsFragment.newInstance(phoneNumber, false, true))
    }

    override fun clickVads(phoneNumber: String) {
        // The VADS screen also receives the person name text shown by the phone control at click
        // time.
        innerClick(VadsTransferFragment.newInstance(phoneNumber, requireView().findViewById<MaskControl>(R.id.phone_control).personName.text.toString()))
    }

    override fun getFragment(): PhoneTransferFragment = this

    companion object {
        @JvmStatic
        fun newInstance(): PhoneTransferFragment {
            return PhoneTransferFragment()
        }
    }
}
