/*
 * Keeps a per-user history of phone numbers used for transfers in the app preferences and turns
 * the most recent ones into FpsItem entries. saveContact writes each number as a "number/time"
 * string into one string set, keyed from User.USER_ID. getSavedContacts reads that set through
 * getPhoneNumberList, which orders the entries newest first and keeps at most eight.
 * retrieveContactInFpsItem then looks each number up in the device contacts to get a display name
 * and photo. The preference set is the only state the write and read paths share.
 */
package ru.taltavia.faktura.multibank.storage

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract.PhoneLookup
import android.text.TextUtils
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.ContactsHelper
import ru.taltavia.faktura.multibank.model.FpsItem
import ru.taltavia.faktura.multibank.model.User
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.image.ImageResizer

/**
 * Prefix added only to new 10-digit numbers, so "9161234567" is stored as "89161234567".
 */
private const val FIRST_EIGHT = "8"
private const val MAX_CONTACTS_LIST_SIZE = 8
/**
 * Separates the number from its save time in each entry, as in "89161234567/1234".
 */
private const val DIVIDER = "/"

class PhoneTransferSaveInteractor : IPhoneTransferSaveInteractor {

    companion object {
        /**
         * Built once, when the companion object initialises, from whatever User.USER_ID holds at
         * that moment.
         */
        private val KEY_SAVE_CONTACT = User.USER_ID + "save_contact_transfer"
    }

    override fun saveContact(phoneNumber: String) {
        val list = FakturaApp.getPrefs().getStringSet(KEY_SAVE_CONTACT, emptySet())?.toMutableList()
        // This is a substring match, so a 10-digit input such as "9161234567" finds the stored
        // "89161234567/..." entry.
        val existNumber = list?.firstOrNull { it.contains(phoneNumber) }
        val editor = FakturaApp.getPrefs().edit()
        if (existNumber != null) {
            list?.remove(existNumber)
            // Keeps the stored number and replaces only its time, so the entry moves to the front
            // on the next read.
            list?.add("${existNumber.substringBefore(DIVIDER)}$DIVIDER${System.currentTimeMillis()}")
            editor.remove(KEY_SAVE_CONTACT).commit()
        } else {
            val saveNumber = if (phoneNumber.length == 10) FIRST_EIGHT + phoneNumber else phoneNumber
            list?.add("${saveNumber}$DIVIDER${System.currentTimeMillis()}")
        }
        editor.putStringSet(KEY_SAVE_CONTACT, list?.toSet()).apply()
    }

    override fun getSavedContacts(context: Context, diameter: Int): ArrayList<FpsItem> {
        val contactItems = arrayListOf<FpsItem>()
        val phoneNumbers = getPhoneNumberList()
        phoneNumbers?.forEach {
            // Entries whose number part is blank are skipped.
            if (it.isNotEmpty()) {
                contactItems += retrieveContactInFpsItem(context, it, diameter)
            }
        }
        return contactItems
    }

    private fun getPhoneNumberList(): ArrayList<String>? {
        val list = FakturaApp.getPrefs().getStringSet(KEY_SAVE_CONTACT, emptySet())?.toMutableList()
        // newest first: entries are sorted by the save time stored after the divider
        if (list != null && list.size > 1) {
            list.sortBy {
                it.substringAfter(DIVIDER)
            }
            list.reverse()
        }
        val phoneNumbers = list?.map { it.substringBefore(DIVIDER) }
        // At most eight numbers are kept. An empty or missing set gives null, and getSavedContacts
        // then returns an empty list.
        return if (phoneNumbers != null && phoneNumbers.size > MAX_CONTACTS_LIST_SIZE) {
            ArrayList(phoneNumbers.take(MAX_CONTACTS_LIST_SIZE))
        } else if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
            ArrayList(phoneNumbers)
        } else {
            null
        }
    }

    /**
     * Falls back to the raw number as the name and the ic_transfer_myself drawable when no contact
     * row or photo is found.
     */
    private fun retrieveContactInFpsItem(context: Context, phoneNo: String, diameter: Int): FpsItem {
        var image: Bitmap? = null
        var tumb = R.drawable.ic_transfer_myself
        var name = phoneNo
        ContactsHelper.retrieveContactRecord(context, phoneNo,
                arrayOf(PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI))?.let {
            if (it.moveToFirst()) {
                name = it.getString(it.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME))
                val photoUri = it.getString(it.getColumnIndexOrThrow(PhoneLookup.PHOTO_URI))
                val selectedImageUri = if (TextUtils.isEmpty(photoUri)) null else Uri.parse(photoUri)
                if (selectedImageUri != null) {
                    image = ImageResizer.decodeBitmap(context, selectedImageUri, diameter, diameter)
                    // The drawable id is cleared to 0 once a photo URI exists, even if decoding
                    // returns null.
                    tumb = 0
                }
            }
            // The cursor is closed whether or not a row was found.
            it.close()
        }
        return FpsItem(
                name = name,
                number = phoneNo,
                img = tumb,
                color = R.color.service_background,
                bitmap = image)
    }
}
