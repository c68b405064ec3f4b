/*
 * Success screen shown after a document is signed. The close icon and the button both navigate
 * back. The name text view is filled from the view model's name LiveData. Once a document to sign
 * arrives, the same text view becomes a download link and is recolored. Both observers are bound
 * to viewLifecycleOwner, so they stop when the view is destroyed.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.success_sign_document_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.ActionUtils

/**
 * Экран для успешной подписи документа
 */
class SignDocumentSuccessFragment : DataDroidFragment() {

    /**
     * Resolved lazily through Koin on first access, which happens in onViewCreated.
     */
    private val signDocumentSuccessFragmentViewModel: ISignDocumentSuccessFragmentViewModel by inject()

    /**
     * Stays null until onViewCreated runs, so getViewState returns null before the view exists.
     */
    private var viewState: ViewState? = null

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.sign_document_success_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewState = ViewState(view, savedInstanceState, false)

        requireView().findViewById<ImageView>(R.id.close_doc_view_success_fragment).setOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<AppCompatButton>(R.id.sign_doc_success_button).setOnClickListener {
            onBackPressed()
        }

        signDocumentSuccessFragmentViewModel.nameData().observe(viewLifecycleOwner, Observer{ name ->
            requireView().findViewById<TextView>(R.id.sign_doc_success_name).text = name
        })

        // A null document skips the block, so the name stays plain text with no click action and
        // keeps its default color.
        signDocumentSuccessFragmentViewModel.documentToSignData().observe(viewLifecycleOwner, Observer { doc ->
            doc?.run {
                // The receiver's fileName and docId are captured when the listener is set. A later
                // emission replaces the listener with the newer document.
                requireView().findViewById<TextView>(R.id.sign_doc_success_name).setOnClickListener {
                    ActionUtils.downloadFile(
                        lifecycleActivity,
                        fileName,
                        DownloadFile.getParametersForDocumentToSignFile(docId.toString())
                    )
                }

                // The accent color marks the name as clickable; nothing in this code resets it.
                requireView().findViewById<TextView>(R.id.sign_doc_success_name).setTextColor(resources.getColor(R.color.accent_color))
            }
        })

    }

}
