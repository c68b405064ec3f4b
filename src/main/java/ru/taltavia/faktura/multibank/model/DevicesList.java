/*
 * Collects the push devices and SMS phones that receive the bank's codes, from JSON or from a
 * Parcel, and serves them to a list. That list shows each device as a row and, when any phone
 * exists, one extra row for all phones together. Positions 0 to getDevicesSize() - 1 are devices,
 * and the position after them is the phone row, for which getDevice returns null.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Where the bank's codes and notifications go: the client's devices with pushes and the phones
 * that get the codes by SMS. The list shows the devices and then one row for the SMS phones.
 */
public class DevicesList implements Parcelable {

	protected ArrayList<NotificationDevice> devices = new ArrayList<>();
	protected ArrayList<String> otpPhones = new ArrayList<>();

	protected DevicesList(JSONObject json) {
		JSONArray array = json.optJSONArray("devices");
		for (int i = 0; array != null && i < array.length(); i++) {
			NotificationDevice device = NotificationDevice.parse(array.optJSONObject(i));
			if (device != null) {
				devices.add(device);
			}
		}
		// The same local is reused for the second array; missing or empty entries are not added,
		// so otpPhones holds only non-empty strings.
		array = json.optJSONArray("otpPhones");
		for (int i = 0; array != null && i < array.length(); i++) {
			String phone = array.optString(i, null);
			if (!TextUtils.isEmpty(phone)) {
				otpPhones.add(phone);
			}
		}
	}

	public static DevicesList parse(JSONObject json) {
		return json == null ? null : new DevicesList(json);
	}

	/**
	 * The rows of the list: the devices and, when there are SMS phones, their row.
	 */
	public int getSize() {
		// Example: 3 devices and 2 phones give 4 rows, 3 devices and no phones give 3, and no
		// devices with one phone give 1.
		return devices.size() + (hasOtpPhones() ? 1 : 0);
	}

	public int getDevicesSize() {
		return devices.size();
	}

	public boolean hasDevices() {
		return !devices.isEmpty();
	}

	public NotificationDevice getDevice(int position) {
		// Out-of-range positions, including the phone row at devices.size(), give null instead of
		// an exception; with 3 devices, position 3 returns null.
		return position >= 0 && position < devices.size() ? devices.get(position) : null;
	}

	/**
	 * Stops at the first device whose isActive is true; an empty list gives false.
	 */
	public boolean hasActivePushDevices() {
		for (NotificationDevice device : devices) {
			if (device.isActive()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasOtpPhones() {
		return !otpPhones.isEmpty();
	}

	/**
	 * The SMS phones in one line.
	 */
	public String getOtpPhonesName() {
		// Example: phones A and B give "A, B", and with no phones the result is an empty string.
		return TextUtils.join(", ", otpPhones);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(devices);
		dest.writeStringList(otpPhones);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected DevicesList(Parcel in) {
		devices = in.createTypedArrayList(NotificationDevice.CREATOR);
		otpPhones = in.createStringArrayList();
	}

	public static final Creator<DevicesList> CREATOR = new Creator<DevicesList>() {
		@Override
		public DevicesList createFromParcel(Parcel in) {
			return new DevicesList(in);
		}

		@Override
		public DevicesList[] newArray(int size) {
			return new DevicesList[size];
		}
	};
}
