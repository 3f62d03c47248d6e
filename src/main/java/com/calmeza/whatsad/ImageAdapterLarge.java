/*
 * Pager adapter for full-size images that picks its loader per page from Globals.isChatimage. For
 * chat images, a URL starting with "https:" is resolved to a download URL through Firebase Storage
 * and then loaded with the Glide RequestManager supplied by the caller. Other chat strings go to
 * Glide directly. Ad images are loaded with Picasso, with no_image as the fallback. Each page is a
 * sliding_large view, added in instantiateItem and removed in destroyItem.
 */
package com.calmeza.whatsad;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapterLarge extends PagerAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    AdImageLoader imageLoader;
    RequestManager glideManager;
    private ArrayList<String> imageUrls;

    /**
     * The RequestManager comes from the caller, so Glide loads follow that caller's lifecycle.
     * imageUrls is held by reference, not copied.
     */
    ImageAdapterLarge(Context context, ArrayList<String> imageUrls, RequestManager glideManager) {
        this.imageUrls = imageUrls;
        this.context = context;
        imageLoader = new AdImageLoader(context);
        this.glideManager = glideManager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view, and the cast expects sliding_large's root to be a
        // RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.sliding_large, container, false);
        final ImageView imageView = itemView.findViewById(R.id.sliding_image);
        // The flag is read each time a page is created, so it must be set before the pager builds
        // its pages. ImageAdapter sets it to false before opening the viewer.
        if (Globals.isChatimage) {

            // Only strings starting with "https:" take the Storage route. getReferenceFromUrl
            // throws IllegalArgumentException for a URL that is not a Firebase Storage location.
            if (imageUrls.get(position).startsWith("https:")) {
                // Reference to an image file in Firebase Storage
                StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrls.get(position).toString());
                // The download URL arrives asynchronously, and the image is set only when the task
                // completes.
                storageReference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // On failure, the problem is only logged and the page keeps an empty
                        // ImageView.
                        if (task.isSuccessful()) {
                            String downloadUrl = task.getResult().toString();
                            glideManager.load(downloadUrl).into(imageView);
                        } else {
                            // Handle failures
                            Log.w(ContentValues.TAG, "Getting download url was not successful.", task.getException());
                        }
                    }
                });
            } else {
                // Any other chat string is handed to Glide unchanged.
                glideManager.load(imageUrls.get(position).toString()).into(imageView);
            }


        } else {
            // Ad images fall back to no_image if loading fails.
            Picasso.get().load(imageUrls.get(position).toString()).error(R.mipmap.no_image).into(imageView);
        }

        // The page is attached to the container before being returned as its own key.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
