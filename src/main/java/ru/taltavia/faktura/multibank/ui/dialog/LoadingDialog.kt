/*
 * Shows a cancelable alert with a progress spinner and an optional message taken from a string
 * resource id passed in arguments. That same resource text is used as the analytics title.
 */
package ru.taltavia.faktura.multibank.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ru.taltavia.faktura.multibank.util.Metrics

class LoadingDialog : BaseAnalyticDialog() {
    override val isCustomAnalyticsAction: Boolean get() = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException with this message if the dialog has no activity when the
        // dialog is built.
        val activity = checkNotNull(lifecycleActivity) { "Activity cannot be null" }
        val progressBar = ProgressBar(requireContext())
        // A freshly created view has not been laid out, so its left, top and right are 0. The
        // effect is a bottom padding of its bottom position plus Metrics.EDGE_MARGIN.
        progressBar.setPadding(progressBar.left, progressBar.top,
                progressBar.right, progressBar.bottom + Metrics.EDGE_MARGIN)
        val builder = AlertDialog.Builder(activity)

        if (arguments != null) {
            // Dialogs from newInstance always carry this id.
            val resIdToDisplay = requireArguments().getInt(TEXT_KEY)
            builder.setMessage(resIdToDisplay)
        }

        builder.setCancelable(true)
        builder.setView(progressBar)
        return builder.create()
    }

    /**
     * getInt yields a non-null Int, so whenever arguments exist the stored id is resolved to its
     * string. Without arguments the inherited empty text is returned.
     */
    override fun getTitleAnalytics(): String = if (arguments != null && arguments?.getInt(TEXT_KEY) != null) {
        getString(arguments!!.getInt(TEXT_KEY))
    } else {
        super.getTextAnalytics()
    }

    companion object {

        val TEXT_KEY = "loading_dialog_text_key"

        @JvmStatic
        fun newInstance(@StringRes textInDialog: Int): LoadingDialog {
            val bundle = Bundle()
            bundle.putInt(TEXT_KEY, textInDialog)
            return LoadingDialog().apply {
                arguments = bundle
            }
        }
    }
}
