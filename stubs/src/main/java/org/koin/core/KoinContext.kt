// Stand-in for Koin 1.x (org.koin.core): the container that the started modules are loaded into.
package org.koin.core

import org.koin.core.instance.InstanceRegistry

/**
 * Koin 1.x's KoinContext also carries scope and property registries; this one holds instances
 * only.
 */
class KoinContext {
    val instanceRegistry = InstanceRegistry()
}
