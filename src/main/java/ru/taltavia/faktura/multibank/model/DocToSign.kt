/*
 * Holds one document to sign: its id, dates, names, details, a replaceable status, and optional
 * options. Each option's selected flag starts equal to def and can be changed later;
 * OptionToConfirm pairs an option priority with a boolean value.
 */
package ru.taltavia.faktura.multibank.model

import java.util.ArrayList

data class DocToSign(
        val docId: Long,
        val date: String,
        val dateSign: String,
        val docName: String,
        val fileName: String,
        val comment: String?,
        val detailInfo: String,
        var status: Status,
        val options: ArrayList<Option>? = null
) {

    data class Status(
            val code: DocToSignStatus,
            val comment: String
    ) {
        enum class DocToSignStatus {
            SIGNED, NEED_TO_SIGN, NEED_TO_SIGN_WASTED, WARNING_SIGN
        }
    }

    data class Option(
            val priority: Int,
            val name: String,
            val def: Boolean = false,
            val required: Boolean = false,
            var selected: Boolean = def
    )

    data class OptionToConfirm(
            val priority: Int,
            val value: Boolean
    )
}
