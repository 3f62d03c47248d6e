/*
 * Feeds a ViewPager one page per image URL. instantiateItem inflates messagedialogimage, loads the
 * URL into its image view with Glide, adds the page to the container and returns the page view
 * itself as the page key. destroyItem removes that view again, and isViewFromObject compares by
 * identity. The page root must be a RelativeLayout, because both of those methods cast the key to
 * it.
 */
package com.calmeza.whatsad.ChatModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.calmeza.whatsad.R;

import java.util.ArrayList;

public class DialogImageAdapter extends PagerAdapter {
    /*tracking purpose*/
    private static final String TAG = "DialogImageAdapter";

    /*context*/
    Context context;
    LayoutInflater inflater;

    /*image Urls*/
    private ArrayList<String> imageurls;

    public DialogImageAdapter(Context context, ArrayList<String> imageurls) {
        this.context = context;
        // The list is kept by reference, so the page count follows later changes to the caller's
        // list.
        this.imageurls = imageurls;
        inflater = LayoutInflater.from(context);
    }

    /**
     * One page per image URL given to the constructor.
     */
    @Override
    public int getCount() {
        return imageurls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so an identity check is enough to
        // pair them.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = inflater.inflate(R.layout.messagedialogimage, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.dialog_imageview);

        Glide.with(context).load(imageurls.get(position)).into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove the page view from the ViewPager
        container.removeView((RelativeLayout) object);

    }
}
