package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment

import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor

class WebViewFragmentViewModel(private val currentScreenTagInteractor: ICurrentScreenTagInteractor) :
        IWebViewFragmentViewModel {

    override fun updateElementsVisibility(screenTag: String) {
        currentScreenTagInteractor.update(screenTag)
    }
}
