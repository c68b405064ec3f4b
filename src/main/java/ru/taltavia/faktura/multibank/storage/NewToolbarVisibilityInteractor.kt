/*
 * Maps each emitted screen tag to whether NewToolbar's list contains it, so the new toolbar's
 * visibility follows the current screen, with one emission per tag including repeats.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import ru.taltavia.faktura.multibank.ui.activity.NewToolbar

public class NewToolbarVisibilityInteractor(
        private val currentScreenTagInteractor: ICurrentScreenTagInteractor
) : INewToolbarVisibilityInteractor {

    override fun get(): Observable<Boolean> {
        return currentScreenTagInteractor.get().map { currentScreenTag ->
            NewToolbar.FRAGMENTS_WHERE_NEED_SHOW_NEW_TOOLBAR.contains(currentScreenTag)
        }
    }
}
