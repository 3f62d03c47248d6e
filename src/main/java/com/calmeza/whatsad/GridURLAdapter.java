/*
 * Shows a list of image URL strings as grid cells. For each position, getView inflates grid_layout
 * and has Picasso load the URL at that index into the cell's ImageView. Picasso loads in the
 * background, and the cell can be shown before its image arrives.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridURLAdapter extends ArrayAdapter {

    private Context listContext;
    private ArrayList<String> stringArrayList;
    private Bitmap bitmap;
    private LayoutInflater layoutInflater;


    /**
     * The same list backs both the superclass count and getView, so the two always agree on size.
     * The layout id is used only by the superclass.
     */
    public GridURLAdapter(@NonNull Context listContext, int gvItemLayoutId, @NonNull ArrayList<String> listItems) {
        super(listContext, gvItemLayoutId, listItems);
        this.listContext = listContext;
        this.stringArrayList = listItems;

        layoutInflater = (LayoutInflater) listContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh cell is inflated on every call, with no parent and no reuse of convertView.
        View gridView = View.inflate(listContext, R.layout.grid_layout, null);

        ImageView imageView = (ImageView) gridView.findViewById(R.id.imageView);
        // If the load fails, the cell shows no_image. The request is tied to imageView, so a later
        // load into the same view replaces it.
        Picasso.get().load(stringArrayList.get(position)).error(R.mipmap.no_image).into(imageView);

        return gridView;
    }

}
