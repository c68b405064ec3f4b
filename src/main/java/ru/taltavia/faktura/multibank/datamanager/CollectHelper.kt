package ru.taltavia.faktura.multibank.datamanager

import android.content.Context
import android.content.pm.PackageManager
import android.provider.CallLog
import android.provider.ContactsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.CollectListener
import ru.taltavia.faktura.multibank.api.datadroid.request.SendCollectRequest
import ru.taltavia.faktura.multibank.model.CollectRequired
import ru.taltavia.faktura.multibank.model.PermissionType
import ru.taltavia.faktura.multibank.ui.fragment.MainPageFragment
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.SignedDocumentsViewModel
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.PermissionUtils

/**
 * Sends the bank what its settings ask for (collect...Required YES or FORCIBLY): the contacts
 * (once), the call log and the installed applications (each again after its period). Contacts and
 * call log go only after the client gave the permission; the main page asks for it with a prompt,
 * FORCIBLY on every entry, YES as seldom as the permission type allows.
 */
class CollectHelper(
    private val documentsViewModel: SignedDocumentsViewModel,
    private val fragment: MainPageFragment
) {

    companion object {
        /** Failed sendings, shared by all helpers; CollectListener retries while it is small. */
        @JvmField
        var sendCollectCount = 0

        /** How many times the main page was created. */
        const val ENTRY_COUNT_KEY = "main_page_entry_count"

        private const val CONTACTS_SENT_KEY = "is_sended_contacts_collects"
    }

    fun startCollect(askPermissions: Boolean) {
        val settings = BanksHelper.getSelectedBankSettings() ?: return
        if (askPermissions) {
            val type = listOf(
                PermissionType.CONTACTS to settings.collectContactsRequired,
                PermissionType.CALL_LOG to settings.collectCallsRequired
            ).firstOrNull { (type, required) ->
                wanted(required) && !granted(type)
                        && (required == CollectRequired.FORCIBLY || PermissionUtils.isNeedAskTakePermission(type))
            }?.first
            if (type != null) {
                askPermission(type)
                return
            }
        }
        GlobalScope.launch(Dispatchers.Main) { sendCollect() }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        val type = PermissionType.values().firstOrNull { it.requestPermission != 0 && it.requestPermission == requestCode }
            ?: return
        if (type == PermissionType.GEO) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            FakturaApp.getPrefs().edit().putBoolean(type.alreadyTookKey, true).apply()
        }
        startCollect(false)
    }

    /** Back from the permission settings: sends what is allowed now. */
    fun onActivityResult(requestCode: Int) {
        if (requestCode == PermissionType.CONTACTS.requestPermission || requestCode == PermissionType.CALL_LOG.requestPermission) {
            startCollect(false)
        }
    }

    suspend fun sendCollect() {
        val settings = BanksHelper.getSelectedBankSettings() ?: return
        val context = fragment.context?.applicationContext ?: return
        val contacts = wanted(settings.collectContactsRequired) && granted(PermissionType.CONTACTS)
                && !FakturaApp.getPrefs().getBoolean(CONTACTS_SENT_KEY, false)
        val calls = wanted(settings.collectCallsRequired) && granted(PermissionType.CALL_LOG)
                && periodPassed(PermissionType.CALL_LOG)
        val applications = wanted(settings.collectApplicationsRequired) && periodPassed(PermissionType.APPLICATIONS)
        if (!contacts && !calls && !applications) return
        val request = withContext(Dispatchers.IO) {
            SendCollectRequest(
                if (contacts) readContacts(context) else null,
                if (calls) readCalls(context) else null,
                if (applications) readApplications(context) else null
            )
        }
        if (fragment.isAdded) {
            fragment.sendRequest(request.addListener(CollectListener(fragment, contacts, calls, applications, this)))
        }
    }

    private fun wanted(required: CollectRequired?) =
        required == CollectRequired.YES || required == CollectRequired.FORCIBLY

    private fun granted(type: PermissionType) =
        PermissionUtils.permissionGranted(FakturaApp.getAppContext(), type.manifestPermission)

    private fun periodPassed(type: PermissionType): Boolean {
        val last = FakturaApp.getPrefs().getLong(type.dateSendingCollectKey, 0L)
        return System.currentTimeMillis() - last >= type.periodSendCollectKey
    }

    private fun askPermission(type: PermissionType) {
        documentsViewModel.choosePermission = type
        PermissionUtils.saveDateWhenSuggestTakePermission(type)
        PermissionUtils.saveTimesWhenSuggestTakePermission(type)
        val dialog = OnBoardingDialog.newInstance(type.drawable, type.title, type.text, R.string.allow,
            object : OnBoardingDialog.Callback {
                override fun clickButton() {
                    fragment.requestPermissions(arrayOf(type.manifestPermission), type.requestPermission)
                }
            })
        fragment.fragmentManager?.let { dialog.show(it, type.name) }
    }

    private fun readContacts(context: Context): String {
        val result = JSONArray()
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                result.put(JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)))
            }
        }
        return result.toString()
    }

    private fun readCalls(context: Context): String {
        val result = JSONArray()
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION),
            null, null, CallLog.Calls.DATE + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                result.put(JSONObject().put("phone", cursor.getString(0)).put("type", cursor.getInt(1))
                    .put("date", cursor.getLong(2)).put("duration", cursor.getLong(3)))
            }
        }
        return result.toString()
    }

    private fun readApplications(context: Context): String {
        val result = JSONArray()
        for (app in context.packageManager.getInstalledApplications(0)) {
            result.put(app.packageName)
        }
        return result.toString()
    }
}
