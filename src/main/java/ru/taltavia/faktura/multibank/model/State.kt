/*
 * Describes a transfer operation's current status with its name, date, comment, payment status
 * code and colour. It is built from JSON or as a fixed hold state from resources, and passed
 * around as a Parcelable.
 */
package ru.taltavia.faktura.multibank.model

import android.content.res.Resources
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser
import ru.taltavia.faktura.multibank.util.UiUtils

/**
 * Текущий статус операции по совершению перевода
 * - имя статуса
 * - дата и время
 * - цвет статуса
 * - комментарий
 */
@Parcelize
data class State(val name: String?, val date: String?, val comment: String?,
                 val code: PaymentStatus?, val color: Int?) : Parcelable {

    /**
     * The date is read from the "dateS" key, the code string is mapped through
     * PaymentStatus.getPaymentStatus, and the colour is parsed by UiUtils.getColor with
     * PaymentStatus.hold.color as its second argument.
     */
    constructor(input: JSONObject) : this(JsonParser.getNullableString(input, "name"),
            JsonParser.getNullableString(input, "dateS"),
            JsonParser.getNullableString(input, "comment"),
            PaymentStatus.getPaymentStatus(JsonParser.getNullableString(input, "code")),
            UiUtils.getColor(JsonParser.getNullableString(input, "color"), PaymentStatus.hold.color))

    companion object {
        @JvmStatic
        fun parse(input: JSONObject?): State? {
            // A null JSON object yields null.
            return input?.let { State(it) }
        }

        /**
         * Получить [State] для операции, находящейся в состоянии hold
         */
        @JvmStatic
        fun getHoldState(resources: Resources): State {
            // Built without JSON: the name is the operation_await string, date and comment are
            // null, the code is PaymentStatus.hold and the colour is 0.
            return State(
                    resources.getString(R.string.operation_await),
                    null,
                    null,
                    PaymentStatus.hold, 0
            )
        }
    }
}
