/*
 * Builds a POST to the action-log endpoint whose parameters are fixed at construction: current
 * time, action code, application code, user registration number and client id, then whatever
 * FReportParams adds. The reply is only passed through ErrorHandler and yields no Bundle, which is
 * why its listener ignores results. The request is Parcelable by storing its two inputs and
 * rebuilding itself from them.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import java.util.Date

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.LoginResponse
import ru.taltavia.faktura.multibank.model.freport.FReportParams
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.TimeUtils
import ru.taltavia.faktura.network.impl.NetworkConnection

/** Отправка ЛОГ действий в операции*/
internal const val URL = "json/actionUserLog"

class ActionUserLogRequest(val loginResponse: LoginResponse?,
                           val additionalParams: FReportParams) : Request(URL, NetworkConnection.Method.POST) {
    init {
        appendParameter("date", TimeUtils.formatCallsTime(Date()))
        appendParameter("actionCode", additionalParams.actionCode)
        appendParameter("applicationCode", FakturaApp.getApplicationCode())
        // Safe calls send null for regNumber and absClientId when there is no login response.
        appendParameter("regNumber", loginResponse?.user?.userRegNumber)
        appendParameter("absClientId", loginResponse?.absClientId)
        // Runs last, after the base parameters are set.
        additionalParams.appendParametrs(this)
    }

    override fun parse(jsonString: String?): Bundle? {
        ErrorHandler.processErrors(jsonString)
        return null
    }

    override fun describeContents() = 0

    /**
     * Only the constructor arguments are written. The read order in CREATOR must match this write
     * order.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeParcelable(loginResponse, i)
        parcel.writeParcelable(additionalParams, i)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionUserLogRequest> = object : Parcelable.Creator<ActionUserLogRequest> {

            // Rebuilding calls the constructor, so init runs again and the date parameter gets the
            // time of recreation, not of the first send.
            override fun createFromParcel(parcel: Parcel): ActionUserLogRequest =
                    ActionUserLogRequest(parcel.readParcelable(ActionUserLogRequest::class.java.classLoader),
                            parcel.readParcelable(ActionUserLogRequest::class.java.classLoader))

            override fun newArray(size: Int): Array<ActionUserLogRequest?> = arrayOfNulls(size)
        }
    }
}
