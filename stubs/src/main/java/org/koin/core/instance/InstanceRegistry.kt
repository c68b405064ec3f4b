// Stand-in for Koin 1.x (org.koin.core.instance): holds the definitions and the instances made from them.
package org.koin.core.instance

import org.koin.dsl.definition.BeanDefinition

/** Thrown when nothing is registered for a request, or when a definition clashes with another. */
class KoinDefinitionException(message: String, cause: Throwable? = null) : IllegalStateException(message, cause)

class InstanceRegistry {
    private val definitions = LinkedHashMap<Pair<String, Class<*>>, BeanDefinition<*>>()
    private val instances = HashMap<BeanDefinition<*>, Any?>()
    private val creating = HashSet<BeanDefinition<*>>()

    @Synchronized
    internal fun declare(bean: BeanDefinition<*>) {
        val key = bean.name to bean.primaryType.java
        val old = definitions[key]
        if (old != null && !bean.allowOverride) {
            throw KoinDefinitionException("Already declared: $old, can't add $bean")
        }
        if (old != null) instances.remove(old)
        definitions[key] = bean
    }

    @Synchronized
    internal fun createEagerInstances() {
        definitions.values.filter { it.isEager }.forEach { create(it, InstanceRequest(it.name, it.primaryType, null, { org.koin.core.parameter.ParameterList() })) }
    }

    /** The single instance for the request's name and type, made by its definition on the first request. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> resolve(request: InstanceRequest): T {
        // The lookup needs the exact name and primary type. Koin 1.x, given no name, also searches
        // by type, and it counts the extra types added with bind.
        val bean = definitions[request.name to request.clazz.java]
            ?: throw KoinDefinitionException("No definition found for class '${request.clazz.java.name}' named '${request.name}'")
        return create(bean, request) as T
    }

    private fun create(bean: BeanDefinition<*>, request: InstanceRequest): Any? {
        if (instances.containsKey(bean)) return instances[bean]
        if (!creating.add(bean)) throw KoinDefinitionException("Cyclic dependency while creating $bean")
        try {
            val instance = try {
                bean.definition(request.parameters())
            } catch (e: KoinDefinitionException) {
                throw e
            } catch (e: Exception) {
                throw KoinDefinitionException("Error while creating $bean: $e", e)
            }
            instances[bean] = instance
            return instance
        } finally {
            creating.remove(bean)
        }
    }
}
