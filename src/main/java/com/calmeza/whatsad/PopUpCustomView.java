/*
 * Adapts a list of categories into rows showing each category's name and its image loaded with
 * Picasso. Globals.isFirstCategory is read on every getView to choose which of two ImageViews
 * shows the image, and the other one is hidden. getCount and getItem read the same list that was
 * passed to the superclass.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calmeza.whatsad.Models.Category;

import java.util.ArrayList;

public class PopUpCustomView extends ArrayAdapter {


    private Context myContext;
    private ArrayList<Category> categories;
    private LayoutInflater layoutInflater;
    /**
     * objects is kept by reference, so later changes to that list show up in getCount and getView.
     */
    public PopUpCustomView(Context context, int resource, ArrayList<Category> objects) {
        super(context, resource, objects);
        myContext = context;
        categories = objects;
        layoutInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh popup_xml row is inflated on every call and convertView is overwritten, so each
        // row is built from scratch.
        convertView = View.inflate(myContext, R.layout.popup_xml, null);
        ImageView catImage = (ImageView) convertView.findViewById(R.id.cat_image);
        ImageView catImage2 = (ImageView) convertView.findViewById(R.id.cat_image2);
        TextView catName = (TextView) convertView.findViewById(R.id.cat_text);
        catName.setText(categories.get(position).getName());
        // The flag is read at bind time, so rows bound after it changes use the other image view.
        if(Globals.isFirstCategory){
            catImage.setVisibility(View.VISIBLE);
            catImage2.setVisibility(View.GONE);
            // R.mipmap.no_image replaces the image when loading fails.
            Picasso.get().load(categories.get(position).getImage())
                    .error(R.mipmap.no_image)
                    .into(catImage);
        }
        else{
            catImage.setVisibility(View.GONE);
            catImage2.setVisibility(View.VISIBLE);
            Picasso.get().load(categories.get(position).getImage())
                    .error(R.mipmap.no_image)
                    .into(catImage2);
        }

        return convertView;
    }


}
