/*
 * Request for the investing page whose response is parsed into a MyInvesting object. It has no
 * parameters or fields, so parceling writes a marker int and recreation constructs a new instance.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.MyInvesting

class MyInvestingPageRequest : Request(MyInvestingPageRequest.URL) {

    override fun parse(jsonString: String?): Bundle? {
        val jsonObject = ErrorHandler.processErrors(jsonString)
        val bundle = Bundle()
        // The result is stored under the URL constant, so readers of the Bundle use
        // MyInvestingPageRequest.URL as the key.
        bundle.putParcelable(URL, MyInvesting.parse(jsonObject))
        return bundle
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(1)
    }

    companion object {

        const val URL = "json/getMyInvestingPage"

        @JvmField
        val CREATOR: Parcelable.Creator<MyInvestingPageRequest> = object : Parcelable.Creator<MyInvestingPageRequest> {

            override fun createFromParcel(parcel: Parcel): MyInvestingPageRequest? {
                val ignored = parcel.readInt()
                // A zero marker yields null; writeToParcel always writes 1.
                return if (ignored != 0) MyInvestingPageRequest() else null
            }

            override fun newArray(size: Int): Array<MyInvestingPageRequest?> = arrayOfNulls(size)
        }
    }
}
