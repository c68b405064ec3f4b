/*
 * The contract the fragment injects: one LiveData with the filtered FPS product list and one with
 * the default account value.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.PayProductsList

interface IFpsCustomizationFragmentViewModel {
    fun fpsProductListData(): LiveData<PayProductsList>
    fun fpsDefaultAccountData(): LiveData<String>
}
