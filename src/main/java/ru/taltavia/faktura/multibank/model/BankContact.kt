/*
 * Models a bank contact phone with notes, built from a JSON object or from a Parcel. getContacts
 * turns either a JSON array string or a delimited phone string into a list, and uses the JSON when
 * it is present. The JSON and delimited paths never set isTitle or bankName, so callers fill those
 * in afterwards.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

data class BankContact(
    val phone: String?,
    val notes: String?,
    var isTitle: Boolean = false,
    var bankName: String?
) : Parcelable {
    constructor(input: JSONObject) : this(
        phone = JsonParser.getNullableString(input, "phone"),
        notes = JsonParser.getNullableString(input, "notes"),
        bankName = null
    )

    override fun toString(): String {
        return "{\"notes\":\"$notes\",\"phone\":\"$phone\"}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeString(notes)
        parcel.writeInt(if (isTitle) 1 else 0)
        parcel.writeString(bankName)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BankContact> = Creator()

        @JvmStatic
        fun parse(input: JSONObject?): BankContact? {
            return if (input == null) null else BankContact(input)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getContacts(contacts: String?, phones: String): List<BankContact?>? {
            // Returns null only when both sources are empty; otherwise it always returns a list.
            if (contacts.isNullOrEmpty() && phones.isEmpty()) {
                return null
            }

            val list: ArrayList<BankContact?>
            if (!contacts.isNullOrEmpty()) {
                // Each array element must be an object, or getJSONObject throws a JSONException to
                // the caller.
                val jsonPhones = JSONArray(contacts)
                list = ArrayList(jsonPhones.length())
                for (i in 0 until jsonPhones.length()) {
                    list.add(parse(jsonPhones.getJSONObject(i)))
                }
            } else {
                // phones are separated by ';' or ','
                val xmlPhones = phones.split("[;,]".toRegex()).toTypedArray()
                list = ArrayList(xmlPhones.size)
                for (xmlPhone in xmlPhones) {
                    list.add(BankContact(xmlPhone, null, false, null))
                }
            }
            return list
        }
    }

    class Creator : Parcelable.Creator<BankContact> {
        override fun createFromParcel(input: Parcel): BankContact {
            // The arguments are read in the same order that writeToParcel writes them.
            return BankContact(
                input.readString(),
                input.readString(),
                input.readInt() != 0,
                input.readString()
            )
        }

        override fun newArray(length: Int): Array<BankContact?> {
            return arrayOfNulls(length)
        }
    }
}
