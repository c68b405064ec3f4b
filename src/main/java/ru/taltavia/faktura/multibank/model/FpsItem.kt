/*
 * Holds one display entry with a name, number, image, color and optional bitmap.
 */
package ru.taltavia.faktura.multibank.model

import android.graphics.Bitmap

data class FpsItem(
        val name: String,
        val number: String,
        val img: Int,
        val color: Int,
        val bitmap: Bitmap?
) {
    companion object {
        /**
         * Value 0 marks an entry without an image resource.
         */
        const val EMPTY_IMG = 0
    }
}
