/*
 * Shows three kinds of signing items in one RecyclerView list: pending operations, history audit
 * records and documents to sign. The adapter places them back to back from three separately
 * assigned lists, and one row layout and view holder renders each kind through its own bind
 * method. Taps on operation rows, and on documents not marked wasted, go to the two callbacks
 * given at construction.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_document_to_sign.view.*

import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView
import ru.taltavia.faktura.multibank.util.TimeUtils

class DocumentsForSignAdapter(private val operationCallback: OperationCallback,
                              private val documentToSignCallback: DocumentToSignCallback) :
    RecyclerView.Adapter<DocumentsForSignAdapter.ViewHolder>() {

    /**
     * Assigning a new list redraws the whole list; adding to or removing from the current list in
     * place does not run this setter, so nothing is redrawn.
     */
    var listOperations: ArrayList<DSSOperation> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listHistory: ArrayList<DSSOperationsHistory.AuditRecord> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listDocumentsToSign: ArrayList<DocToSign> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_document_to_sign, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is the sum of all three lists, so an empty list just contributes no rows
        // and all empty gives an empty list.
        return listOperations.size + listHistory.size + listDocumentsToSign.size
    }

    // Items go in order: operations, then history records, then documents to sign
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Example: with 2 operations, 3 history records and 4 documents there are 9 rows; position
        // 4 binds history index 2 and position 6 binds document index 6 - 2 - 3 = 1.
        when {
            position < listOperations.size -> {
                holder.bindOperation(listOperations[position])
            }
            // The lower bound repeats what the first branch already excludes; only the upper bound
            // separates history rows from document rows.
            position >= listOperations.size && position < listOperations.size + listHistory.size -> {
                holder.bindHistory(listHistory[position - listOperations.size])
            }
            else -> {
                // Any position past operations and history falls here, so it relies on
                // getItemCount to keep the index inside the document list.
                holder.bindDocumentToSign(listDocumentsToSign[position - listOperations.size - listHistory.size])
            }
        }

    }

    interface OperationCallback {
        fun selectOperation(operation: DSSOperation)
    }

    interface DocumentToSignCallback {
        fun selectDocument(docToSign: DocToSign)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindOperation(operation: DSSOperation) {
            // Views are recycled between kinds, so each bind sets the icon visibility, texts and
            // click behaviour again instead of relying on the row's previous state.
            itemView.status_signed.visibility = View.VISIBLE
            itemView.status_signed.setImageResource(R.drawable.ic_document_status_sign)
            itemView.title_signed.text = operation.description.caption
            itemView.sub_title_signed.text = operation.description.description
            // Operations have no comment; clearing it stops a document's comment from showing on a
            // reused row.
            itemView.itemDocumentComment.text = null
            itemView.setOnClickListener { operationCallback.selectOperation(operation) }
        }

        fun bindHistory(history: DSSOperationsHistory.AuditRecord) {
            // History rows show no status icon and open nothing; a recycled row drops the click
            // listener and the subtitle colour that a document row gave it.
            itemView.status_signed.visibility = View.INVISIBLE
            itemView.title_signed.text = history.text
            itemView.sub_title_signed.text = TimeUtils.formatUserDate(history.date)
            itemView.sub_title_signed.setTextColor(itemView.resources.getColor(R.color.primary_text))
            itemView.itemDocumentComment.text = null
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        }

        fun bindDocumentToSign(docToSign: DocToSign) {
            itemView.status_signed.visibility = View.VISIBLE
            // This when is used as a value with no else, so the compiler requires a branch for
            // every status code; a new status needs a new icon here.
            itemView.status_signed.setImageResource(when (docToSign.status.code) {
                DocToSign.Status.DocToSignStatus.SIGNED -> R.drawable.ic_document_status_signed
                DocToSign.Status.DocToSignStatus.NEED_TO_SIGN -> R.drawable.ic_document_status_sign
                DocToSign.Status.DocToSignStatus.NEED_TO_SIGN_WASTED -> R.drawable.ic_document_status_wasted_sign
                DocToSign.Status.DocToSignStatus.WARNING_SIGN -> R.drawable.ic_document_status_warning_sign
            })
            itemView.title_signed.text = docToSign.docName
            itemView.itemDocumentComment.text = docToSign.comment
            itemView.sub_title_signed.text = docToSign.status.comment
            // Only warning documents get the red subtitle; every other status resets it to the
            // grey colour.
            if (docToSign.status.code == DocToSign.Status.DocToSignStatus.WARNING_SIGN) {
                itemView.sub_title_signed.setTextColor(
                    itemView.resources.getColor(R.color.app_red))
            } else
                itemView.sub_title_signed.setTextColor(itemView.resources.getColor(R.color.text_9397A1))
            // Wasted documents get no new click listener, so tapping them does not call
            // selectDocument from this bind.
            if (docToSign.status.code != DocToSign.Status.DocToSignStatus.NEED_TO_SIGN_WASTED) {
                itemView.isClickable = true
                itemView.setOnClickListener { documentToSignCallback.selectDocument(docToSign) }
            } else {
                itemView.isClickable = false
            }
        }


    }

}
