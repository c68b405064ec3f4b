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
 * are then passed as 0 and never read.
 */
class OnBoardingDialog(
	@DrawableRes private val imageRes: Int,
	@StringRes private val titleRes: Int,
	@StringRes private val descriptionRes: Int,
	@StringRes private val buttonTextRes: Int,
	private val callback: Callback,
	private val bankSelectItem: BankSelectItem? = null
) : BottomSheetDialogFragment() {

	companion object {
		/**
		 * These keys are only declared here; nothing in this class reads or writes them.
		 */
		const val ADD_CARD_ONBOARDING_ALREADY_SHOW_KEY = "add_card_on_boarding_already_show_key"
		const val REPLENISH_CARD_BALANCE_ONBOARDING_ALREADY_SHOW_KEY
				= "replenish_card_balance_on_boarding_already_show_key"
		const val SUCCESS_SET_ALIAS = "success_set_alias"
		const val DISABLE_ALIAS = "disable_alias"
		const val ADD_ME2ME_BANK = "add_me2me_bank"
		const val GET_ELECTRONIC_SIGNATURE = "get an electronic signature_show_key"
		const val GET_PERMISSION_REQUEST = "get_permission_request"

		/**
		 * Bank variant: the title comes from the bank name and the image from its logo.
		 */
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

	/**
	 * Must be set before the view is created; the forbid button is shown only if a listener exists
	 * at that point.
	 */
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
		// The elvis branch runs only when bankSelectItem is null, because the let block ends with
		// an assignment whose result is Unit, never null.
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
		requireView().onBoardingDialogButton.text = resources.getText(buttonTextRes)
		requireView().onBoardingDialogButton.setOnClickListener {
			// The callback runs before dismiss, while the dialog is still attached.
			callback.clickButton()
			dismiss()
		}
		forbidListener?.let { listener ->
			requireView().forbid_permission.visibility = View.VISIBLE
			requireView().forbid_permission.setOnClickListener {
				listener()
				dismiss()
			}
		}
	}

	interface Callback {
		fun clickButton()
	}

	private var onCanceledListener: (() -> Boolean)? = null

	/**
	 * The Boolean the listener returns is ignored; cancelling always goes on to the default
	 * behaviour.
	 */
	fun onCanceledListener(listener: () -> Boolean) {
		onCanceledListener = listener
	}

	override fun onCancel(dialog: DialogInterface) {
		// The listener runs before super.onCancel, and only on cancel, not on dismissal by the
		// buttons.
		onCanceledListener?.invoke()
		super.onCancel(dialog)
	}
}
