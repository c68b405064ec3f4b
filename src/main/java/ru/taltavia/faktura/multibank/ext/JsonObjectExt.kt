/*
 * Adds JSON properties only when they carry a value, so null or empty inputs leave the object
 * untouched.
 */
package ru.taltavia.faktura.multibank.ext

import com.google.custom.patched.json.Gson
import com.google.custom.patched.json.JsonObject

import java.util.ArrayList

fun JsonObject.addValidProperty(propery: String, value: String?) {
    // A string value that is null or has zero length adds no key at all.
    if (!value.isNullOrEmpty()) {
        addProperty(propery, value)
    }
}

fun JsonObject.addValidProperty(propery: String, value: Boolean?) {
    if (value != null) {
        addProperty(propery, value)
    }
}

fun JsonObject.addValidListString(propery: String, srvCodes: ArrayList<String>?, gson: Gson) {
    // A null or empty list adds no key; otherwise the supplied Gson serializes the list as a JSON
    // array under the given name.
    if (srvCodes!=null && srvCodes.isNotEmpty()) {
        add(propery, gson.toJsonTree(srvCodes, ArrayList::class.java))
    }
}
