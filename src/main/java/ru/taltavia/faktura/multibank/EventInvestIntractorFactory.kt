/*
 * A singleton function object behind appBean39 in Module.kt, serving IEventInvestIntractor
 * requests from EventInvestIntractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IEventInvestIntractor
import ru.taltavia.faktura.multibank.storage.EventInvestIntractor

/**
 * Ignores its parameters and builds a new EventInvestIntractor on each call.
 */
internal object EventInvestIntractorFactory : (ParameterList) -> IEventInvestIntractor {
    override fun invoke(p1: ParameterList): IEventInvestIntractor = EventInvestIntractor()
}
