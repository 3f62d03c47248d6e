/*
 * Adapter that lists categories, drawing each row from the main_catlist_item layout with the
 * category name in the medium font and its icon fetched by Glide. Row count and items come
 * straight from the list passed to the constructor.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmeza.whatsad.Models.Category;

import java.util.ArrayList;

public class CustomSubList extends ArrayAdapter{
    private LayoutInflater layoutInflater;
    private ArrayList<Category> arrayList;
    private Context myContext;


    public CustomSubList( Context context, int textViewResourceId,
                            ArrayList<Category> arrayList) {
        super(context, textViewResourceId, arrayList);
        this.myContext=context;
        this.arrayList=arrayList;
        layoutInflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Each call inflates a new row rather than reusing convertView, and the font is read from
        // assets every time.
        view = View.inflate(myContext, R.layout.main_catlist_item, null);
        TextView item_discription = (TextView) view.findViewById(R.id.main_text);
        ImageView itemImage=(ImageView)view.findViewById(R.id.subCateIcon);

        Typeface mediumFont= Typeface.createFromAsset(getContext().getAssets(),"fonts/Mosk+Medium+500.ttf");
        item_discription.setTypeface(mediumFont);

        // The icon loads asynchronously, so the text shows first and the image fills in once Glide
        // finishes.
        Glide.with(myContext).load(arrayList.get(position).getImage()).into(itemImage);
        item_discription.setText(arrayList.get(position).getName());


        return view;

    }



}
