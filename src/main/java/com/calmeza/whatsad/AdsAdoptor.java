/*
 * Builds one row per ad for a list widget from the ArrayList passed in, which is also handed to
 * ArrayAdapter. getView inflates a new row and applies the bundled font. It writes a US-grouped
 * rupee amount whose form depends on adType, sets the title, and loads the ad's picture with
 * Picasso or shows a placeholder. getCount and getItem read that same list directly.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calmeza.whatsad.Models.CategoryAds;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdsAdoptor extends ArrayAdapter {
    private ArrayList<CategoryAds> ads;
    private Context myContext;
    private LayoutInflater layoutInflater;
    /**
     * Compared case-insensitively with "jobs" in getView to choose between a salary range and a
     * single price.
     */
    String adType;

    public AdsAdoptor(Context context, int resource, ArrayList<CategoryAds> adArrayList, String adtype) {
        super(context, resource, adArrayList);
        this.myContext = context;
        this.ads = adArrayList;
        this.adType = adtype;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = View.inflate(myContext, R.layout.list_view, null);
        ImageView ads_image = v.findViewById(R.id.item_image);
        TextView price = v.findViewById(R.id.price);
        TextView discription = v.findViewById(R.id.discription);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Mosk+Bold+700.ttf");
        price.setTypeface(typeface);
        discription.setTypeface(typeface);
        // A null adType leaves the price text as the layout sets it. Only the amount shown is
        // parsed: both salaries for a job ad, the price for any other.
        if (adType != null) {

            if (adType.toLowerCase().equalsIgnoreCase("jobs")) {
                // Each salary string must parse as a double, or Double.parseDouble throws
                // NumberFormatException before the row is returned. Example: "25000" and "40000"
                // show as "Rs 25,000 to 40,000".
                final double salary1 = Double.parseDouble(ads.get(position).getSallery1());
                final double salary2 = Double.parseDouble(ads.get(position).getSallery2());
                price.setText("Rs " + NumberFormat.getNumberInstance(Locale.US).format((salary1)) + " to " + NumberFormat.getNumberInstance(Locale.US).format((salary2)));

            } else {
                // Example: a price of "1500000" shows as "Rs 1,500,000"; the US number format
                // keeps at most three decimals.
                final double amount = Double.parseDouble(ads.get(position).getPrice());
                price.setText("Rs " + NumberFormat.getNumberInstance(Locale.US).format((amount)));

            }


        }
        discription.setText(ads.get(position).getTitle());

        // The image list must hold at least one entry, or get(imageCount - 1) throws.
        int imageCount = ads.get(position).getImage().size();
        Log.d("",ads.get(position).getAd_id());

        // Only the last image entry decides whether the placeholder is shown. When it is
        // non-empty, the first entry is the one loaded. An ad parsed with no images holds [""] and
        // so gets the placeholder.
        if (ads.get(position).getImage().get(imageCount-1).isEmpty()) {
            ads_image.setImageResource(R.mipmap.no_image);
        } else {
            try {
                // Picasso loads in the background, scales to 200 by 170 pixels and swaps in the
                // placeholder if the load fails. The catch covers exceptions thrown while the
                // request is built.
                Picasso.get().load(ads.get(position).getImage().get(0))
                        .resize(200, 170)
                        .error(R.mipmap.no_image).into(ads_image);
            } catch (Exception e) {
                e.printStackTrace();
                ads_image.setImageResource(R.mipmap.no_image);
            }
        }
        return v;
    }
}
