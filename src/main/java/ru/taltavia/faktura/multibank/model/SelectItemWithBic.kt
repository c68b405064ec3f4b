/*
 * Extends SelectItem with a bic field and builds such items from a JSON object.
 */
package ru.taltavia.faktura.multibank.model

import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser
import ru.taltavia.faktura.multibank.model.forms.SelectItem

class SelectItemWithBic : SelectItem() {
    /**
     * Reading bic before it is assigned throws UninitializedPropertyAccessException; parse always
     * assigns it.
     */
    lateinit var bic: String

    companion object {

        @JvmStatic
        fun parse(input: JSONObject): SelectItemWithBic {
            // id and name may stay null when the JSON lacks them.
            val item = SelectItemWithBic()
            item.id = JsonParser.getNullableString(input, "id")
            item.name = JsonParser.getNullableString(input, "name")
            // A missing bic in the JSON is stored as an empty string.
            item.bic = JsonParser.getNullableString(input, "bic") ?: ""

            return item
        }
    }
}
