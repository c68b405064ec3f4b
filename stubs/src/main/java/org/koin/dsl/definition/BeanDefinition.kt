// Stand-in for Koin 1.x (org.koin.dsl.definition): one registered bean and how it is made.
package org.koin.dsl.definition

import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

/** Builds the bean's instance from the request's parameters. */
typealias Definition<T> = (ParameterList) -> T

/** Life of a bean's instance: Single = one instance, made on the first request and kept. */
enum class Kind { Single }

/**
 * A bean known by its name and its primary type. isEager beans are made when the module is loaded;
 * allowOverride lets a later definition of the same name and type replace this one.
 */
class BeanDefinition<out T>(
    val name: String = "",
    val primaryType: KClass<*>,
    val kind: Kind = Kind.Single,
    val isEager: Boolean = false,
    val allowOverride: Boolean = false,
    val definition: Definition<T>
) {
    override fun toString() = "Bean[name='$name', class=${primaryType.java.name}, kind=$kind]"
}
