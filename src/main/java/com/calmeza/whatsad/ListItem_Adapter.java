/*
 * Lets a RecyclerView show the rows that CustomSearchList builds. Each bind asks the list for a
 * fresh row view and places it inside a plain FrameLayout holder. Change reports from the list,
 * such as a finished filter, are forwarded as a full RecyclerView refresh. The item count and the
 * filter are also taken from the list, so both views always agree on which rows exist.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeza.whatsad.Models.CategoryAds;

import java.util.ArrayList;

/**
 * RecyclerView face of CustomSearchList: the rows, their taps and the title filter are
 * CustomSearchList's own.
 */
public class ListItem_Adapter extends RecyclerView.Adapter<ListItem_Adapter.Holder> implements Filterable {

    private final CustomSearchList rows;

    public ListItem_Adapter(Context context, ArrayList<CategoryAds> ads) {
        rows = new CustomSearchList(context, R.layout.list_items, ads);
        // Without this bridge, filtering would change the list's count while the RecyclerView kept
        // showing the old rows.
        rows.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // Full width and wrap-content height, so each row's own layout decides how tall it is.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Holders are reused, so the row from an earlier position has to be removed first;
        // otherwise two rows would stack in one frame.
        holder.frame.removeAllViews();
        // No convertView is passed, so every bind builds a new row view rather than recycling one.
        holder.frame.addView(rows.getView(position, null, holder.frame));
    }

    @Override
    public int getItemCount() {
        return rows.getCount();
    }

    @Override
    public Filter getFilter() {
        return rows.getFilter();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        Holder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }
}
