package ru.taltavia.faktura.multibank.datamanager;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.model.PaymentItem;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;

/**
 * The phone book: the contacts a payment search finds and the contact of a number.
 */
public class ContactsHelper {

	private static final int MAX_CONTACTS = 20;

	/**
	 * "+79031234567" of any way a Russian mobile number is written ("8 (903) 123-45-67", ...).
	 */
	public static String normalizeNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("\\D", "");
		if (digits.length() == 11 && (digits.startsWith("8") || digits.startsWith("7"))) {
			return "+7" + digits.substring(1);
		}
		if (digits.length() == 10) {
			return "+7" + digits;
		}
		return number.trim().startsWith("+") ? "+" + digits : digits;
	}

	/**
	 * The contact of the number with the columns asked; null without access to the contacts.
	 */
	public static Cursor retrieveContactRecord(Context context, String number, String[] projection) {
		if (context == null || TextUtils.isEmpty(number)
				|| !PermissionUtils.permissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return context.getContentResolver().query(uri, projection, null, null, null);
	}

	/**
	 * The contacts whose name or number has the text, as payments by phone number; null without
	 * access to the contacts.
	 */
	public static ArrayList<PaymentItem> getPaymentItemsFromContacts(String search) {
		Context context = FakturaApp.getAppContext();
		if (context == null || TextUtils.isEmpty(search)
				|| !PermissionUtils.permissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}
		ArrayList<PaymentItem> items = new ArrayList<>();
		String like = "%" + search + "%";
		try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
				new String[]{like, like}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
			while (cursor != null && cursor.moveToNext() && items.size() < MAX_CONTACTS) {
				items.add(new ContactItem(cursor.getString(0), normalizeNumber(cursor.getString(1))));
			}
		}
		return items;
	}

	/**
	 * A contact found by a payment search: paying it is a transfer by its phone number.
	 */
	public static class ContactItem implements PaymentItem {
		private final String name;
		private final String phone;

		ContactItem(String name, String phone) {
			this.name = name;
			this.phone = phone;
		}

		@Override
		public String getId() {
			return phone;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getTypeName() {
			return phone;
		}

		@Override
		public Fragment getFormFragment() {
			return FpsFragment.newInstance(phone, false);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(phone);
		}

		public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
			@Override
			public ContactItem createFromParcel(Parcel in) {
				return new ContactItem(in.readString(), in.readString());
			}

			@Override
			public ContactItem[] newArray(int size) {
				return new ContactItem[size];
			}
		};
	}
}
