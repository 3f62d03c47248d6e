/*
 * Reuses AdSubmit's ad form to change an existing ad. onCreate runs the parent setup first, so the
 * fields, spinners and category data exist, then overwrites them from the intent extras. It also
 * sets subId and subChildId so the cascading spinner listeners reselect the stored levels.
 * Existing images are deleted one at a time on the server, and the video through the deleteVideo
 * hook. send swaps postAd for editAd, then uploads newly picked images and returns to My ads
 * through saved.
 */
package com.calmeza.whatsad;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.calmeza.whatsad.Pojo.Api_Service;

import java.util.ArrayList;


/**
 * The ad form of AdSubmit filled from the extras UsersAds puts, with the ad's images
 * (Globals.stringArrayList) and video to delete; saves with editAd, sends the images picked here
 * for the ad and returns to My ads.
 */
public class AdEdit extends AdSubmit {

    /**
     * ad_id names the ad in delImage, delVideo, editAd and the image upload.
     */
    String ad_id, video_url;
    /**
     * This is the same list object as Globals.stringArrayList, so a removal here also changes the
     * shared list.
     */
    ArrayList<String> imageUrls;
    GridURLAdapter imagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ad_id = intent.getStringExtra("ad_id");
        // These extras replace the user id and location the parent read from the Login prefs, so
        // the ad keeps its own values.
        user_id = intent.getStringExtra("user_id");
        lati = intent.getStringExtra("lati");
        longi = intent.getStringExtra("longi");
        video_url = intent.getStringExtra("video_url");
        // Set before the category selection below, so the spinner listeners select these ids in
        // the lower levels.
        subId = intent.getStringExtra("subid");
        subChildId = intent.getStringExtra("subchildid");

        titleField.setText(intent.getStringExtra("title"));
        descriptionField.setText(intent.getStringExtra("dis"));
        sellerNameField.setText(intent.getStringExtra("name"));
        sellerContactField.setText(intent.getStringExtra("contact"));
        priceField.setText(intent.getStringExtra("price"));
        yearField.setText(intent.getStringExtra("year"));
        kmField.setText(intent.getStringExtra("km"));
        petColorField.setText(intent.getStringExtra("age"));
        breedField.setText(intent.getStringExtra("breed"));
        jobTypeField.setText(intent.getStringExtra("job"));
        salaryPeriodField.setText(intent.getStringExtra("salleryp"));
        salary1Field.setText(intent.getStringExtra("sall1"));
        salary2Field.setText(intent.getStringExtra("sall2"));
        posTypeField.setText(intent.getStringExtra("posttype"));
        roomsField.setText(intent.getStringExtra("rooms"));
        sqFeetField.setText(intent.getStringExtra("sq"));
        nearestAreaField.setText(intent.getStringExtra("near"));
        videoUrlField.setText(video_url);

        // indexOf falls back to 0, the first category, when the stored id is absent.
        categorySpinner.setSelection(indexOf(categories, intent.getStringExtra("mainid")));
        // cities excludes the "All" entry, so index i here is also position i in citySpinner; with
        // no match, the spinner keeps its default.
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getId().equals(intent.getStringExtra("city_id"))) {
                citySpinner.setSelection(i);
            }
        }

        imageUrls = Globals.stringArrayList;
        imagesAdapter = new GridURLAdapter(this, R.layout.grid_layout, imageUrls);
        imagesGrid.setAdapter(imagesAdapter);
        imagesGrid.setVisibility(View.VISIBLE);
        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(AdEdit.this)
                        .setTitle("Delete")
                        .setMessage("Are you sure to delete this?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteImage(position);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        // The parent hides the delete button; it appears only when the ad has a video URL.
        if (video_url != null && !video_url.isEmpty()) {
            deleteVideoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server name is the text after the last '/', for example ".../ads/abc.jpg" gives
     * "abc.jpg". The grid item is removed only after a status-100 reply, at the position captured
     * when the dialog opened.
     */
    private void deleteImage(final int position) {
        String url = imageUrls.get(position);
        String image_name = url.substring(url.lastIndexOf('/') + 1);
        loadingIndicator.show();
        Api_Service.getPostservice().delImage(image_name, ad_id).enqueue(outcome("Deleted!", () -> {
            imageUrls.remove(position);
            imagesAdapter.notifyDataSetChanged();
        }));
    }

    @Override
    protected void deleteVideo() {
        loadingIndicator.show();
        // On success the URL field is cleared as well, so send does not post the deleted video
        // again.
        Api_Service.getPostservice().delVideo(video_url, ad_id).enqueue(outcome("Deleted!", () -> {
            video_url = "";
            videoUrlField.setText("");
            deleteVideoButton.setVisibility(View.GONE);
        }));
    }

    @Override
    protected void send() {
        // After editAd succeeds, upload sends the images picked here under the same ad_id, then
        // saved runs; if the save fails, neither runs.
        CitiesCustomClass city = cities.get(citySpinner.getSelectedItemPosition());
        // fuel and furnished are not among UsersAds' extras: left empty, they stay as stored
        Api_Service.getPostservice()
                .editAd(ad_id, text(titleField), idAt(categories, categorySpinner), idAt(subCategories, subcategorySpinner),
                        idAt(childCategories, childSpinner), text(priceField), text(videoUrlField), text(descriptionField),
                        text(sellerNameField), text(sellerContactField), city.getProvince_id(), city.getId(),
                        text(yearField), orNull(text(fuelField)), text(kmField), text(petColorField), text(breedField),
                        text(jobTypeField), text(salaryPeriodField), text(salary1Field), text(salary2Field),
                        text(posTypeField), orNull(text(furnishedField)), text(roomsField), text(sqFeetField),
                        text(nearestAreaField), lati, longi, user_id)
                .enqueue(outcome("Ad updated successfully", () -> upload(ad_id, this::saved)));
    }

    /**
     * Turns empty text into null, the value this form sends for fuel and furnished.
     */
    private static String orNull(String text) {
        return text.isEmpty() ? null : text;
    }

    /** After the save: back to My ads, which UsersAds closed when it opened this form. */
    @Override
    protected void saved() {
        // A new My ads screen is started rather than returned to.
        startActivity(new Intent(this, UsersAds.class));
        finish();
    }
}
