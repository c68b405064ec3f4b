// Stand-in for Koin 1.x (org.koin.core.parameter): the parameters handed to a bean's definition.
package org.koin.core.parameter

/** Parameters passed to a definition; the app's definitions take none. */
class ParameterList

/** Supplies the parameters of a request when the instance is created. */
typealias ParameterDefinition = () -> ParameterList

/** A request without parameters. */
fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }
