/*
 * Holds what the accept screen of a transfer needs: amount, currency, optional payee bank and
 * agreement, link and message. It is built from JSON through parse or the secondary constructor,
 * and passed between components as a Parcelable. writeToParcel and CREATOR must read and write the
 * fields in the same order.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

/**
 * Параметры окна перевода с чужой карты на свою.
 */
data class Me2MeAcceptForm(val amount: Double, val currency: Currency,
                           val payeeBank: BankSelectItem?, val agreement: Agreement?,
                           val link: String?, val message: String?) : Parcelable {

    /**
     * Amount is read as non-null. Currency, payee bank and agreement come from optJSONObject, so a
     * missing key passes null into their parse methods.
     */
    constructor(json: JSONObject) : this(JsonParser.getNotNullableDouble(json, "amount"),
            Currency.parse(json.optJSONObject("currency")),
            BankSelectItem.parse(json.optJSONObject("payeeBank")),
            Agreement.parse(json.optJSONObject("agreement")),
            JsonParser.getNullableString(json, "link"),
            JsonParser.getNullableString(json, "message"))

    override fun describeContents() = 0

    /**
     * Write order is amount, currency, payeeBank, agreement flag plus agreement, link, message,
     * and createFromParcel reads in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(amount)
        dest.writeParcelable(currency, flags)
        dest.writeParcelable(payeeBank, flags)

        // Agreement is written inline after a 1/0 presence flag rather than through
        // writeParcelable. So the reader must check the flag and call Agreement.CREATOR itself at
        // this same position.
        dest.writeInt(if (agreement != null) 1 else 0)
        agreement?.writeToParcel(dest, 0)

        dest.writeString(link)
        dest.writeString(message)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Me2MeAcceptForm> = object : Parcelable.Creator<Me2MeAcceptForm> {
            override fun createFromParcel(source: Parcel): Me2MeAcceptForm = Me2MeAcceptForm(source.readDouble(),
                    source.readParcelable<Currency>(Me2MeAcceptForm::class.java.classLoader)!!,
                    source.readParcelable<BankSelectItem>(Me2MeAcceptForm::class.java.classLoader),
                    if (source.readInt() != 0) Agreement.CREATOR.createFromParcel(source) else null,
                    source.readString(),
                    source.readString())

            override fun newArray(size: Int): Array<Me2MeAcceptForm?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun parse(json: JSONObject?): Me2MeAcceptForm? {
            // A null object gives null, otherwise the JSON constructor builds the form.
            return json?.run { Me2MeAcceptForm(this) }
        }
    }
}
