/*
 * Defines the view-model operations the download screen calls: register and onDestroy.
 */
package ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment

interface IDownloadFinevestFragmentViewModel {
    fun onDestroy()
    fun register()
}
