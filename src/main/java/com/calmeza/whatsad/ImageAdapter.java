/*
 * Shows ad images one per page in a ViewPager, loaded from URLs with Picasso. Tapping a page puts
 * the whole URL list, the page index and a non-chat flag into Globals, then opens FullSizeImage,
 * which reads them from there.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter
{
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    AdImageLoader imageLoader;
    private ArrayList<String> imageUrls;

    /**
     * imageUrls is stored by reference. If it changes, the pager must be told through
     * notifyDataSetChanged before counts and positions can be trusted.
     */
    ImageAdapter(Context context, ArrayList<String> imageUrls) {
        this.imageUrls=imageUrls;
        this.context = context;
        imageLoader = new AdImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view. The cast expects slider_image's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.slider_image, container, false);
        final ImageView imageView = itemView.findViewById(R.id.sliding_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FullSizeImage reads the images and the tapped position from Globals, so they
                // are set here, as ad images, before it opens.
                Globals.stringArrayList = imageUrls;
                Globals.imageposition = position;
                // Setting this flag to false makes ImageAdapterLarge load these URLs with Picasso
                // rather than through its chat-image path.
                Globals.isChatimage = false;
                Intent intent = new Intent(context, FullSizeImage.class);
                context.startActivity(intent);
            }
        });

        // The image loads in the background and shows no_image if the load fails.
        Picasso.get().load(imageUrls.get(position).toString()).error(R.mipmap.no_image).into(imageView);

        // The page is added to the container here, and destroyItem removes it again by the same
        // view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
