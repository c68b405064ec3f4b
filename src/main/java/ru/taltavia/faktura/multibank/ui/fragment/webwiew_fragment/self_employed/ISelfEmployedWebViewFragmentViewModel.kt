package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed

interface ISelfEmployedWebViewFragmentViewModel {

    /**
     * Puts the NPD login info of the last login into NpdLoginInfo's static fields, which the screen
     * reads right after.
     */
    fun npdLoginInfoData()
}
