/*
 * Shows an onboarding bottom sheet with an image or bank card, a title, a description, one main
 * button and an optional forbid button. The constructor packs resources and the bank into
 * arguments, and the private getters read them back on every access. onViewCreated chooses the
 * bank view or the plain image and title, then wires each button to its action followed by
 * dismiss. forbidListener must be set before the view is created to take effect, and
 * onCanceledListener before the sheet is cancelled; neither is kept in the arguments.
 */
package ru.taltavia.faktura.multibank.ui.fragment.onboarding

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_onboarding.view.*
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.BankSelectItem
import ru.taltavia.faktura.multibank.util.image.ImageWorker

/**
 * With bankSelectItem set, the bank's logo and name replace the image and title resources, which
 * are then passed as 0 and never read. The resources and the bank are kept in the arguments, so a
 * dialog that the system recreates shows them again; the callback is not, so its button then only
 * dismisses.
 */
class OnBoardingDialog() : BottomSheetDialogFragment() {

	/**
	 * Both newInstance overloads go through here. A null bank is stored as well, and reading it
	 * back yields null.
	 */
	constructor(
		@DrawableRes imageRes: Int,
		@StringRes titleRes: Int,
		@StringRes descriptionRes: Int,
		@StringRes buttonTextRes: Int,
		callback: Callback,
		bankSelectItem: BankSelectItem? = null
	) : this() {
		arguments = Bundle().apply {
			putInt(IMAGE_RES_KEY, imageRes)
			putInt(TITLE_RES_KEY, titleRes)
			putInt(DESCRIPTION_RES_KEY, descriptionRes)
			putInt(BUTTON_TEXT_RES_KEY, buttonTextRes)
			putParcelable(BANK_SELECT_ITEM_KEY, bankSelectItem)
		}
		this.callback = callback
	}

	/**
	 * Each getter calls requireArguments, which throws if the dialog was built with the
	 * no-argument constructor and given no arguments.
	 */
	@get:DrawableRes private val imageRes get() = requireArguments().getInt(IMAGE_RES_KEY)
	@get:StringRes private val titleRes get() = requireArguments().getInt(TITLE_RES_KEY)
	@get:StringRes private val descriptionRes get() = requireArguments().getInt(DESCRIPTION_RES_KEY)
	@get:StringRes private val buttonTextRes get() = requireArguments().getInt(BUTTON_TEXT_RES_KEY)
	private var callback: Callback? = null
	private val bankSelectItem get() = requireArguments().getParcelable<BankSelectItem>(BANK_SELECT_ITEM_KEY)

	companion object {
		const val ADD_CARD_ONBOARDING_ALREADY_SHOW_KEY = "add_card_on_boarding_already_show_key"
		const val REPLENISH_CARD_BALANCE_ONBOARDING_ALREADY_SHOW_KEY
				= "replenish_card_balance_on_boarding_already_show_key"
		const val SUCCESS_SET_ALIAS = "success_set_alias"
		const val DISABLE_ALIAS = "disable_alias"
		const val ADD_ME2ME_BANK = "add_me2me_bank"
		const val GET_ELECTRONIC_SIGNATURE = "get an electronic signature_show_key"
		const val GET_PERMISSION_REQUEST = "get_permission_request"

		private const val IMAGE_RES_KEY = "image_res"
		private const val TITLE_RES_KEY = "title_res"
		private const val DESCRIPTION_RES_KEY = "description_res"
		private const val BUTTON_TEXT_RES_KEY = "button_text_res"
		private const val BANK_SELECT_ITEM_KEY = "bank_select_item"

		@JvmStatic
		fun newInstance(
			selectItem: BankSelectItem,
			@StringRes descriptionRes: Int,
			@StringRes buttonTextRes: Int,
			callback: Callback
		): OnBoardingDialog {
			return OnBoardingDialog(
				0,
				0,
				descriptionRes,
				buttonTextRes,
				callback,
				selectItem
			)
		}

		@JvmStatic
		fun newInstance(
			@DrawableRes imageRes: Int,
			@StringRes titleRes: Int,
			@StringRes descriptionRes: Int,
			@StringRes buttonTextRes: Int,
			callback: Callback
		): OnBoardingDialog {
			return OnBoardingDialog(
				imageRes,
				titleRes,
				descriptionRes,
				buttonTextRes,
				callback
			)
		}
	}

	private var imageWorker: ImageWorker? = null

	var forbidListener: (() -> Unit)? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.dialog_onboarding, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		bankSelectItem?.let { bank ->
			imageWorker =
				ImageWorker.loadBankLogo(imageWorker, requireView().onBoardingDialogImageCardLogo, bank.icon, R.drawable.ic_another_bank)
			requireView().onBoardingDialogImage.setVisibility(false)
			requireView().onBoardingDialogImageCard.setVisibility(true)
			requireView().onBoardingDialogTitle.text = bank.name
		} ?: requireView().apply {
			onBoardingDialogImage.setImageResource(imageRes)
			onBoardingDialogTitle.setText(titleRes)
		}
		requireView().onBoardingDialogDescription.setText(descriptionRes)
		// getText returns a CharSequence, so any styling in the string resource is kept on the
		// button.
		requireView().onBoardingDialogButton.text = resources.getText(buttonTextRes)
		requireView().onBoardingDialogButton.setOnClickListener {
			// The callback runs first, then the sheet closes.
			callback?.clickButton()
			dismiss()
		}
		// The forbid button is made visible and wired only when a listener was set before this
		// point; otherwise its visibility is left as the layout sets it.
		forbidListener?.let { listener ->
			requireView().forbid_permission.visibility = View.VISIBLE
			requireView().forbid_permission.setOnClickListener {
				listener()
				// Like the main button, the listener runs before dismiss.
				dismiss()
			}
		}
	}

	interface Callback {
		fun clickButton()
	}

	/**
	 * The Boolean the listener returns is not read.
	 */
	private var onCanceledListener: (() -> Boolean)? = null

	fun onCanceledListener(listener: () -> Boolean) {
		onCanceledListener = listener
	}

	override fun onCancel(dialog: DialogInterface) {
		// DialogFragment calls onCancel on back press or an outside tap, not on the dismiss()
		// calls from the buttons, so those paths never run this listener.
		onCanceledListener?.invoke()
		super.onCancel(dialog)
	}
}
