/*
 * Wraps the opc string from the bank's JSON answer. parse returns null for a null object, and opc
 * itself may be null. AndroidPayApi.pushTokenizeRequest refuses a null or empty opc.
 */
package ru.taltavia.faktura.multibank.api.tapandpay

import org.json.JSONObject

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

/**
 * The bank's answer to a wallet's request for a card: the opaque payment card data (OPC) that the
 * wallet hands to the token service.
 */
class CardTokenizationData private constructor(val opc: String?) {

    companion object {
        /**
         * Null when the answer has no object.
         */
        @JvmStatic
        fun parse(obj: JSONObject?): CardTokenizationData? =
            obj?.let { CardTokenizationData(JsonParser.getNullableString(it, "opc")) }
    }
}
