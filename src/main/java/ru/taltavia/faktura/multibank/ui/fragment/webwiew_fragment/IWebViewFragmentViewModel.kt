package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment

interface IWebViewFragmentViewModel {

    /**
     * Marks the screen returned to, so the toolbar and the bottom bar show what that screen needs.
     */
    fun updateElementsVisibility(screenTag: String)
}
