// Stand-in for androidx.lifecycle:lifecycle-reactivestreams-ktx (not served): the Kotlin form of LiveDataReactiveStreams.fromPublisher.
package androidx.lifecycle

import org.reactivestreams.Publisher

/** A LiveData fed by this publisher while it has active observers. */
fun <T> Publisher<T>.toLiveData(): LiveData<T> = LiveDataReactiveStreams.fromPublisher(this)
