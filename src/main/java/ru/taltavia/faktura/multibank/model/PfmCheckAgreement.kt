/*
 * Holds an agreement's name and url, read from JSON and passed between Android components as a
 * Parcelable produced by @Parcelize.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

@Parcelize
data class PfmCheckAgreement(val name: String?, val url: String?) : Parcelable {

    /**
     * Each field is read through JsonParser.getNullableString, so either one may end up null.
     */
    constructor(input: JSONObject) : this(JsonParser.getNullableString(input, "name"),
            JsonParser.getNullableString(input, "url"))

    companion object {
        @JvmStatic
        fun parse(input: JSONObject?): PfmCheckAgreement? {
            // A null JSON object gives null instead of an agreement with empty fields.
            return input?.let { PfmCheckAgreement(it) }
        }
    }
}
