/*
 * Builds its view in code: a horizontal strip of categories, taken from a string-array resource,
 * above a centred text. Each category takes its position in the array as its id and starts
 * unselected. Choosing one calls selectItem through the adapter's Callback, and selectItem only
 * resets the text to the empty-list message.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.notifications_fragment.NotificationsCategory;
import ru.taltavia.faktura.multibank.ui.fragment.notifications_fragment.NotificationsCategoryAdapter;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The client's notifications by category (operations, security, offers, news): the categories to
 * filter by, then the notifications of the chosen ones.
 */
public class NotificationsFragment extends BaseFragment implements NotificationsCategoryAdapter.Callback {
    private NotificationsCategoryAdapter categoryAdapter;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The white background is set as an opaque ARGB colour directly on the root.
        root.setBackgroundColor(0xFFFFFFFF);

        RecyclerView categories = new RecyclerView(getContext());
        categories.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new NotificationsCategoryAdapter(this);
        ArrayList<NotificationsCategory> items = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.notifications_categories);
        // For example, an array of four names gives categories with ids 0 to 3, in the array's
        // order.
        for (int i = 0; i < names.length; i++) {
            items.add(new NotificationsCategory(i, names[i], false));
        }
        categoryAdapter.setItems(items);
        categories.setAdapter(categoryAdapter);
        root.addView(categories);

        emptyText = new TextView(getContext());
        // The id comes from resources, so the text can be found by id like a layout-inflated view.
        emptyText.setId(R.id.empty_text);
        // This converts 16 dp to pixels: at density 2.0 it is 32 px, and the top padding is twice
        // that, 64 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        emptyText.setPadding(pad, pad * 2, pad, pad);
        emptyText.setGravity(android.view.Gravity.CENTER);
        emptyText.setText(R.string.notifications_empty);
        root.addView(emptyText);
        return root;
    }

    @Override
    public void selectItem(@NonNull NotificationsCategory item) {
        // Selecting a category narrows the list; with no notifications the empty text stays.
        emptyText.setText(R.string.notifications_empty);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.notifications_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_notifications", null);
    }
}
