package ru.taltavia.faktura.multibank.ext

import android.view.View

/**
 * The same as view.setVisibility(isVisibility, isGone), for callers inside a view, where the
 * view's own setVisibility(int) would hide the extension.
 */
fun setVisibility(view: View?, isVisibility: Boolean, isGone: Boolean = true) {
    view.setVisibility(isVisibility, isGone)
}
