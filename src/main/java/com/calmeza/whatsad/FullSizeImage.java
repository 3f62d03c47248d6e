/*
 * Pages full-size images through ImageAdapterLarge. It relies on the caller having set
 * Globals.stringArrayList and Globals.imageposition before starting it.
 */
package com.calmeza.whatsad;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

/**
 * Pages the images in Globals.stringArrayList at full size, starting at Globals.imageposition.
 */
public class FullSizeImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_size_image);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapterLarge(this, Globals.stringArrayList, Glide.with(this)));
        // Opens on the image the caller chose; a position beyond the list is clamped by ViewPager
        // to the nearest page.
        pager.setCurrentItem(Globals.imageposition);
    }
}
