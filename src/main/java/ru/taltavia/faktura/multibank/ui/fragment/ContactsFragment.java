/*
 * Lists the phone numbers of the selected bank's family, grouped by bank, in an expandable list
 * with every group opened up front. A tapped number comes back through the
 * ContactsAdapter.ClickListener callback and is handed to the dialer.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.ui.adapter.ContactsAdapter;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The bank's phone numbers (by bank of the family, opened from the login screens): a tap on a number
 * dials it.
 */
public class ContactsFragment extends BaseFragment implements ContactsAdapter.ClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView list = new ExpandableListView(getContext());
        // With no indicator and every group expanded, the list reads as a flat list with sections.
        list.setGroupIndicator(null);
        list.setBackgroundColor(0xFFFFFFFF);
        // The adapter gets this fragment as its click listener.
        ContactsAdapter adapter = new ContactsAdapter(this,
                BanksHelper.getBankInfosWithPhones(BanksHelper.getSelectedBank()));
        list.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
        return list;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.contacts_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_contacts", null);
    }

    @Override
    public void onPhoneClick(@NonNull String phone) {
        try {
            // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (Exception ignored) {
            // no dialer on the device
        }
    }
}
