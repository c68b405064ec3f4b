// Stand-in for Koin 1.x (org.koin.core.instance): a request for a bean by name and type.
package org.koin.core.instance

import org.koin.core.parameter.ParameterDefinition
import kotlin.reflect.KClass

/** scope is accepted as the callers pass it (always null); beans live in the one root scope. */
class InstanceRequest(
    val name: String,
    val clazz: KClass<*>,
    val scope: Any?,
    val parameters: ParameterDefinition
)
