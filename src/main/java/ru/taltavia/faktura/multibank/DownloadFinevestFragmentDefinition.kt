/*
 * Supplies a download finevest fragment view model to Koin with no lookups. Being an object with
 * no module, it builds a new instance on every call.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment.DownloadFinevestFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment.IDownloadFinevestFragmentViewModel

internal object DownloadFinevestFragmentDefinition : Function1<ParameterList, IDownloadFinevestFragmentViewModel> {
    override fun invoke(it: ParameterList): IDownloadFinevestFragmentViewModel =
            DownloadFinevestFragmentViewModel()
}
