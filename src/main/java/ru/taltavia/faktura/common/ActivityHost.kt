/*
 * Lets a component hand callers the Activity it belongs to.
 */
package ru.taltavia.faktura.common

import android.app.Activity

interface ActivityHost {

    val activity: Activity
}
