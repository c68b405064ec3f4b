/*
 * Lists the product kinds that can be opened, each with a drawable and a title string resource. It
 * implements Parcelable by hand: writeToParcel writes only the constant's name, and CREATOR turns
 * that name back into the constant. For example, OPEN_DEPOSIT travels as the string
 * "OPEN_DEPOSIT".
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import android.os.Parcel
import android.os.Parcelable

import ru.taltavia.faktura.multibank.R

/**
 * Products to open
 */
enum class ProductToOpen(val image: Int, val title: Int) : Parcelable {
    OPEN_LOAN(R.drawable.ic_open_loan, R.string.loan_application),
    OPEN_ACCOUNT(R.drawable.ic_open_account, R.string.account),
    OPEN_DEPOSIT(R.drawable.ic_open_deposit, R.string.deposit),
    OPEN_BROKER_ACCOUNT(R.drawable.ic_open_broker_accounts, R.string.open_brokerage_accounts),
    OPEN_IPOTEKA(R.drawable.ic_android_mortgage, R.string.ipoteka_application),
    TAX_DEDUCTION(R.drawable.ic_tax_deduction, R.string.profile_item_tax_deduction),
    LOAN_REFINANCE(R.drawable.ic_open_loan, R.string.refinance_application);

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the Parcelable contract looks up a static field with that name.
     */
    companion object CREATOR : Parcelable.Creator<ProductToOpen> {
        override fun createFromParcel(parcel: Parcel): ProductToOpen {
            // valueOf throws IllegalArgumentException for a name that matches no constant, and the
            // !! throws if the string read is null.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ProductToOpen?> {
            return arrayOfNulls(size)
        }
    }
}
