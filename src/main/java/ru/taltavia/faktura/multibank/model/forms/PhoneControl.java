/*
 * Text input for a phone number with a contacts button: a tap asks the host fragment to run
 * action() behind the READ_CONTACTS permission, and action() opens the contact picker. Subclasses
 * supply the rest of the behaviour. retrieveContactRecord fills a name label and photo for a given
 * contact, and setEnabled and setDisabled restyle the field and the button together.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.ContactsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.FormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferByPhoneFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.phone_transfer.PhoneTransferFragment;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageResizer;

public abstract class PhoneControl extends TextboxControl implements View.OnClickListener, PermissionUtils.HostControl {
    protected ImageButton personBtn;
    protected TextView personName;
    protected ImageView personIcon;

    public PhoneControl(Context context) {
        super(context);
    }

    public PhoneControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews() {
        super.findViews();
        personBtn = (ImageButton) findViewById(R.id.person_btn);
        personBtn.setOnClickListener(this);
        personName = (TextView) findViewById(R.id.person_name);
        personIcon = (ImageView) findViewById(R.id.person_icon);
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Read-only removes the button's listener so the picker cannot open.
        personBtn.setOnClickListener(readOnly ? null : this);
    }

    @Override
    protected void hideError(boolean anim) {
        super.hideError(anim);
        // The error view is hidden at once, whatever the anim flag.
        error.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        UiUtils.hideKeyboard(fragment.getLifecycleActivity());
        FakturaApp.crashlytics.log("On click phoneControl inside fragment - " + fragment.toString());
        // Only FormFragment and PhoneTransferFragment hosts get the permission flow; with other
        // hosts the tap only hides the keyboard, logs and copies the hint.
        if (fragment instanceof FormFragment) {
            ((FormFragment) fragment).actionWithPerms(this);
        } else if (fragment instanceof PhoneTransferFragment) {
            ((PhoneTransferFragment) fragment).actionWithPerms(this);
        }
        // For these two hosts analytics records which subclass opened the contacts.
        if (fragment instanceof FpsFragment || fragment instanceof TransferByPhoneFragment) {
            Bundle bundle = new Bundle();
            bundle.putString("category", getClass().getSimpleName());
            Analytics.logEvent("telephone_book_was_open", bundle);
        }

        inputLayout.setHint(value.getHint());
    }

    public int getDeniedText() {
        return R.string.perm_contacts;
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_CONTACTS;
    }

    @Override
    public void action() {
        FakturaApp.crashlytics.log("PhoneControl action()");
        // The picked contact comes back to the fragment under request code 1.
        ActionUtils.chooseContact(fragment, 1);
    }

    public TextView getPersonName() {
        return personName;
    }

    public ImageView getPersonIcon() {
        return personIcon;
    }

    /**
     * Looks up the contact matched by data for its display name and photo URI. The photo is
     * decoded square at the view's width, or at the photo_size dimension when the view has not
     * been laid out and reports 0. No match or a null cursor clears both views; the cursor is
     * closed on each path.
     */
    public static void retrieveContactRecord(TextView tv, ImageView iv, String data) {
        Context context = tv.getContext();
        Cursor c = ContactsHelper.retrieveContactRecord(context, data, new String[]{Contacts.DISPLAY_NAME, Contacts.PHOTO_URI});
        if (c != null && c.moveToFirst()) {
            tv.setText(c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME)));
            String photo = c.getString(c.getColumnIndexOrThrow(Contacts.PHOTO_URI));
            Uri photoUri = TextUtils.isEmpty(photo) ? null : Uri.parse(photo);
            if (photoUri != null) {
                int size = iv.getWidth();
                if (size == 0) {
                    size = (int) iv.getContext().getResources().getDimension(R.dimen.photo_size);
                }
                iv.setImageBitmap(ImageResizer.decodeBitmap(context, photoUri, size, size));
            } else {
                iv.setImageDrawable(null);
            }
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            tv.setText(null);
            iv.setImageDrawable(null);
        }

    }

    /**
     * Blocks input and greys the number and the button with the divider colour.
     */
    protected void setDisabled() {
        value.setEnabled(false);
        personBtn.setEnabled(false);
        int color = ContextCompat.getColor(getContext(), R.color.divider_item);
        value.setTextColor(color);
        personBtn.setColorFilter(color);
    }

    /**
     * Restores primary text and accent colours; the divider is recoloured only when present.
     */
    protected void setEnabled() {
        value.setEnabled(true);
        personBtn.setEnabled(true);
        value.setTextColor(UiUtils.PRIMARY_TEXT);
        personBtn.setColorFilter(UiUtils.ACCENT_COLOR);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider_item));
        }
    }

    protected void hidePersonBtn() {
        personBtn.setVisibility(GONE);
    }
}
