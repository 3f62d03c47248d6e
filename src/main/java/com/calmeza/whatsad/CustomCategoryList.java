/*
 * Shows each category as a grid cell with its name and an image loaded by Picasso, and opens
 * ChildCategory when a cell is tapped. getCount and getItem read the list passed to the
 * constructor. Each cell's click listener captures its position, so it passes on that category's
 * id, name and sub-categories.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.calmeza.whatsad.Models.Category;

import java.util.ArrayList;

public class CustomCategoryList extends ArrayAdapter {


    private Context myContext;
    private LayoutInflater layoutInflater;
    private ArrayList<Category> arrayList;
    AdImageLoader adImageLoader;

    public CustomCategoryList(@NonNull Context context, int resource, @NonNull ArrayList<Category> objects) {
        super(context, resource, objects);
        myContext = context;
        arrayList = objects;
        adImageLoader = new AdImageLoader(getContext());
        layoutInflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View rowView = View.inflate(myContext, R.layout.grid_view_layout, null);
        ImageView imageView = rowView.findViewById(R.id.iamges);
        TextView textView = rowView.findViewById(R.id.animal_name);

            textView.setText(arrayList.get(position).getName());

        //Load images
        Picasso.get().load(arrayList.get(position).getImage()).error(R.mipmap.no_image).into(imageView);


        // Each new view gets its own listener bound to the final position, so a tap sends the data
        // of the row that view was drawn for.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getContext(), ChildCategory.class);
                intent.putExtra("main_id", arrayList.get(position).getId());
                intent.putExtra("name", arrayList.get(position).getName());
                // ChildCategory receives these three values under the keys used here.
                intent.putExtra("catenamegories", arrayList.get(position).getSub_Categories());

                getContext().startActivity(intent);

            }
        });

        return rowView;
    }


}
