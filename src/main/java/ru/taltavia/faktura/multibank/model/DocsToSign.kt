/*
 * Wraps the list of documents to sign in a single holder object.
 */
package ru.taltavia.faktura.multibank.model

import java.util.ArrayList

data class DocsToSign(
        val documents: ArrayList<DocToSign>
)
