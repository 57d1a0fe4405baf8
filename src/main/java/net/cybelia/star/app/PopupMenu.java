/*
 * Shows a list of icon-and-title rows in a popup window. Items go into mItems through addItem, and
 * the inner MenuAdapter reads that list directly, so it is the single source for drawing and for
 * the item ids passed to the click listener. showAsDropDown refreshes the adapter first, which is
 * how later setTitle or setIcon calls on a stored item reach the screen. PopupMenuItem is a small
 * mutable holder of an id, an icon resource and a title.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.star.R;

/**
 * Overflow menu of icon + title rows shown under an anchor. The listener's id argument is the id
 * the item was added with. Items may change after being added; they are read again each time the
 * menu is shown.
 */
public class PopupMenu extends PopupWindow {

    private Context mContext;
    private ListView mListView;
    private MenuAdapter mAdapter;
    private ArrayList<PopupMenuItem> mItems = new ArrayList<PopupMenuItem>();

    public PopupMenu(Context context) {
        super(context);
        mContext = context;
        // The parent is null because the popup's content view has no parent yet; the list fills
        // the whole window.
        mListView = (ListView) LayoutInflater.from(context).inflate(R.layout.app_popup_menu, null);
        mAdapter = new MenuAdapter();
        mListView.setAdapter(mAdapter);
        setContentView(mListView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.app_popup_menu_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the window or the back key dismiss
        // the menu. The transparent background leaves the look to the row layouts.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void addItem(long id, int iconResId, int titleResId) {
        // The title resource is resolved to a string now, using the context passed to the
        // constructor.
        addItem(new PopupMenuItem(id, iconResId, mContext.getString(titleResId)));
    }

    public void addItem(PopupMenuItem item) {
        // A null item is ignored. Items are appended, so rows appear in the order they were added.
        if (item != null) {
            mItems.add(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Refreshes before showing, so titles or icons changed on stored items since the last show
        // are drawn.
        mAdapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public PopupMenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the id given in addItem, which the click listener receives as its id
            // argument. hasStableIds below relies on those ids being distinct.
            return mItems.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.app_popup_menu_item,
                        parent, false);
            }
            PopupMenuItem item = getItem(position);
            ImageView imageIcon = (ImageView) convertView.findViewById(R.id.appPopupMenuIcon);
            TextView textTitle = (TextView) convertView.findViewById(R.id.appPopupMenuTitle);
            // An icon of 0 means no icon: the view is hidden with GONE so the title takes its
            // space. Both branches set visibility because a recycled row may carry the other
            // state.
            if (item.getIcon() != 0) {
                imageIcon.setImageResource(item.getIcon());
                imageIcon.setVisibility(View.VISIBLE);
            } else {
                imageIcon.setVisibility(View.GONE);
            }
            textTitle.setText(item.getTitle());
            return convertView;
        }
    }

    public static class PopupMenuItem {
        private long mId;
        private int mIcon;
        private String mTitle;

        public PopupMenuItem(long id, int iconResId, String title) {
            mId = id;
            mIcon = iconResId;
            mTitle = title;
        }

        public long getId() {
            return mId;
        }

        public int getIcon() {
            return mIcon;
        }

        public void setIcon(int iconResId) {
            mIcon = iconResId;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }
}
