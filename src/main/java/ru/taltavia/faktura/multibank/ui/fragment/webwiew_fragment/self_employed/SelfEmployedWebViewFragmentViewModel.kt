package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed

import ru.taltavia.faktura.multibank.model.NpdLoginInfo
import ru.taltavia.faktura.multibank.storage.INpdLoginInfoInteractor

class SelfEmployedWebViewFragmentViewModel(private val npdLoginInfoInteractor: INpdLoginInfoInteractor) :
        ISelfEmployedWebViewFragmentViewModel {

    override fun npdLoginInfoData() {
        NpdLoginInfo.setStaticField(npdLoginInfoInteractor.value())
    }
}
