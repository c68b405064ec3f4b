/*
 * Builds a settings screen from two RecyclerView lists whose rows depend on the selected bank's
 * settings, a saved preference flag and the fingerprint PIN state. Each tap is routed to a nested
 * screen or dialog. Every row carries an integer click code from the companion object, and
 * ProfileAdapter hands that code back to onClickItem, which picks the destination. Disabling the
 * fingerprint goes through a confirmation dialog. Its positive answer clears the saved PIN and
 * fires a view-model event, and the observer registered in onViewCreated then rebuilds the first
 * list. The view model is fetched in onCreateView so the lateinit field is set before
 * onViewCreated observes it.
 */
package ru.taltavia.faktura.multibank.ui.fragment.settings_profile_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.dialog.ChooseLanguageDialog
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.datamanager.FingerprintModule
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.NotificationDevicesFragment
import ru.taltavia.faktura.multibank.ui.fragment.PinCodeFragment
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.FpsSettingsFragment
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.ProfileAdapter
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.TransferByPhoneSettingsFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.FakturaApp

class SettingsProfileFragment : DataDroidFragment() {

	private lateinit var settingsProfileViewModel: SettingsProfileViewModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The view model is scoped to the activity, so other fragments in that activity get the
		// same instance and can fire the same event; the !! throws if no activity is returned.
		settingsProfileViewModel = ViewModelProviders.of(getLifecycleActivity()!!).get(SettingsProfileViewModel::class.java)

		return inflater.inflate(R.layout.fragment_settings_profile, container,false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		requireView().findViewById<RecyclerView>(R.id.recycler_settings_profile).apply {
			layoutManager = LinearLayoutManager(getLifecycleActivity())
			adapter = ProfileAdapter(getDataListProfileSettings(), true) {
				onClickItem(it)
			}
		}

		requireView().findViewById<RecyclerView>(R.id.recycler_settings_profile_aditional).apply {
			layoutManager = LinearLayoutManager(getLifecycleActivity())
			adapter = ProfileAdapter(getAdditionalDataListProfileSettings(), true) {
				onClickItem(it)
			}
		}

		// The additional-list title shows only when the bank allows FPS settings; with no selected
		// bank the elvis yields false and the title is hidden.
		requireView().findViewById<TextView>(R.id.text_settings_profile_aditinal_title)
			.setVisibility(
				BanksHelper.getSelectedBankSettings()?.isAllowShowFPSSettings ?: false
			)

		createProfileSettingsToolBar()

		// Only the main list is rebuilt, because clearing the saved PIN changes just the
		// fingerprint row's label there.
		settingsProfileViewModel.eventUpdateSettingsItems.observe(this) {
			(requireView().findViewById<RecyclerView>(R.id.recycler_settings_profile).adapter as ProfileAdapter)
				.updateDataList(getDataListProfileSettings())
		}

		super.onViewCreated(view, savedInstanceState)
	}

	override fun getViewState(): ViewStateInterface? = null

	/**
	 * Row order is push (only when head banks can manage push), code, language, fingerprint (only
	 * when the PIN-code preference is true) and biometric (only with a non-empty info URL). With a
	 * saved PIN the fingerprint row offers disabling instead.
	 */
	private fun getDataListProfileSettings(): ArrayList<SimpleImgAndTextRecourseModel> {
		return arrayListOf<SimpleImgAndTextRecourseModel>().apply {
			if (BanksHelper.canHeadBanksManagePush())
				add(SimpleImgAndTextRecourseModel(R.drawable.ic_push, R.string.profile_item_push, PUSH_CLICK))
			add(SimpleImgAndTextRecourseModel(R.drawable.ic_code, R.string.profile_item_code, CODE_CLICK))
			add(SimpleImgAndTextRecourseModel(R.drawable.ic_language_ru, R.string.choose_language, LANGUAGE_CLICK))
			if (FakturaApp.getPrefs().getBoolean("has_user_pin_code?", false)) {
				add(SimpleImgAndTextRecourseModel(R.drawable.ic_finger_print,
					if (FingerprintModule.hasSavedPin()) R.string.fingerprint_disable else R.string.profile_item_touch,
					FINGER_CLICK))
			}
			if (BanksHelper.getSelectedBankSettings() != null) {
				// A null URL and an empty URL both leave out the row, so BIOMETRIC_CLICK only
				// appears when the URL was non-empty when the list was built.
				if (BanksHelper.getSelectedBankSettings()?.biometricInfoUrl != null && BanksHelper.getSelectedBankSettings()?.biometricInfoUrl?.isNotEmpty() == true) {
					add(SimpleImgAndTextRecourseModel(R.drawable.ic_biometria, R.string.biometric, BIOMETRIC_CLICK))
				}
			}
		}
	}

	/**
	 * Returns an empty list when no bank is selected, so the second RecyclerView shows nothing.
	 */
	private fun getAdditionalDataListProfileSettings(): ArrayList<SimpleImgAndTextRecourseModel> {
		return arrayListOf<SimpleImgAndTextRecourseModel>().apply {
			BanksHelper.getSelectedBankSettings()?.let {
				if(it.isAllowShowFPSSettings) {
					add(SimpleImgAndTextRecourseModel(R.drawable.ic_sbp, R.string.fps, FPS_CLICK))
				}
				if(it.isIntrabankTransferByPhoneSettingDefAccEnabled ||
					it.isSetVisaAlias) {
					add(SimpleImgAndTextRecourseModel(R.drawable.ic_phone, R.string.intra_settings_title, INTRA_PHONE_CLICK))
				}
			}
		}
	}

	/**
	 * The argument is the row's click code, not its position, so reordering rows does not change
	 * routing.
	 */
	private fun onClickItem(item: Int) {
		when (item) {
			PUSH_CLICK -> innerClick(NotificationDevicesFragment())
			CODE_CLICK -> innerClick(PinCodeFragment.fromSettings(0))
			FINGER_CLICK -> {
				// A saved PIN opens a confirmation dialog tagged with REMOVE_FINGERPRINT; without
				// one, the user goes to PIN verification to enable the fingerprint.
				if (FingerprintModule.hasSavedPin()) {
					SimpleDialogFragment.createBuilder(this@SettingsProfileFragment)
						.setTitle(R.string.fingerprint_remove)
						.setMessage(R.string.fingerprint_skip_toast)
						.setPositiveButtonText(R.string.disable)
						.setTargetFragment(this@SettingsProfileFragment, REMOVE_FINGERPRINT)
						.show()
				} else
					innerClick(PinCodeFragment.verify())
			}
			FPS_CLICK -> innerClick(FpsSettingsFragment())
			// The URL is read again at tap time and unwrapped with !!, relying on the bank
			// settings still being selected.
			BIOMETRIC_CLICK -> innerClick(WebViewFragment.newInstance(BanksHelper.getSelectedBankSettings()!!.biometricInfoUrl, R.string.biometric, false))
			INTRA_PHONE_CLICK -> innerClick(TransferByPhoneSettingsFragment())
			LANGUAGE_CLICK -> ChooseLanguageDialog().show(parentFragmentManager, "up")
		}
	}

	/**
	 * Only REMOVE_FINGERPRINT clears the PIN and refreshes the rows; every request code still
	 * reaches the base handler, and its result is returned.
	 */
	override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
		if (requestCode == REMOVE_FINGERPRINT) {
			FingerprintModule.clearSavedPin()
			settingsProfileViewModel.eventUpdateSettingsItems()
		}
		return super.onPositiveButtonClicked(requestCode, data)
	}

	private fun createProfileSettingsToolBar() {
		requireView().findViewById<ImageButton>(R.id.profileSettingsBackButton).setOnClickListener {
			onBackPressed()
		}
	}

	companion object {
		private const val PUSH_CLICK = 0
		private const val CODE_CLICK = 1
		private const val FINGER_CLICK = 2
		private const val FPS_CLICK = 3
		private const val BIOMETRIC_CLICK = 4
		private const val INTRA_PHONE_CLICK = 5
		private const val LANGUAGE_CLICK = 6
		/**
		 * The dialog request code for fingerprint removal, checked in onPositiveButtonClicked.
		 */
		private const val REMOVE_FINGERPRINT = 1234
	}

}
