/*
 * Forwards the view and both flags unchanged to the View extension setVisibility; isGone defaults
 * to true, as the extension's callers expect.
 */
package ru.taltavia.faktura.multibank.ext

import android.view.View

/**
 * The same as view.setVisibility(isVisibility, isGone) of ViewExt.kt, in the form its callers use
 * (the view as the first argument, as NoticeMainPage does). It stands in a file of its own because
 * beside the extension it would have the same JVM signature.
 */
fun setVisibility(view: View?, isVisibility: Boolean, isGone: Boolean = true) {
    view.setVisibility(isVisibility, isGone)
}
