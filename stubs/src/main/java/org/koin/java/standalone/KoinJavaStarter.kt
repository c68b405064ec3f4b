// Stand-in for Koin 1.x (org.koin.java.standalone): starts the global container from Java.
package org.koin.java.standalone

import org.koin.core.KoinContext
import org.koin.dsl.module.Module

object KoinJavaStarter {
    /**
     * Loads the modules into a new global container (a later start replaces the earlier one):
     * every definition is registered, a clash fails here, eager beans are made at once.
     */
    @JvmStatic
    fun startKoin(list: List<Module>) {
        val context = KoinContext()
        list.forEach { module -> module(context).definitions.forEach { context.instanceRegistry.declare(it) } }
        context.instanceRegistry.createEagerInstances()
        KoinJavaComponent.context = context
    }
}
