/*
 * Lists bank contacts in a RecyclerView where each entry is either a bank-name header or a phone
 * row, chosen by its isTitle flag. getItemViewType turns that flag into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder. Tapping
 * a phone row passes that entry's phone to the ClickPhoneListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.about_bank_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.BankContact
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView
import ru.taltavia.faktura.multibank.ui.view.RobotoTextView

class ContactsAdapter(val listener: ClickPhoneListener, val banksContacts: ArrayList<BankContact>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type 0 marks header entries and 1 marks phone rows. onCreateViewHolder compares against
     * these values.
     */
    private var TYPE_TITLE = 0
    private val TYPE_ITEM = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_TITLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_spinner, parent, false)
            ViewHolderTitle(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_call, parent, false)
            ViewHolderItem(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For a list [header A, phone, phone, header B], the types are 0, 1, 1, 0.
        return if (banksContacts[position].isTitle) TYPE_TITLE else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return banksContacts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolderItem) {
            holder.bindItem(banksContacts[position])
            // The click listener is set on every bind. At tap time it reads the entry at the
            // position that was bound.
            holder.itemView.setOnClickListener {
                listener.onPhoneClick(banksContacts[position].phone)
            }
        } else if (holder is ViewHolderTitle) {
            // A header whose bankName is null is not bound.
            banksContacts[position].bankName?.let {
                holder.bindTitle(it)
            }
        }
    }

    class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(bankContact: BankContact) {
            itemView.findViewById<HideEmptyTextView>(R.id.left_top).text = bankContact.notes
            itemView.findViewById<RobotoTextView>(R.id.left_bottom).text = bankContact.phone
        }
    }

    class ViewHolderTitle(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The header layout is looked up by the platform text1 id once, when the holder is
         * created, rather than on each bind.
         */
        val name: TextView = itemView.findViewById(android.R.id.text1)
        fun bindTitle(bankName: String) {
            name.text = bankName
        }
    }

    interface ClickPhoneListener {
        /**
         * The phone passed here may be null, because the entry's phone field is nullable.
         */
        fun onPhoneClick(phone: String?)
    }
}
