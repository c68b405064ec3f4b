/*
 * Shows the greeting screen: a logo, an enter button that opens EnterModeFragment, and a bottom
 * sheet of product links from the view model that open in WebViewFragment. onViewCreated places or
 * hides the logo by app variant and resource flags. It then calls initUi, which wires the view
 * model, buttons, sheet and list. Last, setContrastTextColor recolors text and buttons from
 * resource flags. The status bar height is added to the logo's top margin and to the sheet's
 * collapsed peek height. Dragging the sheet rotates the arrow, fades the logo and swaps the header
 * text at either end.
 */
package ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Link
import ru.taltavia.faktura.multibank.ui.FullScreen
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.EnterModeFragment
import ru.taltavia.faktura.multibank.ui.fragment.TestFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.Metrics
import ru.taltavia.faktura.multibank.util.setVisibility
import ru.taltavia.faktura.network.AbstractSession

class GreetingsFragment : BaseFragment(), FullScreen, AbstractSession.ResetHost {
	/**
	 * Resolved lazily through Koin on first use, which is the updateState call in initUi.
	 */
	private val greetingsFragmentViewModel: IGreetingsFragmentViewModel by inject()
	/**
	 * Assigned in initRecyclerView after the links observer is registered. That is still in time,
	 * because LiveData only delivers once the fragment is started.
	 */
	private lateinit var linkAdapter: LinkAdapter

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_greetings, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		if (FakturaApp.isVenets() || FakturaApp.isVesta()) {
			view.findViewById<ImageView>(R.id.greetingsLogo).setVisibility(false)
		}
		// Stays 0 when the color logo is used, so only the other branch shifts the logo below the
		// status bar.
		var statusBarHeight = 0
		if (resources.getBoolean(R.bool.use_color_logo_for_greetings_fragment)) {
			view.findViewById<ImageView>(R.id.greetingsLogo).setImageResource(R.drawable.menu_header_logo)
		} else {
			context?.let { statusBarHeight = Metrics.getStatusBarHeight(it) }
			(view.findViewById<ImageView>(R.id.greetingsLogo).layoutParams as ViewGroup.MarginLayoutParams)
				.topMargin = resources.getDimension(R.dimen.padding_small).toInt() + statusBarHeight
		}
		initUi()
		setContrastTextColor()
	}

	private fun setContrastTextColor() {
		// Dark text and a dark arrow are used when the main color is light, and also when
		// resources cannot be read.
		if (context?.resources == null ||  context?.resources!!.getBoolean(R.bool.is_main_color_light)) {
			requireView().findViewById<TextView>(R.id.greetingsWelcomeText).setTextColor(resources.getColor(R.color.text_3D4047))
			requireView().findViewById<TextView>(R.id.linksFragmentText).setTextColor(resources.getColor(R.color.text_3D4047))
			requireView().findViewById<ImageView>(R.id.linksArrow).setColorFilter(resources.getColor(R.color.text_3D4047), PorterDuff.Mode.SRC_IN)
		}
		// Both buttons turn white with accent-colored text; the test button is styled even though
		// initUi hides it.
		if (requireContext().resources.getBoolean(R.bool.use_accent_color_enter_button)) {
			requireView().findViewById<AppCompatButton>(R.id.enter_button).setBackgroundTintList(
				ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.white)))
			requireView().findViewById<AppCompatButton>(R.id.enter_button).setTextColor(ContextCompat.getColor(requireContext(), R.color.accent_color))
			requireView().findViewById<AppCompatButton>(R.id.greetingsTestButton).setBackgroundTintList(
				ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.white)))
			requireView().findViewById<AppCompatButton>(R.id.greetingsTestButton).setTextColor(ContextCompat.getColor(requireContext(),
				R.color.accent_color))
		}
	}

	override fun isFullScreen(): Boolean {
		return FakturaApp.hasFullscreenBg()
	}

	private fun initUi() {
		// Runs before the links are observed, so the screen tag and the logged-out flag are set
		// first.
		greetingsFragmentViewModel.updateState()
		// Bound to the fragment's own lifecycle; a null list is ignored rather than clearing the
		// sheet.
		greetingsFragmentViewModel.linksData().observe(this, Observer { linksData ->
			if (linksData != null) {
				showData(linksData)
			}
		})
		requireView().findViewById<AppCompatButton>(R.id.enter_button).setOnClickListener {
			val fragment = EnterModeFragment()
			fragment.setShowLogin(false)
			innerClick(fragment)
		}
		requireView().findViewById<AppCompatButton>(R.id.greetingsTestButton).setOnClickListener { innerClick(TestFragment()) }
		// The listener is attached, but the button is always hidden here.
		requireView().findViewById<AppCompatButton>(R.id.greetingsTestButton).visibility = View.GONE

		// A separate value from onViewCreated's and set whatever the logo flag; the sheet callback
		// below captures it.
		var statusBarHeight = 0
		context?.let { statusBarHeight = Metrics.getStatusBarHeight(it)}
		(requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_layout).layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusBarHeight
		// Needed so the changed top margin takes effect in layout.
		requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_layout).requestLayout()
		val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_layout))
		// For example, a 64 px peek dimension and a 24 px status bar give a collapsed peek of 88
		// px.
		bottomSheetBehavior.peekHeight = resources.getDimension(R.dimen.behavior_peek_height).toInt() + statusBarHeight
		requireView().findViewById<ConstraintLayout>(R.id.peekContainer).setOnClickListener {
			// Any state other than expanded, including dragging or settling, expands the sheet;
			// tapping while expanded collapses it.
			if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
				bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
			} else {
				bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
			}
		}
		bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
			override fun onStateChanged(bottomSheet: View, newState: Int) {
				when (newState) {
					// While expanded, the peek drops to the bare dimension; on collapse the status
					// bar height is added back.
					BottomSheetBehavior.STATE_EXPANDED -> bottomSheetBehavior.peekHeight = resources.getDimension(R.dimen.behavior_peek_height).toInt()
					BottomSheetBehavior.STATE_COLLAPSED -> bottomSheetBehavior.peekHeight = resources.getDimension(R.dimen.behavior_peek_height).toInt() + statusBarHeight
				}
			}

			override fun onSlide(bottomSheet: View, slideOffset: Float) {
				// slideOffset runs from 0 (collapsed) to 1 (expanded).
				animateSlide(slideOffset)
			}

		})
		initRecyclerView()
	}

	private fun initRecyclerView() {
		linkAdapter = LinkAdapter(callback)
		requireView().findViewById<RecyclerView>(R.id.linksList).adapter = linkAdapter
		// Vertical list; if the context is null, no layout manager is set.
		context?.let { requireView().findViewById<RecyclerView>(R.id.linksList).layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false) }
	}

	private fun showData(linksData: List<Link>) {
		// Copies the list, so the adapter's clear() cannot empty the view model's list.
		linkAdapter.setItems(ArrayList(linksData))
		// An empty link list hides the whole bottom sheet.
		requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_layout).setVisibility(!linksData.isEmpty())
	}

	private fun animateSlide(slideOffset: Float) {
		// At offset 0.5 the arrow turns 90 degrees and the logo is half transparent. The text only
		// changes at exactly 1 or 0, so it keeps its last value in between.
		requireView().findViewById<ImageView>(R.id.linksArrow).rotation = 180 * slideOffset
		requireView().findViewById<ImageView>(R.id.greetingsLogo).alpha = 1 - slideOffset
		if (slideOffset == 1f) {
			(requireView().findViewById<TextView>(R.id.linksFragmentText)).text = getString(R.string.enter_internet_bank)
		}
		if (slideOffset == 0f) {
			requireView().findViewById<TextView>(R.id.linksFragmentText).text = getString(R.string.become_client)
		}
	}

	private val callback = object : LinkAdapter.Callback {
		override fun selectItem(link: String) {
			// Opens the tapped link's string in a WebViewFragment titled with bank_title.
			innerClick(WebViewFragment.newInstance(link, R.string.bank_title,false))
		}
	}

	/**
	 * Always true: tells AbstractSession this screen needs no reset when resumed after the session
	 * expires.
	 */
	override fun noNeedResetWhenResumeAndSessionExpired(): Boolean {
		return true
	}

	companion object {
		const val SHOW_GREETINGS_PAGE = "greetings_fragment_show_greetings_page"
	}
}
