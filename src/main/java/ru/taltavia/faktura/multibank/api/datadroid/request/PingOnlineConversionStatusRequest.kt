/*
 * POST that polls the status of an online conversion by id and turns the reply into a
 * CompletedOperation stored under the "op_inf" key. Only the id is parceled. Recreation passes it
 * back to the constructor, which appends it again as the request parameter.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.CompletedOperation
import ru.taltavia.faktura.network.impl.NetworkConnection

class PingOnlineConversionStatusRequest(val id: String) : Request(PingOnlineConversionStatusRequest.URL, NetworkConnection.Method.POST) {

    init {
        this.appendParameter("id", id)
    }

    override fun parse(jsonString: String): Bundle? {
        val jsonObject = ErrorHandler.processErrors(jsonString)
        val bundle = Bundle()
        // templateName and templateId are read back from this request's own parameters; the
        // constructor here appends only id.
        bundle.putParcelable("op_inf", CompletedOperation(jsonObject, false, false,
                this.getParameterValue("templateName"),
                this.getParameterValue("templateId")))
        return bundle
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Must stay in step with createFromParcel, which reads exactly one string.
        parcel.writeString(id)
    }

    companion object {

        const val URL = "json/pingOnlineConversionStatus"

        @JvmField
        val CREATOR: Parcelable.Creator<PingOnlineConversionStatusRequest> = object : Parcelable.Creator<PingOnlineConversionStatusRequest> {
            override fun createFromParcel(`in`: Parcel): PingOnlineConversionStatusRequest {
                return PingOnlineConversionStatusRequest(`in`.readString())
            }

            override fun newArray(size: Int): Array<PingOnlineConversionStatusRequest?> = arrayOfNulls(size)
        }
    }
}
