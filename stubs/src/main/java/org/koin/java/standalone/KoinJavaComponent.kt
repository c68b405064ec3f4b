// Stand-in for Koin 1.x (org.koin.java.standalone): reads beans of the global container from Java and Kotlin.
package org.koin.java.standalone

import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition

object KoinJavaComponent {
    @Volatile
    internal var context: KoinContext? = null

    /** The bean registered for the class without a name; fails when Koin was not started or it is unknown. */
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>): T {
        val koin = context ?: throw IllegalStateException("Koin is not started: call KoinJavaStarter.startKoin first")
        // Only the unnamed bean is reachable here; Koin 1.x's Java get also takes a name, a scope
        // and parameters.
        return koin.instanceRegistry.resolve(InstanceRequest("", clazz.kotlin, null, emptyParameterDefinition()))
    }

    /** Looks the bean up on first use. */
    @JvmStatic
    fun <T : Any> inject(clazz: Class<T>): Lazy<T> = lazy { get(clazz) }
}
