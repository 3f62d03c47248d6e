/*
 * Shows a list of bitmaps as grid cells. For each position, getView inflates grid_layout and puts
 * the bitmap at that index into the cell's ImageView. The same list is handed to ArrayAdapter,
 * which reports its size as the item count.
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

import java.util.ArrayList;

public class GridAdapter extends ArrayAdapter{

    private Context listContext;
    private ArrayList<Bitmap> bitmaps;
    private Bitmap bitmap;
    private LayoutInflater  layoutInflater;


    /**
     * The layout id goes only to the superclass, while getView always inflates grid_layout.
     * listItems is stored by reference, so later changes to that list show through here and in the
     * superclass count.
     */
    public GridAdapter(@NonNull Context listContext, int gvItemLayoutId, @NonNull ArrayList<Bitmap> listItems)
    {
        super(listContext, gvItemLayoutId, listItems);
        this.listContext = listContext;
        this.bitmaps = listItems;

        layoutInflater = (LayoutInflater) listContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new cell is inflated with no parent on every call, whatever convertView holds.
        View gridView = View.inflate(listContext, R.layout.grid_layout, null);

        ImageView imageView = (ImageView)gridView.findViewById(R.id.imageView);
        // position comes from the superclass count over this same list, so it stays in range while
        // the list is unchanged.
        imageView.setImageBitmap(bitmaps.get(position));

        return gridView;
    }

}
