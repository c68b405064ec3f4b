package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;

/**
 * The side menu of MainActivity: the bank's logo and, for a logged-in user, the items of
 * DrawerMenuHelper. It hands the screen to show to its Host; when the user is logged out it puts up
 * the entry screen (PIN, greetings or login mode).
 */
public class DrawerMenuLayout extends LinearLayout implements View.OnClickListener {

    public interface Host {
        void onDrawerItemClick(Fragment fragment, boolean replace, int order);

        void showDialog(DialogFragment dialogFragment);
    }

    private final ImageView logo;
    private final LinearLayout items;
    private boolean logged;
    private boolean needRequestParentLayout;
    private int currentSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
    private int previousSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
    private int rssCount;

    public DrawerMenuLayout(Context context) {
        this(context, null);
    }

    public DrawerMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        logo = new ImageView(context);
        logo.setImageResource(R.drawable.menu_header_logo);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        logo.setPadding(pad, pad * 2, pad, pad);
        addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private Host getHost() {
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Host)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Host ? (Host) context : null;
    }

    private void buildItems() {
        items.removeAllViews();
        if (!logged) return;
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int order = 0; order < DrawerMenuHelper.getCount(); order++) {
            TextView item = new TextView(getContext());
            String title = getContext().getString(DrawerMenuHelper.TITLES[order]);
            if (order == DrawerMenuHelper.NEWS_ORDER && rssCount > 0) {
                title = title + " (" + rssCount + ")";
            }
            item.setText(title);
            item.setTag(order);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(ContextCompat.getColor(getContext(),
                    order == currentSelectedPos ? R.color.accent_color : android.R.color.black));
            item.setOnClickListener(this);
            items.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        needRequestParentLayout = true;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            setSelectedItem((Integer) tag);
        }
    }

    /**
     * Opens the item's screen: the main page replaces the stack, the others go over it.
     */
    public void setSelectedItem(int order) {
        previousSelectedPos = currentSelectedPos;
        currentSelectedPos = order;
        buildItems();
        Host host = getHost();
        if (host != null) {
            host.onDrawerItemClick(DrawerMenuHelper.createFragment(order),
                    order == DrawerMenuHelper.DEFAULT_PAGE_ORDER, order);
        }
    }

    public int getCurrentSelectedPos() {
        return currentSelectedPos;
    }

    public void selectPreviousView() {
        currentSelectedPos = previousSelectedPos;
        previousSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
        buildItems();
    }

    public Fragment getFirstPageAfterLogin() {
        currentSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
        return DrawerMenuHelper.createFragment(DrawerMenuHelper.DEFAULT_PAGE_ORDER);
    }

    public Drawable getLogo() {
        return logo.getDrawable();
    }

    public boolean isLogged() {
        return logged;
    }

    public void logged() {
        logged = true;
        currentSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
        buildItems();
    }

    /**
     * Marks the user logged out; with showEntry the entry screen replaces whatever is shown.
     */
    public void unLogged(boolean showEntry) {
        logged = false;
        currentSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
        previousSelectedPos = DrawerMenuHelper.DEFAULT_PAGE_ORDER;
        buildItems();
        if (showEntry) {
            changeEntryFragment();
        }
    }

    /**
     * Puts up the entry screen again (after a PIN was set or deleted).
     */
    public void changeEntryFragment() {
        Host host = getHost();
        if (host != null && !logged) {
            host.onDrawerItemClick(DrawerMenuHelper.createEntryFragment(), true, DrawerMenuHelper.DEFAULT_PAGE_ORDER);
        }
    }

    public void onBankChanged() {
        logo.setImageResource(R.drawable.menu_header_logo);
        buildItems();
    }

    public void onClose() {
        // Nothing is kept open inside the menu.
    }

    public boolean isNeedRequestParentLayout() {
        return needRequestParentLayout;
    }

    public void setNeedRequestParentLayout(boolean needRequestParentLayout) {
        this.needRequestParentLayout = needRequestParentLayout;
    }

    public void setRssCount(int count) {
        rssCount = count;
        buildItems();
    }

    /**
     * One news item less to read.
     */
    public void setRssDecrement() {
        if (rssCount > 0) setRssCount(rssCount - 1);
    }
}
