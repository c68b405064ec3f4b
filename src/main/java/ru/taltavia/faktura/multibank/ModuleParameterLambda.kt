package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

// Hands back the enclosing module definition regardless of the parameters.
class ModuleParameterLambda(private val module: ModuleDefinition) : (ParameterList) -> ModuleDefinition {
    /**
     * The parameter list is ignored, so every call returns the same module instance.
     */
    override fun invoke(p1: ParameterList) = module
}
