/*
 * Shows bank contacts in an expandable list: each BankInfo is a group and its BankContact entries
 * are the children, with one extra empty group added after the last bank. getGroupType splits
 * groups into two kinds. Only type 1 groups get a header row with the bank name. Type 0 groups,
 * which include the trailing one, are drawn as a bare divider view. Tapping a child row passes
 * that contact's phone number to the ClickListener, which also supplies the Context used to
 * inflate rows.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.BankContact;
import ru.taltavia.faktura.multibank.model.BankInfo;

public class ContactsAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private ClickListener listener;
    private List<BankInfo> banks;


    /**
     * Supplies the context for inflation and receives the phone number of a tapped contact row.
     */
    public interface ClickListener {
        void onPhoneClick(@NonNull String phone);

        @Nullable
        Context getContext();
    }

    /**
     * When the listener or its context is null, the constructor returns early and leaves inflater,
     * listener and banks null.
     */
    public ContactsAdapter(ClickListener listener, List<BankInfo> banks) {
        if (listener == null || listener.getContext() == null) {
            return;
        }
        inflater = LayoutInflater.from(listener.getContext());
        this.listener = listener;
        this.banks = banks;
    }

    @Override
    public int getGroupCount() {
        // one extra trailing group is shown as a divider
        return banks == null || banks.isEmpty() ? 0 : banks.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The trailing group at index banks.size() has no children. For example, with 2 banks,
        // group 2 returns 0.
        return groupPosition == banks.size() ? 0 : banks.get(groupPosition).getContacts().size();
    }

    @Override
    public BankInfo getGroup(int groupPosition) {
        // Returns null for the trailing group, and getGroupType maps null to type 0.
        return groupPosition == banks.size() ? null : banks.get(groupPosition);
    }

    @Override
    public BankContact getChild(int groupPosition, int childPosition) {
        return banks.get(groupPosition).getContacts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from group to group, and hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Type 1 groups (banks that are not the main branch and have a network) inflate a header
        // showing the bank name. Every other group gets a divider view.
        if (getGroupType(groupPosition) != 0) {
            HeaderListItem item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner, parent, false);
                item = new HeaderListItem(convertView);
                convertView.setTag(item);
            } else {
                item = (HeaderListItem) convertView.getTag();
            }
            item.name.setText(getGroup(groupPosition).getName());
        } else if (convertView == null) {
            // A recycled type 0 view is returned unchanged, because a divider carries no per-group
            // data.
            convertView = new View(parent.getContext());
            convertView.setBackgroundResource(R.drawable.divider);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildListItem item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call, parent, false);
            // The ChildListItem constructor stores itself as the view's default tag, and this
            // branch reads it back from there.
            item = new ChildListItem(convertView);
        } else {
            item = (ChildListItem) convertView.getTag();
        }
        BankContact contact = getChild(groupPosition, childPosition);

        item.description.setText(contact.getNotes());
        item.phone.setText(contact.getPhone());
        // The phone is stored under a separate keyed tag so it does not replace the holder in the
        // default tag. onClick reads it back from that key.
        convertView.setTag(R.id.tag_position, contact.getPhone());
        // The adapter itself is the click listener for every child row.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onClick(View view) {
        listener.onPhoneClick(view.getTag(R.id.tag_position).toString());
    }

    @Override
    public int getGroupTypeCount() {
        // There are two group layouts, matching the 0 and 1 returned by getGroupType, so a
        // recycled group view is only reused for a group of the same type.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        BankInfo info = getGroup(groupPosition);
        // The trailing group (null), a main branch and a bank without a network all give 0. Only a
        // non-main bank with a network gives 1.
        return info == null || info.isMainBranch() || info.getNetwork() == null ? 0 : 1;
    }

    public static class ChildListItem {
        View itemView, divider;
        TextView description, phone;

        public ChildListItem(@NonNull View view) {
            itemView = view;
            description = view.findViewById(R.id.left_top);
            phone = view.findViewById(R.id.left_bottom);
            divider = view.findViewById(R.id.divider);
            view.setTag(this);
        }

        /**
         * Turns the row into a chat entry: chat icon, hidden divider, the chat label in the phone
         * field and a selectable border background.
         */
        public void setChatMode(){
            ((ImageView) itemView.findViewById(R.id.logo)).setImageResource(R.drawable.ic_chat);
            divider.setVisibility(View.GONE);
            phone.setText(R.string.chat);
            itemView.setBackgroundResource(R.drawable.selectable_border_bg);
        }

        /**
         * Same layout changes as setChatMode, but with the callback icon and the book callback
         * label.
         */
        public void setCallBackMode(){
            ((ImageView) itemView.findViewById(R.id.logo)).setImageResource(R.drawable.ic_callback);
            divider.setVisibility(View.GONE);
            phone.setText(R.string.book_callback);
            itemView.setBackgroundResource(R.drawable.selectable_border_bg);
        }
    }

    protected static class HeaderListItem {
        TextView name;

        HeaderListItem(View view) {
            name = view.findViewById(android.R.id.text1);
        }
    }
}
