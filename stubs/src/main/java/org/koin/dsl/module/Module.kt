// Stand-in for Koin 1.x (org.koin.dsl.module): a module = its body, run against a container when Koin starts.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

typealias Module = (KoinContext) -> ModuleDefinition

/**
 * Koin 1.x's module() also takes a path and module-wide eager and override options.
 */
fun module(definition: ModuleDefinition.() -> Unit): Module =
    { koinContext -> ModuleDefinition(koinContext).apply(definition) }
