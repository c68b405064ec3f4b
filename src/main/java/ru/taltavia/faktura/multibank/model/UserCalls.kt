/*
 * Holds one call log entry and maps numeric call log codes to TypeCall strings.
 */
package ru.taltavia.faktura.multibank.model

data class UserCalls(val datetime: String,
                     val phone: String,
                     val type: String,
                     val duration: Long) {
    companion object {
        @JvmStatic
        fun getTypeCall(type: Int): String {
            TypeCall.values().forEach {
                if (it.typeLog == type) return it.type
            }
            return TypeCall.INCOMING.type
        }
    }
}
