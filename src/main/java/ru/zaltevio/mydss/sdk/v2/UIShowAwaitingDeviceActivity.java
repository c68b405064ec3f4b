/*
 * Shows data about a device awaiting a decision and reports the user's choice to the listener held
 * by UIManager. initInterface reads a HashMap from the intent extra "data", wires the buttons and
 * fills the RecyclerView through DeviceDataAdapter, which turns each map entry into a name/value
 * row. Approve and Reject send the matching DSSDevicesManager.Action, while back navigation sends
 * an argument-less response. initViews uses the fields set in findViewsById, so those lookups must
 * run first.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class UIShowAwaitingDeviceActivity extends UIDSSActivity {

    private static final String TAG = "UIShowAwaitingDeviceActivity";

    private TextView btnApproveDevice;
    private TextView btnRejectDevice;
    private RecyclerView recyclerView;

    public UIShowAwaitingDeviceActivity() {
    }

    /**
     * Shows an up arrow with the SDK's back drawable; onOptionsItemSelected routes the home item
     * it produces to onBackPressed.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dsssdk_ic_back);
        }
    }

    private void initViews() {
        btnApproveDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(DSSDevicesManager.Action.Approve);
            }
        });

        btnRejectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(DSSDevicesManager.Action.Reject);
            }
        });

        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // content changes need no full relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * With no listener registered the choice is dropped silently; otherwise the value is passed on
     * unchanged, including the null sent by initInterface on failure.
     */
    private void sendResult(DSSDevicesManager.Action result) {
        if (UIManager.getResponseListener() != null) {
            UIManager.getResponseListener().response(result);
        }
    }

    protected static class DeviceDataAdapter extends RecyclerView.Adapter<DeviceDataViewHolder> {

        /**
         * Each row is a two-element array holding the name at index 0 and the value at index 1.
         */
        private ArrayList<String[]> data = new ArrayList<>();

        /**
         * Keeps only entries whose value is non-null and is not the text "null" in any letter
         * case, so {"model"="A1", "os"="NULL"} yields just the model row. Row order follows the
         * HashMap's iteration, not insertion order. A null map throws on keySet, which
         * initInterface catches.
         */
        protected DeviceDataAdapter(HashMap<String, String> data) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                if (value != null && !value.equalsIgnoreCase("null"))
                    this.data.add(new String[]{key, value});
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(DeviceDataViewHolder holder, int position) {
            holder.nameView.setText(data.get(position)[0]);
            holder.valueView.setText(data.get(position)[1]);

            // Holders are reused across positions, so the label and value styles are reapplied on
            // every bind.
            MyDss.getAppearance().applyTheme(holder.nameView, MyDss.getAppearance().getLabels().getKey());
            MyDss.getAppearance().applyTheme(holder.valueView, MyDss.getAppearance().getLabels().getValue());
        }

        @Override
        public DeviceDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dsssdk_listitem_device_data, parent, false);
            return new DeviceDataViewHolder(v);
        }

    }

    static class DeviceDataViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView valueView;

        DeviceDataViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.dsssdk_tvName);
            valueView = (TextView) v.findViewById(R.id.dsssdk_tvValue);
        }

    }

    @Override
    protected void applyTheme() {
        MyDss.getAppearance().applyTheme(toolbar, MyDss.getAppearance().getBaseAppearance().getMain());
        MyDss.getAppearance().applyTheme((View) findViewById(R.id.dsssdk_main_coordinator), MyDss.getAppearance().getViews().getMain());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_btn_approve_awaiting_device), MyDss.getAppearance().getButtons().getPrimary());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_btn_reject_awaiting_device), MyDss.getAppearance().getButtons().getSecondary());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_title), MyDss.getAppearance().getLabels().getH1());

        // Recolors the status bar only when statusBarColor is not -1 and the API level is at least
        // Lollipop, where Window.setStatusBarColor exists; the value is resolved as a color
        // resource id.
        if (MyDss.getAppearance().getBaseAppearance().statusBarColor != -1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(ContextCompat.getColor(this, MyDss.getAppearance().getBaseAppearance().statusBarColor));
    }

    @Override
    public void close(boolean isConnected) {
        // Finishes the screen only on disconnect; while connected it stays open.
        if (isConnected)
            return;

        finish();
    }

    @Override
    public void error(DSSError error) {
        toast(error.getMessage());
    }

    @Override
    public void error(DSSNetworkError error) {
        toast(error.getMessage());
    }

    @Override
    protected void findViewsById() {
        btnApproveDevice = (TextView) findViewById(R.id.dsssdk_btn_approve_awaiting_device);
        btnRejectDevice = (TextView) findViewById(R.id.dsssdk_btn_reject_awaiting_device);
        recyclerView = (RecyclerView) findViewById(R.id.dsssdk_awaiting_device_data_recyclerView);
    }

    @Override
    protected void initInterface() {
        try {
            // Unchecked cast; a missing extra gives null here, which fails in the adapter
            // constructor and lands in the catch below.
            HashMap<String,String> deviceData = (HashMap<String, String>) getIntent().getSerializableExtra("data");

            initActionBar();
            initViews();

            // init recyclerView
            DeviceDataAdapter adapter = new DeviceDataAdapter(deviceData);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // Any setup failure is logged and reported to the listener as a null action, and the
            // screen is left open.
            Logger2.logErrorWithThrowable(TAG, e.getMessage(), e);
            sendResult(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, then the listener is told the user left
        // without choosing, and the exit animation is replaced with a slide to the right.
        super.onBackPressed();
        if (UIManager.getResponseListener() != null)
            UIManager.getResponseListener().response();
        overridePendingTransition(R.anim.nothing, R.anim.slide_right_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection falls through to default handling.
        return true;
    }

    @Override
    protected void pause() {

    }

    @Override
    protected void setAttr() {
        setContentLayoutId(R.layout.dsssdk_layout_show_awaiting_device);
        setTAG(UIViewProfileActivity.class.getSimpleName());
    }

    @Override
    protected void startTest() {

    }

    @Override
    protected void updateUI() {

    }
}
