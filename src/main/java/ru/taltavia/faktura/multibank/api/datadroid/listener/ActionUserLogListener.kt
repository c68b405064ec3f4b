/*
 * Retries a failed action-log request. On a custom or connection error, the listener resends the
 * same ActionUserLogRequest through the fragment with itself re-attached, so one repeatCount
 * covers every attempt. Resending stops after three retries, and successful results are ignored.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener

import android.os.Bundle

import ru.taltavia.faktura.multibank.api.datadroid.request.ActionUserLogRequest
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request

class ActionUserLogListener(val dataDroidFragment: DataDroidFragment,
                            val actionUserLogRequest: ActionUserLogRequest) : NotVisibleRequestListener() {

    private val MAX_COUNT_REPEAT_REQUEST = 3

    private var repeatCount: Int = 0

    override fun onRequestCustomError(request: Request, ex: CustomRequestException) {
        super.onRequestCustomError(request, ex)
        repeatRequest()
    }

    override fun onRequestConnectionError(request: Request, message: String) {
        super.onRequestConnectionError(request, message)
        repeatRequest()
    }

    /**
     * repeatCount is never reset, so each listener serves a single request. With a limit of 3,
     * failures one to three each trigger a resend and the fourth failure (count 4) stops, giving
     * at most four sends in total.
     */
    private fun repeatRequest() {
        repeatCount++

        if (repeatCount <= MAX_COUNT_REPEAT_REQUEST) {
            dataDroidFragment.sendRequest(actionUserLogRequest.addListener(this), false)
        }
    }

    override fun setBundle(resultData: Bundle?) {}
}
