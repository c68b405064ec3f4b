/*
 * Shows an HTML message with tappable links, either as a single error text or as the first of a
 * list of warnings attached to a Request. Each of the two factories fills arguments that
 * onViewCreated reads back. Pressing the button notifies the target fragment and dismisses the
 * dialog. In the warning flow it then merges the shown warning's params into the request. It then
 * either shows a new dialog for the remaining warnings or marks the request sure and sends it
 * through the resolved listener.
 */
package ru.taltavia.faktura.multibank.ui.dialog

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Warning
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.ui.FragmentHelper
import ru.taltavia.faktura.network.request.Request

/**
 * Диалог для отображения сообщений с кликабельными ссылками
 *
 */
class DialogWithClickableLink : BaseAnalyticDialog() {

    override val isCustomAnalyticsAction: Boolean get() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_with_clickable_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is always R.string.ab_title, whichever factory created the dialog.
        requireView().findViewById<TextView>(R.id.text_title_dialog).setText(R.string.ab_title)

        val bundle = arguments
        if (bundle != null) {
            // The warnings factory never stores MESSAGE, so the empty default keeps the error-text
            // branch inactive for it.
            val errorMessage = bundle.getString(MESSAGE, "")

            val warnings = bundle.getParcelableArrayList<Warning>(ARG_WARNINGS)
            val request = bundle.getParcelable<Request>(ARG_REQUEST)

            // A non-null list must hold at least one warning, because only index 0 is read. Only
            // that first warning is displayed.
            if (warnings != null) {
                val message = warnings[0].message

                requireView().findViewById<TextView>(R.id.text_message).movementMethod = LinkMovementMethod.getInstance()
                requireView().findViewById<TextView>(R.id.text_message).text = UiUtils.getHtmlFromString(message)
                requireView().findViewById<TextView>(R.id.button_dialog_ok).text = resources.getString(R.string.text_continue)
            }

            // This block runs after the warning block, so if both were present the error text and
            // the OK label would replace the warning text and the continue label.
            if (!errorMessage.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.text_message).movementMethod = LinkMovementMethod.getInstance()
                requireView().findViewById<TextView>(R.id.text_message).text = UiUtils.getHtmlFromString(errorMessage)
                requireView().findViewById<TextView>(R.id.button_dialog_ok).text = resources.getString(R.string.ok)
            }
            requireView().findViewById<TextView>(R.id.button_dialog_ok)
                    .setOnClickListener {
                        // The target hears about the positive click before dismissal, in both
                        // flows.
                        val targetFragment = this.targetFragment
                        if (targetFragment is WarningDialogFragment.IWarningShowListener)
                            targetFragment.clickPositiveButton()

                        // Captured before dismiss(), while the dialog is still attached, because
                        // the lookup can fall back to lifecycleActivity, which is null after
                        // detach.
                        val listener = dialogListener
                        dismiss()
                        if (listener != null && warnings != null) {
                            // The list from arguments is changed in place, so the chained dialog
                            // receives only what remains. With three warnings, the first click
                            // merges warning 1's params and shows a dialog with two. The third
                            // click sends the request.
                            val warning = warnings[0]
                            warnings.removeAt(0)
                            if (request != null) {
                                request.appendParameters(warning.params)
                                if (warnings.isNotEmpty()) {
                                    // The next dialog keeps the same target fragment and is shown
                                    // under the WarningDialogFragment tag.
                                    val dialog = newInstance(warnings, request, this.targetFragment)
                                    listener.lifecycleActivity.let {
                                        dialog.show(it.supportFragmentManager,
                                                FragmentHelper.getTag(WarningDialogFragment::class.java))
                                    }
                                } else {
                                    // Only after the last warning is accepted is the request
                                    // marked sure and handed to the listener.
                                    request.setSure(true)
                                    listener.sendRequest(request)
                                }

                            }
                        }
                    }
        }
    }

    //слушатель должен быть либо фрагментом, либо активити
    private val dialogListener: WarningDialogFragment.IWarningDialogListener? get() {
        // A target fragment takes precedence. If a target is set but does not implement the
        // listener, the result is null without checking the activity.
        return if (targetFragment != null) {
            if (targetFragment is WarningDialogFragment.IWarningDialogListener) {
                targetFragment as WarningDialogFragment.IWarningDialogListener
            } else null
        } else if (lifecycleActivity is WarningDialogFragment.IWarningDialogListener) {
            lifecycleActivity as WarningDialogFragment.IWarningDialogListener
        } else {
            null
        }
    }

    companion object {
        private const val MESSAGE = "messageWithLink"
        private const val ARG_WARNINGS = "warnings"
        private const val ARG_REQUEST = "request"

        /**
         * Создание диалога
         *
         * @param text      текст сообщения
         * @param target    фрагмент, на котором вызывается диалог
         * @return диалог
         */
        @JvmStatic
        fun newInstance(text: String?, target: Fragment?): DialogWithClickableLink {
            val dialog = DialogWithClickableLink()
            val arguments = Bundle()
            arguments.putString(MESSAGE, text)
            dialog.arguments = arguments
            // Linking the target lets the click handler reach targetFragment and lets analytics
            // report it as the host.
            dialog.setTargetFragment(target, 42)
            return dialog
        }

        @JvmStatic
        fun newInstance(warnings: ArrayList<Warning>, request: Request,
                        target: Fragment?): DialogWithClickableLink {
            val dialog = DialogWithClickableLink()
            val arguments = Bundle()
            // The request and warnings travel as Parcelables in arguments. The list stored here is
            // the one the click handler later shrinks.
            arguments.putParcelable(ARG_REQUEST, request)
            arguments.putParcelableArrayList(ARG_WARNINGS, warnings)
            dialog.arguments = arguments
            dialog.setTargetFragment(target, 42)
            return dialog
        }
    }
}
