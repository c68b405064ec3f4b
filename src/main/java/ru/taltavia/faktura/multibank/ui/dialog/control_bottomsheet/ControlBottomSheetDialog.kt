/*
 * Shows a bottom sheet with a list of account products, built from the arguments that
 * newAccountInstance puts into a Bundle. When the dialog is shown, the list is limited to half the
 * screen height. The first time a drag settles at offset 0f, the sheet becomes full height, is
 * expanded, and its close icon appears. A click on a product or on the "add new" item is passed to
 * an AccountsControl view in the target fragment, and then the dialog closes.
 */
package ru.taltavia.faktura.multibank.ui.dialog.control_bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.PayProduct
import ru.taltavia.faktura.multibank.model.PayProductsList
import ru.taltavia.faktura.multibank.model.forms.AccountsControl
import ru.taltavia.faktura.multibank.ui.adapter.AccountsSpinnerAdapter
import ru.taltavia.faktura.multibank.util.Metrics

/**
 * Показывает список для выбора продукта
 */
class ControlBottomSheetDialog : BottomSheetDialogFragment(), AccountsSpinnerAdapter.ClickListener {

    /**
     * Holds the dialog created in onCreateDialog so the show listener can be set on it before it
     * is returned.
     */
    private var dialog: BottomSheetDialog? = null
    /**
     * Starts as true and is cleared on the first switch to full screen, so the expand sequence
     * runs at most once for each fragment instance.
     */
    private var isStartExpend = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = BottomSheetDialog(requireContext(), theme)
        // The show listener runs after onCreateView, so setRecyclerViewHeight can call requireView
        // here without failing.
        dialog?.setOnShowListener { di ->
            setRecyclerViewHeight(false)
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            // This handler debounces onSlide. Every slide event removes the pending work, so only
            // the last event in a 100 ms quiet period is checked.
            val mHandler = Handler()
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.postDelayed({
                        // The slideOffset used here is the value captured by the last onSlide call
                        // before the delay ran. The view check covers a dialog that was destroyed
                        // during the delay.
                        if (slideOffset == TOP_SLIDE && isStartExpend && view != null) {
                            isStartExpend = false
                            setupDialogFullHeight(bottomSheet)
                            // Passing true sets the list height to 0 instead of half the screen,
                            // after the sheet itself was set to MATCH_PARENT.
                            setRecyclerViewHeight(true)
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                            Handler().postDelayed(
                                {
                                    // The view may be gone by the time this runs 200 ms later,
                                    // for example after a quick dismiss, so it is read as nullable.
                                    val closeBottomSheetImage = view?.findViewById<ImageView>(R.id.closeBotommSheetDialog)
                                    closeBottomSheetImage?.visibility = View.VISIBLE
                                },
                                200
                            )
                        }
                    }, 100)
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Swiping the sheet away hides it, and this closes the fragment too, so it
                    // does not stay attached without a visible sheet.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
            })
        }
        return dialog!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_control_bottomsheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set only when arguments exist. Without arguments the title keeps whatever
        // text the layout gives it.
        arguments?.let {
            val title = requireView().findViewById<TextView>(R.id.title)
            title.text = it.getString(TITLE_KEY)
        }
        val closeBottomSheetImage = requireView().findViewById<ImageView>(R.id.closeBotommSheetDialog)
        closeBottomSheetImage.setOnClickListener { dismiss() }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerContainer)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    /**
     * Each read builds a new adapter from the arguments. It is null when there are no arguments or
     * IS_ACCOUNT is false, and then the list shows nothing.
     */
    private val adapter: RecyclerView.Adapter<*>?
        get() = arguments?.let {
            if (it.getBoolean(IS_ACCOUNT)) {
                AccountsSpinnerAdapter(
                    this,
                    it.getParcelable(ACCOUNTS_ITEMS_KEY),
                    it.getParcelable(RELATED_KEY),
                    it.getBoolean(IS_WRITE_OFF),
                    it.getBoolean(IS_HIDE_ALL_PRODUCT_LOGO),
                    it.getBoolean(IS_BONUS_CARD),
                    it.getBoolean(IS_FPS)
                )
            } else {
                null
            }
        }

    /**
     * The tag from the adapter is passed on unchanged. The dialog closes even when no
     * AccountsControl is found.
     */
    override fun onNewProductClick(tag: Int) {
        getAccountsControl()?.openPageForAddNewProduct(null, tag)
        dismiss()
    }

    override fun onProductClick(product: PayProduct) {
        getAccountsControl()?.setChosenProduct(product)
        dismiss()
    }

    /**
     * Uses targetRequestCode as a view id inside the target fragment's view. Returns null when
     * there is no target, the target has no view, or the found view is not an AccountsControl.
     */
    private fun getAccountsControl(): AccountsControl? {
        val control: AccountsControl? =
            if (targetFragment?.view != null) {
                val v = targetFragment?.view?.findViewById<View>(targetRequestCode)
                if (v is AccountsControl) {
                    v
                } else {
                    null
                }
            } else {
                null
            }

        return control
    }

    /**
     * In the default mode the height is half the app screen. For example, a height of 1920 from
     * Metrics gives 960.
     */
    private fun setRecyclerViewHeight(isFullScreen: Boolean) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerContainer)
        val params = recyclerView.layoutParams
        params.height = if (isFullScreen) {
            0
        } else {
            Metrics.getAppScreenHeight(requireContext()) / 2
        }
        // The params are assigned back to the view so the new height is applied. Changing the
        // params object alone does not trigger a new layout.
        requireView().findViewById<RecyclerView>(R.id.recyclerContainer).layoutParams = params
    }

    private fun setupDialogFullHeight(bottomSheet: View) {
        val params = bottomSheet.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = params
    }

    companion object {
        private const val ACCOUNTS_ITEMS_KEY = "accounts_item_key"
        private const val RELATED_KEY = "related_item_key"
        private const val IS_WRITE_OFF = "is_pay_account"
        private const val IS_ACCOUNT = "isAccount"
        private const val IS_HIDE_ALL_PRODUCT_LOGO = "is_hide_all_product_logo"
        private const val IS_FPS = "is_fps"
        private const val TITLE_KEY = "titleKey"
        private const val IS_BONUS_CARD = "is_bonus_card"
        /**
         * Compared exactly with the slideOffset from onSlide, so only an event that reports
         * exactly 0f starts the expand.
         */
        private const val TOP_SLIDE = 0f

        /**
         * Получение экземпляра DialogFragment для выбора аккаунта
         *
         * @param info           список продуктов
         * @param relatedProduct связанный счет, который не нужно показывать. Для перевода на другой счет
         * @param writeOff       признак того, используется ли пикер для списаний
         * @return экземпляр диалогового окна со списком аккаунтов
         */
        @JvmStatic
        fun newAccountInstance(info: PayProductsList, relatedProduct: PayProduct?, writeOff: Boolean, isFps: Boolean, isBonusCard:Boolean, isHideAllProductLogo: Boolean, title: String): ControlBottomSheetDialog {
            // The arguments are set before the fragment is shown, so onViewCreated and the adapter
            // getter can read them. IS_ACCOUNT is always true here, so an adapter is always built.
            // relatedProduct may be null and is stored as null.
            val instance = ControlBottomSheetDialog()
            val bundle = Bundle()
            bundle.putBoolean(IS_ACCOUNT, true)
            bundle.putParcelable(ACCOUNTS_ITEMS_KEY, info)
            bundle.putParcelable(RELATED_KEY, relatedProduct)
            bundle.putBoolean(IS_WRITE_OFF, writeOff)
            bundle.putBoolean(IS_FPS, isFps)
            bundle.putBoolean(IS_BONUS_CARD, isBonusCard)
            bundle.putBoolean(IS_HIDE_ALL_PRODUCT_LOGO, isHideAllProductLogo)
            bundle.putString(TITLE_KEY, title)
            instance.arguments = bundle
            return instance
        }
    }
}
