/*
 * Shows the closing screen of the photo-for-bank flow for the state passed in the fragment
 * arguments. The state's image, title, text and button label fill the layout. The button then
 * either returns (SUCCESS) or reopens the photo screen flagged as coming from a camera refusal
 * (NO_ACCES_CAMERA).
 */
package ru.taltavia.faktura.multibank.ui.fragment.photo_for_bank_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment

/**
 * Финальный фрагмент для отправки фото в банк
 * - состояние фрагмента описано в классе обекте [StateFotoForBank]
 */
class FinalPhotoForBankFragment : BaseFragment(), View.OnClickListener {
    /**
     * Decoded on first access from the enum name stored by newInstance. arguments!! throws if the
     * fragment was built without arguments. A missing key gives null, and an unknown name makes
     * valueOf throw.
     */
    val state: StateFotoForBank? by lazy {
        arguments!!.getString(STATE_KEY)?.let { StateFotoForBank.valueOf(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_final_photo_for_bank, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The close icon goes back whatever the state is.
        requireView().findViewById<ImageView>(R.id.finalStateFotoClose).setOnClickListener { onBackPressed() }

        with(state) {
            // With a null state the layout keeps its defaults and the button gets no click
            // listener, so onClick is never reached.
            if (this != null) {
                requireView().findViewById<ImageView>(R.id.finalStateFotoImage).setImageDrawable(resources.getDrawable(image))
                requireView().findViewById<TextView>(R.id.finalStateFotoTitle).text = title
                requireView().findViewById<TextView>(R.id.finalStateFotoText).text = text
                requireView().findViewById<AppCompatButton>(R.id.finalStateFotoButton).text = textButton
                // The fragment itself is the listener, so taps are routed by state in onClick.
                requireView().findViewById<AppCompatButton>(R.id.finalStateFotoButton).setOnClickListener(this@FinalPhotoForBankFragment)
                // Only SUCCESS restyles the button to white with black text; other states keep the
                // layout's style.
                if (this == StateFotoForBank.SUCCESS) {
                    requireView().findViewById<AppCompatButton>(R.id.finalStateFotoButton).setBackgroundColor(resources.getColor(android.R.color.white))
                    requireView().findViewById<AppCompatButton>(R.id.finalStateFotoButton).setTextColor(resources.getColor(android.R.color.black))
                }
            }
        }
    }

    override fun onClick(v: View) {
        with(state) {
            if (this != null) {
                when (this) {
                    StateFotoForBank.SUCCESS -> onBackPressed()
                    // The new photo fragment carries FROM_NO_ACCESS_CAMERA_KEY. Its permission
                    // handler can then send the user to system settings when the camera is refused
                    // again instantly.
                    StateFotoForBank.NO_ACCES_CAMERA -> replaceLastFragment(PhotoForBankFragment.newInstanceIfNoAccessToCamera())
                }
            }
        }
    }

    companion object {
        const val STATE_KEY = "stateKey"
        fun newInstance(bank: StateFotoForBank): FinalPhotoForBankFragment {
            val fragment = FinalPhotoForBankFragment()
            val args = Bundle()
            // The enum name is stored so that the lazy state can map it back through valueOf.
            args.putString(STATE_KEY, bank.name)
            fragment.setArguments(args)
            return fragment
        }
    }
}
