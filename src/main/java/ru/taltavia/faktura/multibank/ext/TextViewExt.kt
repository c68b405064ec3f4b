/*
 * Tints each present relative compound drawable with the color that Utils.getColor returns for the
 * given value. SRC_IN keeps each drawable's shape but replaces its colors.
 */
package ru.taltavia.faktura.multibank.ext

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView

import ru.taltavia.faktura.piechart.utils.Utils

fun TextView.setDrawableColor(color: Int) {
    compoundDrawablesRelative.filterNotNull().forEach {
        it.colorFilter = PorterDuffColorFilter(Utils.getColor(this.context, color), PorterDuff.Mode.SRC_IN)
    }
}
