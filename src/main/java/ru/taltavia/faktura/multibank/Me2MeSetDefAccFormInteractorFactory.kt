/*
 * Singleton implementing Koin's definition function type, called by appBean43 in Module.kt to
 * produce IMe2MeSetDefAccFormInteractor beans from Me2MeSetDefAccFormInteractor's empty
 * constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IMe2MeSetDefAccFormInteractor
import ru.taltavia.faktura.multibank.storage.Me2MeSetDefAccFormInteractor

/**
 * Ignores its parameters and builds a new Me2MeSetDefAccFormInteractor on each call.
 */
internal object Me2MeSetDefAccFormInteractorFactory : (ParameterList) -> IMe2MeSetDefAccFormInteractor {
    override fun invoke(p1: ParameterList): IMe2MeSetDefAccFormInteractor = Me2MeSetDefAccFormInteractor()
}
