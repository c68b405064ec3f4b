// Stand-in for Koin 1.x (org.koin.android.ext.android): injection into Android components (fragments, activities).
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.java.standalone.KoinJavaComponent

/** The bean registered for T, looked up in the global container on first use. */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = KoinJavaComponent.inject(T::class.java)
