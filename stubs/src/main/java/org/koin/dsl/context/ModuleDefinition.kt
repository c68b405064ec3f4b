// Stand-in for Koin 1.x (org.koin.dsl.context): a module's list of bean definitions within its container.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.definition.BeanDefinition

/**
 * Here get takes no name or parameters; Koin 1.x's get accepts both.
 */
class ModuleDefinition(val koinContext: KoinContext) {
    /** Filled by the module's body; registered in the container when the module is loaded. */
    val definitions = arrayListOf<BeanDefinition<*>>()

    /** The bean registered for T without a name. */
    inline fun <reified T : Any> get(): T =
        koinContext.instanceRegistry.resolve(InstanceRequest("", T::class, null, emptyParameterDefinition()))
}
