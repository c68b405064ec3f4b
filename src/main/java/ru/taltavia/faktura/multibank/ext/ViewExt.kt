/*
 * Shows the view when isVisibility is true. Otherwise it hides the view as GONE, or as INVISIBLE
 * when isGone is false, and a null view is ignored.
 */
package ru.taltavia.faktura.multibank.ext

import android.view.View

fun View?.setVisibility(isVisibility: Boolean, isGone: Boolean = true) {
    this?.visibility = if (isVisibility) View.VISIBLE else if(isGone) View.GONE else View.INVISIBLE
}
