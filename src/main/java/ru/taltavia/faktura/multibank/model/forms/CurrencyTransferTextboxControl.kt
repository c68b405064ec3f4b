/*
 * Shows a transfer amount field with a currency picker, using its own layout. A read-only text
 * field sits in front of the transfer spinner and forwards taps to it. `resolveElements` runs the
 * parent's setup first. It then decides whether the currency can be changed. If not, the spinner
 * is shown flattened and locked with the postfix hidden; otherwise it keeps its normal background
 * and is enabled.
 */
package ru.taltavia.faktura.multibank.model.forms

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.BaseAdapter
import android.widget.Spinner

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.util.FakturaApp

class CurrencyTransferTextboxControl : TransferTextboxControl {

    constructor(context: Context?) : super(context)

    override fun findViews() {
        super.findViews()
        val inputLayout: TextInputLayout = findViewById(R.id.input_layout_currency)
        inputLayout.setHint(FakturaApp.getContext().resources.getString(R.string.atm_curr))

        val fakeEditCurrensy = findViewById<TextInputEditText>(R.id.value_currency_fake)

        // Tapping the fake currency field opens the spinner's dropdown, so the text field acts as
        // the spinner's visible face.
        fakeEditCurrensy.setOnClickListener(object : OnClickListener {

            override fun onClick(v: View?) {
                findViewById<Spinner>(R.id.transfer_spinner).performClick()
            }
        })
    }

    override fun resolveElements(showAlwaysOneCurrency: Boolean) {
        super.resolveElements(showAlwaysOneCurrency)

        if (showAlwaysOneCurrency || !isCurrencyExchange) {
            val spinner = findViewById<Spinner>(R.id.transfer_spinner)
            spinner.visibility = View.VISIBLE
            // A transparent CLEAR filter blanks the spinner's background drawable, so it reads as
            // plain text.
            findViewById<Spinner>(R.id.transfer_spinner).background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            postfix.visibility = GONE
            // The adapter must be a BaseAdapter or the cast throws; the refresh redraws the shown
            // currency.
            val adapter: BaseAdapter = findViewById<Spinner>(R.id.transfer_spinner).adapter as BaseAdapter
            adapter.notifyDataSetChanged()

            // Показываем копейки
            setRoundDecimals(0)
        } else {
            // Dropping the filter restores the normal spinner background, so the currency looks
            // selectable again.
            findViewById<Spinner>(R.id.transfer_spinner).background.colorFilter = null
        }

        enabledCurrensySpinner(!showAlwaysOneCurrency && isCurrencyExchange)
    }

    /**
     * Spinner and fake field are toggled together, because a disabled view gets no clicks and the
     * fake field must not open a locked spinner.
     */
    fun enabledCurrensySpinner(isEnabled: Boolean) {
        findViewById<Spinner>(R.id.transfer_spinner).isEnabled = isEnabled
        findViewById<TextInputEditText>(R.id.value_currency_fake).isEnabled = isEnabled
    }

    override fun getLayout() = R.layout.form_currency_transfer_control
}
