/*
 * Contract for saving a phone number and later listing saved contacts as items built with a
 * context and a diameter.
 */
package ru.taltavia.faktura.multibank.storage

import android.content.Context

import java.util.ArrayList

import ru.taltavia.faktura.multibank.model.FpsItem

interface IPhoneTransferSaveInteractor {

    fun getSavedContacts(context: Context, diameter: Int): ArrayList<FpsItem>
    fun saveContact(phoneNumber: String)
}
