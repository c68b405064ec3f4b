/*
 * Shows an error message from its arguments, with a main button and a back button. Both buttons
 * call onBackPressed.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import ru.taltavia.faktura.multibank.R

/**
 * The error text is held in the arguments, so it is restored if the system recreates the fragment.
 */
class ErrorFragment : BaseFragment(), View.OnClickListener {

    /**
     * requireArguments throws if the fragment was created without arguments, which newInstance
     * always sets. A missing key gives an empty string.
     */
    val errortext: String
        get() = requireArguments().getString(ERROR_TEXT_KEY, "")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.error_text).text = errortext
        view.findViewById<AppCompatButton>(R.id.error_button).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.error_back_button).setOnClickListener(this)
    }

    /**
     * The clicked view is ignored because both buttons do the same thing.
     */
    override fun onClick(v: View?) {
        onBackPressed()
    }

    companion object {
        private const val ERROR_TEXT_KEY = "error_text"

        @JvmStatic
        fun newInstance(errortext: String): ErrorFragment {
            val fragment = ErrorFragment()
            fragment.arguments = Bundle().apply { putString(ERROR_TEXT_KEY, errortext) }
            return fragment
        }
    }
}
