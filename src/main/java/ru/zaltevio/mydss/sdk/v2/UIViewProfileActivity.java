/*
 * Shows the current user's profile as label/value rows and reports Confirm or Decline to
 * UIManager's response listener. initInterface sets up the up button and wires both buttons, then
 * calls showOperation, which parses the profile JSON held in DSSUsersManager options into rows for
 * ProfileAdapter. Back navigation sends an argument-less response instead of a result, and
 * startTest sends Confirm with no user input. findViewsById must run before initInterface, because
 * initViews and showOperation use the fields it sets.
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class UIViewProfileActivity extends UIDSSActivity {

    private static final String TAG = "UIViewProfileActivity";

    private TextView btnConfirmProfile;
    private TextView btnDeclineProfile;
    private RecyclerView recyclerView;

    /**
     * Shows an up arrow with the SDK's back drawable; onOptionsItemSelected turns a tap on it into
     * onBackPressed.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dsssdk_ic_back);
        }
    }

    private void initViews() {
        btnConfirmProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(DSSOperationsManager.OperationResult.Confirm);
            }
        });

        btnDeclineProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(DSSOperationsManager.OperationResult.Decline);
            }
        });

        // Declares that the list's own size is independent of its contents, so content changes do
        // not trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * With no listener registered the result is dropped silently; the call is a plain relay with
     * no state kept here.
     */
    private void sendResult(DSSOperationsManager.OperationResult result) {
        if (UIManager.getResponseListener() != null) {
            UIManager.getResponseListener().response(result);
        }
    }

    /**
     * Expects a JSON object with "keys" mapping ids to display labels and "values" mapping the
     * same ids to values. A row is built only for ids present in both, for example keys
     * {"a":"Name","b":"Phone"} with values {"a":"A1"} gives the single row ["Name","A1"]. If
     * either top-level field is absent, the list is empty.
     */
    private void showOperation() {
        String user = DSSUsersManager.getOptions().user.profile;

        List<String[]> items = new ArrayList<>();

        try {
            JSONObject ob = new JSONObject(user);

            if (ob.has("keys") && ob.has("values")) {
                JSONObject keys = ob.getJSONObject("keys");
                JSONObject values = ob.getJSONObject("values");
                Iterator<String> iterator = keys.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    if(values.has(key)){
                        items.add(new String[]{keys.getString(key), values.getString(key)});
                    }
                }
            }
        } catch (Exception e) {
            // After a parse error the rows collected before the failure are kept, and the adapter
            // is still installed, so the list may be empty or partial rather than missing.
            Logger2.logErrorWithThrowable(TAG, "Caught exception while showing an operation", e);
        }

        ProfileAdapter adapter = new ProfileAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    protected static class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {

        /**
         * Holds the caller's list itself, so the rows shown are exactly the entries of the list
         * built in showOperation.
         */
        private List<String[]> items;

        protected ProfileAdapter(List<String[]> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ProfileViewHolder holder, int position) {

            // Index 0 is the label taken from "keys" and index 1 the value taken from "values".
            String key = items.get(position)[0];
            String value = items.get(position)[1];

            holder.nameView.setText(key);
            holder.valueView.setText(value);

            // Holders are recycled, so the label and value styles are reapplied on each bind.
            MyDss.getAppearance().applyTheme(holder.nameView, MyDss.getAppearance().getLabels().getKey());
            MyDss.getAppearance().applyTheme(holder.valueView, MyDss.getAppearance().getLabels().getValue());
        }

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dsssdk_listitem_profile, parent, false);
            return new ProfileViewHolder(v);
        }

    }

    static class ProfileViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView valueView;

        ProfileViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.dsssdk_tvName);
            valueView = (TextView) v.findViewById(R.id.dsssdk_tvValue);
        }
    }

    @Override
    protected void applyTheme() {
        MyDss.getAppearance().applyTheme(toolbar, MyDss.getAppearance().getBaseAppearance().getMain());
        MyDss.getAppearance().applyTheme((View) findViewById(R.id.dsssdk_main_coordinator), MyDss.getAppearance().getViews().getMain());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_btn_confirm_profile), MyDss.getAppearance().getButtons().getPrimary());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_btn_decline_profile), MyDss.getAppearance().getButtons().getSecondary());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_title), MyDss.getAppearance().getLabels().getH1());

        // Recolors the status bar only when statusBarColor is not -1 and the API level is at least
        // Lollipop; the value is treated as a color resource id.
        if (MyDss.getAppearance().getBaseAppearance().statusBarColor != -1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(ContextCompat.getColor(this, MyDss.getAppearance().getBaseAppearance().statusBarColor));
    }

    @Override
    public void close(boolean isConnected) {
        // Finishes only on disconnect; a connected session keeps the screen open.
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
        btnConfirmProfile = (TextView) findViewById(R.id.dsssdk_btn_confirm_profile);
        btnDeclineProfile = (TextView) findViewById(R.id.dsssdk_btn_decline_profile);
        recyclerView = (RecyclerView) findViewById(R.id.dsssdk_recyclerView);
    }

    @Override
    protected void initInterface() {
        initActionBar();
        initViews();
        showOperation();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, then the listener gets an argument-less
        // response meaning no choice was made, and the exit animation becomes a slide to the
        // right.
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
        // Returns true for every item, so no selection reaches default menu handling.
        return true;
    }

    @Override
    protected void pause() {

    }

    @Override
    protected void setAttr() {
        setContentLayoutId(R.layout.dsssdk_layout_view_profile);
        setTAG(UIViewProfileActivity.class.getSimpleName());
    }

    @Override
    protected void startTest() {
        // Confirms at once through the normal listener path, bypassing the buttons.
        sendResult(DSSOperationsManager.OperationResult.Confirm);
    }

    @Override
    protected void updateUI() {

    }
}
