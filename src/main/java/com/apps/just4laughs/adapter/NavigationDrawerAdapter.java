/*
 * Fills the navigation drawer list with DrawerItem rows, each showing an icon and a name, and
 * handles taps on them. getView inflates a row once, keeps the row's views in a DrawerItemHolder
 * stored as the view's tag, and rebinds the position, icon and text on every call. A tap closes
 * the drawer through HomeActivity and then acts by row position. Position 0 opens AboutUsActivity
 * and position 1 opens FAQWebViewActivity, each only when the device is online and otherwise with
 * a no-connection toast. Position 2 shares the app link.
 */
package com.apps.just4laughs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.AboutUsActivity;
import com.apps.just4laughs.activities.FAQWebViewActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.models.DrawerItem;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context mContext;
    int layoutResID;
    List<DrawerItem> drawerItemList;
    private DebugLogManager logManager;

    public NavigationDrawerAdapter(Context mContext, int layoutResourceID,
                                   List<DrawerItem> listItems) {
        super(mContext, layoutResourceID, listItems);
        this.mContext = mContext;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        logManager = DebugLogManager.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (convertView == null) {

            // mContext must be an Activity, because the inflater is taken from it through a cast.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();
            view = inflater.inflate(layoutResID, parent, false);

            drawerHolder.rowBackground = view.findViewById(R.id.navRowBg);
            drawerHolder.itemName = view.findViewById(R.id.item_text);
            drawerHolder.uiIvrefer = view.findViewById(R.id.nav_drawer_ivrefer);
            drawerHolder.icon = view.findViewById(R.id.row_icon);

            view.setTag(drawerHolder);
            view.setClickable(true);
            final DrawerItemHolder clickHolder = drawerHolder;
            // The listener is attached only when a row is first inflated. It reads the position the
            // row was last bound to, so a recycled view acts for its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    HomeActivity.getInstance().closeDrawer();

                    // These are separate ifs rather than else-ifs, but only one can match because
                    // the position has a single value; any position above 2 only closes the
                    // drawer.
                    if (clickHolder.position == 0) {
                        clickHolder.uiIvrefer.setVisibility(View.GONE);
                        if (AppHelper.getInstance().isInternetOn()) {
                            mContext.startActivity(new Intent(mContext, AboutUsActivity.class));
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (clickHolder.position == 1) {
                        clickHolder.uiIvrefer.setVisibility(View.GONE);
                        if (AppHelper.getInstance().isInternetOn()) {
                            // Only rows 1 and 2 turn their background white on tap, and row 1 does
                            // so only when the device is online.
                            clickHolder.rowBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                            mContext.startActivity(new Intent(mContext, FAQWebViewActivity.class));
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (clickHolder.position == 2) {
                        clickHolder.uiIvrefer.setVisibility(View.GONE);

                        clickHolder.rowBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));

                        HomeActivity.getInstance().shareAppLink();

                    }
                }
            });


        } else {
            // A recycled row reuses the holder and the listener attached when the row was
            // inflated; only the data fields below are refreshed.
            drawerHolder = (DrawerItemHolder) view.getTag();
        }
        // This is set on every bind, for new and recycled rows alike, which is what keeps the
        // click listener pointing at the row's current position.
        drawerHolder.position = position;


        // The icon and the text both come from the DrawerItem at this position, and the icon is
        // loaded from its resource id.
        DrawerItem dItem = this.drawerItemList.get(position);


        drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(
                dItem.getImgResID()));
        drawerHolder.itemName.setText(dItem.getItemName());

        return view;
    }

    private static class DrawerItemHolder {
        TextView itemName;
        ImageView icon, uiIvrefer;
        RelativeLayout rowBackground;
        int position;
    }
}
