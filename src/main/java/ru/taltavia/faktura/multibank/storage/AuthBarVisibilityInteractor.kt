/*
 * Derives whether the authorization bar should be shown from the current screen tag and the
 * logged-in state.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import ru.taltavia.faktura.multibank.ui.activity.AuthMenu

class AuthBarVisibilityInteractor(private val currentScreenTagInteractor: ICurrentScreenTagInteractor,
                                  private val loggedInteractor: ILoggedInteractor) : IAuthBarVisibilityInteractor {
    override fun get(): Observable<Boolean> {
        // combineLatest emits nothing until both sources have produced a value, then re-evaluates
        // on each change: a tag listed in FRAGMENTS_WHERE_NEED_SHOW_AUTH_MENU with isLogged false
        // gives true, and logging in turns it to false.
        return Observable.combineLatest(currentScreenTagInteractor.get(),
                loggedInteractor.get(),
                BiFunction<String, Boolean, Boolean> { currentScreenTag, isLogged ->
                    !isLogged && AuthMenu.FRAGMENTS_WHERE_NEED_SHOW_AUTH_MENU.contains(currentScreenTag)
                })
    }
}
