/*
 * Me2MeSetDefAccForm holder: get observes the form, value returns it directly or null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.Me2MeSetDefAccForm

interface IMe2MeSetDefAccFormInteractor {
    fun update(me2MeSetDefForm: Me2MeSetDefAccForm)
    fun get(): Observable<Me2MeSetDefAccForm>
    fun value(): Me2MeSetDefAccForm?
}
