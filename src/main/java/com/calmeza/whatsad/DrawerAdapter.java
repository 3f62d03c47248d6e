/*
 * Adapter that turns each DrawerModel into one TextView row, with the icon drawn to the left of
 * the name. Rows are rebuilt from the model on every getView call, so a change to the list shows
 * after the adapter is notified.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeza.whatsad.Models.DrawerModel;

import java.util.ArrayList;

/**
 * Drawer rows, an icon and a name each. It shows the list object it was given, so entries that
 * the caller removes later are gone from the drawer too.
 */
public class DrawerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<DrawerModel> drawerModels;

    public DrawerAdapter(Context context, ArrayList<DrawerModel> drawerModels) {
        this.context = context;
        this.drawerModels = drawerModels;
    }

    @Override
    public int getCount() {
        return drawerModels.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable once entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is already a TextView, and every property is set
        // again below so no state carries over from its old position.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px of padding on each side and
        // between the icon and the text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding);
        // drawerImage is a drawable resource id placed on the left. The zeros mean no drawable on
        // the top, right and bottom.
        row.setCompoundDrawablesWithIntrinsicBounds(drawerModels.get(position).drawerImage, 0, 0, 0);
        row.setText(drawerModels.get(position).drawerName);
        return row;
    }
}
