/*
 * Builds a full-screen onboarding page from its arguments: an image, a title, button text, a flag,
 * and a list of description string ids that are resolved to text for
 * OnBoardingDescriptionsAdapter. The main button calls the callback, or goes back when there is
 * none. The close button does the same only when the flag is set; otherwise it always goes back.
 * Each view creation builds a new adapter and resolves the strings again.
 */
package ru.taltavia.faktura.multibank.ui.fragment.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.android.synthetic.main.fragment_onboarding.view.*
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment

/**
 * Full-screen onboarding page with a numbered list of descriptions and one action button. The
 * resources and the flag are kept in the arguments, so a page that the system recreates shows them
 * again; the callback is not, so its buttons then only go back.
 */
class OnBoardingFragment() : BaseFragment() {

	constructor(
		@DrawableRes imageRes: Int,
		@StringRes titleRes: Int,
		descriptionsRes: ArrayList<Int>,
		@StringRes buttonTextRes: Int,
		callback: Callback,
		needCallThenClosed: Boolean = false,
	) : this() {
		arguments = Bundle().apply {
			putInt(IMAGE_RES_KEY, imageRes)
			putInt(TITLE_RES_KEY, titleRes)
			putIntegerArrayList(DESCRIPTIONS_RES_KEY, descriptionsRes)
			putInt(BUTTON_TEXT_RES_KEY, buttonTextRes)
			putBoolean(NEED_CALL_THEN_CLOSED_KEY, needCallThenClosed)
		}
		this.callback = callback
	}

	/**
	 * Each getter calls requireArguments, so it throws if the page was built with the no-argument
	 * constructor and given no arguments.
	 */
	@get:DrawableRes private val imageRes get() = requireArguments().getInt(IMAGE_RES_KEY)
	@get:StringRes private val titleRes get() = requireArguments().getInt(TITLE_RES_KEY)
	/**
	 * The !! expects the list that the constructor stored; if the key is absent, this throws.
	 */
	private val descriptionsRes get() = requireArguments().getIntegerArrayList(DESCRIPTIONS_RES_KEY)!!
	@get:StringRes private val buttonTextRes get() = requireArguments().getInt(BUTTON_TEXT_RES_KEY)
	private var callback: Callback? = null
	/**
	 * The flag defaults to false, both in the constructor and when the key is missing.
	 */
	private val needCallThenClosed get() = requireArguments().getBoolean(NEED_CALL_THEN_CLOSED_KEY)

	companion object {
		const val QR_PAY_ONBOARDING_ALREADY_SHOW_KEY = "qr_pay_on_boarding_already_show_key"
		const val CASH_WITHDRAW_ONBOARDING_ALREADY_SHOW_KEY = "cash_with_draw_on_boarding_already_show_key"
		private const val IMAGE_RES_KEY = "image_res"
		private const val TITLE_RES_KEY = "title_res"
		private const val DESCRIPTIONS_RES_KEY = "descriptions_res"
		private const val BUTTON_TEXT_RES_KEY = "button_text_res"
		private const val NEED_CALL_THEN_CLOSED_KEY = "need_call_then_closed"
		@JvmStatic
		fun newInstance(
			@DrawableRes imageRes: Int,
			@StringRes titleRes: Int,
			descriptionsRes: ArrayList<Int>,
			@StringRes buttonTextRes: Int,
			callback: Callback,
			needCallThenClosed: Boolean = false,
		): OnBoardingFragment {
			return OnBoardingFragment(
				imageRes,
				titleRes,
				descriptionsRes,
				buttonTextRes,
				callback,
				needCallThenClosed,
			)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.fragment_onboarding, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().fragmentOnBoardingCloseButton.setOnClickListener {
			if (needCallThenClosed) {
				// onBackPressed runs only when callback is null: clickButton returns Unit, which
				// is never null, so a present callback stops the chain.
				callback?.clickButton() ?: onBackPressed()
			} else {
				onBackPressed()
			}
		}
		requireView().fragmentOnBoardingImage.setImageResource(imageRes)
		requireView().fragmentOnBoardingTitle.setText(titleRes)

		// A new adapter is made on every view creation, so the list is filled again after the view
		// is recreated.
		val descriptionsAdapter = OnBoardingDescriptionsAdapter()

		requireView().fragmentOnBoardingDescriptionsList.apply {
			adapter = descriptionsAdapter
		}

		// Every id is resolved with getString here, so the adapter holds plain text; an empty id
		// list gives an empty list of rows.
		descriptionsAdapter.items =
			descriptionsRes.map {
				getString(it)
			} as ArrayList<String>

		requireView().fragmentOnBoardingButton.text = resources.getText(buttonTextRes)
		requireView().fragmentOnBoardingButton.setOnClickListener {
			// Same fallback as the close button: a present callback replaces going back and does
			// not add to it.
			callback?.clickButton() ?: onBackPressed()
		}
	}

	interface Callback {
		fun clickButton()
	}
}
