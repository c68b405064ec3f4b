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
 * Full-screen onboarding page with a numbered list of descriptions and one action button.
 */
class OnBoardingFragment(
	@DrawableRes private val imageRes: Int,
	@StringRes private val titleRes: Int,
	private val descriptionsRes: ArrayList<Int>,
	@StringRes private val buttonTextRes: Int,
	private val callback: Callback,
	private val needCallThenClosed: Boolean = false,
) : BaseFragment() {

	companion object {
		const val QR_PAY_ONBOARDING_ALREADY_SHOW_KEY = "qr_pay_on_boarding_already_show_key"
		const val CASH_WITHDRAW_ONBOARDING_ALREADY_SHOW_KEY = "cash_with_draw_on_boarding_already_show_key"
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
			// With needCallThenClosed, closing behaves the same as the main button and the
			// callback decides what happens; otherwise it simply navigates back.
			if (needCallThenClosed) {
				callback.clickButton()
			} else {
				onBackPressed()
			}
		}
		requireView().fragmentOnBoardingImage.setImageResource(imageRes)
		requireView().fragmentOnBoardingTitle.setText(titleRes)

		val descriptionsAdapter = OnBoardingDescriptionsAdapter()

		requireView().fragmentOnBoardingDescriptionsList.apply {
			adapter = descriptionsAdapter
		}

		// Setting items after the adapter is attached triggers the full redraw in the setter.
		descriptionsAdapter.items =
			descriptionsRes.map {
				getString(it)
			} as ArrayList<String>

		requireView().fragmentOnBoardingButton.text = resources.getText(buttonTextRes)
		requireView().fragmentOnBoardingButton.setOnClickListener {
			callback.clickButton()
		}
	}

	interface Callback {
		fun clickButton()
	}
}
