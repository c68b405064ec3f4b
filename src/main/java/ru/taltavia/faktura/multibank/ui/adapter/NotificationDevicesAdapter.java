/*
 * Shows a list of notification devices as a header row, one row per push device and, when
 * devicesList.hasOtpPhones() is true, a final SMS row. Push devices are read from DevicesList at
 * the adapter position minus one, which skips the header. Clicks on a row or on its delete button
 * reach onClick, which reads the device reference tag stored during binding and passes it to Host
 * as a select or delete request. Host also supplies the Context; if it has none at construction,
 * no inflater exists and the list stays empty.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.DevicesList;
import ru.taltavia.faktura.multibank.model.NotificationDevice;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class NotificationDevicesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type codes produced by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_OTP = 1;
    private static final int TYPE_PUSH = 2;

    private LayoutInflater inflater;
    private DevicesList devicesList;
    private Host host;

    public NotificationDevicesAdapter(DevicesList devicesList, Host host) {
        // The host context is read only once, here; a null inflater makes getItemCount report zero
        // rows.
        this.inflater = host.getContext() == null ? null : LayoutInflater.from(host.getContext());
        this.devicesList = devicesList;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        int size = devicesList.getSize();
        // One extra row is added for the header, so getSize() of 3 gives 4 rows: the header at 0
        // and entries at 1 to 3. Nothing is shown when there are no entries or no inflater.
        return inflater != null && size > 0 ? size + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 4 rows and OTP phones present: position 0 is the title, 3 is the SMS row,
        // and 1 and 2 are push rows. Without OTP phones, position 3 is also a push row.
        if (position == 0) {
            return TYPE_TITLE;
        } else if (position == getItemCount() - 1 && devicesList.hasOtpPhones()) {
            return TYPE_OTP;
        } else {
            return TYPE_PUSH;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return HeaderHolder.createHolder(inflater, parent);
            // Unknown types fall through to the push case. Rows are made clickable only when there
            // is more than one entry to choose from.
            default:
            case TYPE_PUSH:
                return PushHolder.createHolder(inflater, parent, this, devicesList.getSize() > 1);
            case TYPE_OTP:
                return OtpHolder.createHolder(inflater, parent, this, devicesList.getSize() > 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // Unknown types fall through to the title binding.
            default:
            case TYPE_TITLE:
                ((HeaderHolder) holder).headerName.setText(R.string.connected_devices);
                break;
            case TYPE_PUSH:
                PushHolder pushHolder = (PushHolder) holder;


                // The position is shifted by one for the header. A null device clears the texts,
                // unchecks the button and leaves the delete button visible.
                NotificationDevice device = devicesList.getDevice(position - 1);
                pushHolder.name.setText(device == null ? null : device.getDeviceName());
                String pushEnabledDate = device == null ? null : device.getPushEnabledDate();
                pushHolder.date.setText(TextUtils.isEmpty(pushEnabledDate) ? null
                        : inflater.getContext().getString(R.string.notification_connection_date, pushEnabledDate));
                pushHolder.appName.setText(device == null ? null : device.getName());
                pushHolder.check.setChecked(device != null && device.isActive());
                // the active device can be deleted only when it is the only one
                pushHolder.deleteBtn.setVisibility(device == null || !device.isActive()
                        ||  devicesList.getDevicesSize() <= 1 ? View.VISIBLE : View.GONE);
                // The device reference stored here is what onClick reads back to identify the row.
                pushHolder.itemView.setTag(R.id.tag_device, device == null ? null : device.getMdseRef());


                break;
            case TYPE_OTP:
                OtpHolder otpHolder = (OtpHolder) holder;
                otpHolder.name.setText(devicesList.getOtpPhonesName());
                // The radio button appears only when push devices exist, and the SMS row counts as
                // selected when no push device is active.
                if (devicesList.hasDevices()) {
                    otpHolder.check.setVisibility(View.VISIBLE);
                    otpHolder.check.setChecked(!devicesList.hasActivePushDevices());
                } else {
                    otpHolder.check.setVisibility(View.GONE);
                }
                // TYPE_OTP is only assigned to the last position, so this hides the divider of the
                // SMS row.
                otpHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Climbs the parent chain from the clicked view until it reaches a view whose id equals
     * R.id.tag_device, or a view whose parent is not a View. It then returns that view's device
     * tag, which may be null.
     */
    private Object getMdseRefByView(View view) {
        while (view.getId() != R.id.tag_device && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.getTag(R.id.tag_device);
    }

    @Override
    public void onClick(View view) {
        Object mdseRef = getMdseRefByView(view);
        String deviceMdseRef = mdseRef == null ? null : mdseRef.toString();
        // The delete button is recognised by its id; any other click source, such as the whole
        // row, counts as a selection. A null reference is passed on as null.
        if (view.getId() == R.id.delete_btn) {
            host.onDeleteDevice(deviceMdseRef);
        } else {
            host.onSelectDevice(deviceMdseRef);
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView headerName;

        private static HeaderHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.header, parent, false);
            return new HeaderHolder(view);
        }

        private HeaderHolder(View itemView) {
            super(itemView);
            headerName = itemView.findViewById(R.id.header_name);
        }
    }

    /**
     * Holds the views of one device row. The delete button always reports to the listener, while
     * the whole row does so only when clickable; otherwise the row gets the item_bg background.
     */
    private static class PushHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView date;
        TextView appName;
        RadioButton check;
        View deleteBtn;
        View divider;

        private static PushHolder createHolder(LayoutInflater inflater, ViewGroup parent,
                View.OnClickListener listener, boolean clickable) {
            View view = inflater.inflate(R.layout.select_deivce, parent, false);
            return new PushHolder(view, listener, clickable);
        }

        private PushHolder(View itemView, View.OnClickListener listener, boolean clickable) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            name = itemView.findViewById(R.id.text1);
            date = itemView.findViewById(R.id.text2);
            appName = itemView.findViewById(R.id.text3);
            divider = itemView.findViewById(com.warkiz.widget.R.id.divider);
            deleteBtn = itemView.findViewById(R.id.delete_btn);

            deleteBtn.setOnClickListener(listener);
            if (clickable) {
                itemView.setOnClickListener(listener);
            } else {
                UiUtils.setBackgroundResource(itemView, R.drawable.item_bg);
            }
        }
    }

    /**
     * Reuses the push row layout but swaps in the SMS icon and hides the app name, date and delete
     * button, none of which the OTP binding fills.
     */
    private static class OtpHolder extends PushHolder {

        private static OtpHolder createHolder(LayoutInflater inflater, ViewGroup parent,
                View.OnClickListener listener, boolean clickable) {
            View view = inflater.inflate(R.layout.select_deivce, parent, false);
            return new OtpHolder(view, listener, clickable);
        }

        private OtpHolder(View itemView, View.OnClickListener listener, boolean clickable) {
            super(itemView, listener, clickable);
            ImageView icon = itemView.findViewById(R.id.device_type);
            icon.setImageResource(R.drawable.ic_sms);
            appName.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies the Context used for inflation and receives the device reference of a selected or
     * deleted row.
     */
    public interface Host {

        Context getContext();

        void onSelectDevice(String mdseRef);

        void onDeleteDevice(String mdseRef);
    }
}
