/*
 * Collects a new ad and posts it. onCreate binds the form, fills the seller fields and location
 * from the Login prefs, and builds three cascading spinners from the category tree in
 * Globals.homeData. Each selection replaces the level below and tries to reselect subId or
 * subChildId. Submit checks the required fields, and send posts the ad; outcome stores the reply.
 * On success, upload sends the gallery images picked through onActivityResult under the new ad id,
 * and saved then closes the form. AdEdit overrides send, deleteVideo and saved to reuse this flow.
 */
package com.calmeza.whatsad;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ad form: category levels from Globals.homeData, cities from Globals.allcities, seller and
 * location from the Login prefs. Posts with postAd, then sends the picked images for the new ad;
 * AdEdit reuses the form for editAd.
 */
public class AdSubmit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every field is read through text(), which trims, so whitespace-only input counts as empty.
     */
    EditText titleField, priceField, descriptionField, sellerNameField, sellerContactField, yearField,
            fuelField, kmField, petColorField, breedField, jobTypeField, salaryPeriodField, salary1Field,
            salary2Field, posTypeField, furnishedField, roomsField, sqFeetField, nearestAreaField, videoUrlField;
    Spinner categorySpinner, subcategorySpinner, childSpinner, citySpinner;
    GridView imagesGrid;
    Button addImagesButton, uploadVideoButton, deleteVideoButton, submitButton;
    AVLoadingIndicatorView loadingIndicator;
    SharedPreferences loginPrefs;
    String user_id, firebase_id, lati, longi;
    // ids picked once their level is filled (AdEdit sets them from the ad)
    String subId = "", subChildId = "";
    /**
     * categories is the root level; subCategories and childCategories are replaced by the spinner
     * listeners. idAt reads the selected item from each level.
     */
    JSONArray categories, subCategories, childCategories;
    /**
     * Globals.allcities without its first entry, so position i in citySpinner is cities.get(i).
     */
    ArrayList<CitiesCustomClass> cities = new ArrayList<>();
    // images picked from the gallery: shown in images_grid, sent once the ad is saved
    ArrayList<Bitmap> pickedImages = new ArrayList<>();
    /**
     * Kept in step with pickedImages: each pick appends to both. The paths are what upload sends;
     * the bitmaps are only for display.
     */
    ArrayList<String> pickedPaths = new ArrayList<>();
    GridAdapter pickedAdapter;
    /**
     * The last status-100 body from outcome; postedId reads it, so it must run after outcome has
     * stored it.
     */
    Pojo_Universal reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_form);

        titleField = findViewById(R.id.title);
        priceField = findViewById(R.id.price);
        descriptionField = findViewById(R.id.description);
        sellerNameField = findViewById(R.id.seller_name);
        sellerContactField = findViewById(R.id.seller_contact);
        yearField = findViewById(R.id.year);
        fuelField = findViewById(R.id.fuel);
        kmField = findViewById(R.id.km_driven);
        petColorField = findViewById(R.id.pet_color);
        breedField = findViewById(R.id.breed);
        jobTypeField = findViewById(R.id.job_type);
        salaryPeriodField = findViewById(R.id.salary_period);
        salary1Field = findViewById(R.id.salary_range_1);
        salary2Field = findViewById(R.id.salary_range_2);
        posTypeField = findViewById(R.id.pos_type);
        furnishedField = findViewById(R.id.furnished);
        roomsField = findViewById(R.id.rooms);
        sqFeetField = findViewById(R.id.sq_feet);
        nearestAreaField = findViewById(R.id.nearest_area);
        videoUrlField = findViewById(R.id.vedio_url);
        categorySpinner = findViewById(R.id.category);
        subcategorySpinner = findViewById(R.id.subcategory);
        childSpinner = findViewById(R.id.subcategory_child);
        citySpinner = findViewById(R.id.city);
        imagesGrid = findViewById(R.id.images_grid);
        addImagesButton = findViewById(R.id.add_images);
        uploadVideoButton = findViewById(R.id.upload_video);
        deleteVideoButton = findViewById(R.id.delete_video);
        submitButton = findViewById(R.id.submit);
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator("LineSpinFadeLoaderIndicator");

        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        user_id = loginPrefs.getString("id", "");
        firebase_id = loginPrefs.getString("firebase_id", "");
        lati = loginPrefs.getString("lati", "");
        longi = loginPrefs.getString("longi", "");
        sellerNameField.setText(loginPrefs.getString("name", ""));
        sellerContactField.setText(loginPrefs.getString("phn", ""));

        // When homeData is not valid JSON or has no "Categories" array, the spinners stay empty
        // and idAt returns "".
        try {
            categories = new JSONObject(Globals.homeData).getJSONArray("Categories");
        } catch (JSONException e) {
            categories = new JSONArray();
        }
        subCategories = new JSONArray();
        childCategories = new JSONArray();
        categorySpinner.setAdapter(namesAdapter(categories));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, a category at position 2 with a nested "Categories" array of 3
                // items gives a 3-item subcategory list; a category without one gives an empty
                // list.
                subCategories = levelBelow(categories, position);
                subcategorySpinner.setAdapter(namesAdapter(subCategories));
                // indexOf returns 0 when subId is "" or not found, so a new ad starts on the first
                // subcategory.
                subcategorySpinner.setSelection(indexOf(subCategories, subId));
                // With no subcategory selected, the subcategory listener does nothing, so the
                // child level is cleared here.
                if (subCategories.length() == 0) {
                    childCategories = new JSONArray();
                    childSpinner.setAdapter(namesAdapter(childCategories));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        subcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                childCategories = levelBelow(subCategories, position);
                childSpinner.setAdapter(namesAdapter(childCategories));
                childSpinner.setSelection(indexOf(childCategories, subChildId));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // index 0 of Globals.allcities is "All", which is no place to post in
        ArrayList<String> cityNames = new ArrayList<>();
        // Starts at 1 to skip the "All" entry.
        for (int i = 1; i < Globals.allcities.size(); i++) {
            cities.add(Globals.allcities.get(i));
            cityNames.add(Globals.allcities.get(i).getName());
        }
        citySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cityNames));

        pickedAdapter = new GridAdapter(this, R.layout.grid_layout, pickedImages);
        imagesGrid.setAdapter(pickedAdapter);
        // The grid stays hidden until the first pick; the delete-video button stays hidden unless
        // AdEdit shows it.
        imagesGrid.setVisibility(View.GONE);
        deleteVideoButton.setVisibility(View.GONE);
        addImagesButton.setOnClickListener(this);
        uploadVideoButton.setOnClickListener(this);
        deleteVideoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_images:
                // Without storage permission a request is made with code 123, and picking resumes
                // in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                } else {
                    pickImage();
                }
                break;
            case R.id.upload_video:
                startActivity(new Intent(this, YouTubeUpload.class));
                break;
            case R.id.delete_video:
                deleteVideo();
                break;
            case R.id.submit:
                // The && chain stops at the first empty field, so only that field gets the error
                // and focus.
                if (filled(titleField) && filled(priceField) && filled(descriptionField)
                        && filled(sellerNameField) && filled(sellerContactField)) {
                    // A position of -1 means nothing is selected, for example when the category
                    // list is empty.
                    if (categorySpinner.getSelectedItemPosition() < 0 || citySpinner.getSelectedItemPosition() < 0) {
                        Toast.makeText(this, "Please select category and city", Toast.LENGTH_SHORT).show();
                    } else {
                        // Shown here and hidden by outcome on every answer.
                        loadingIndicator.show();
                        send();
                    }
                }
                break;
        }
    }

    private void pickImage() {
        // Request code 2 is matched in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                Toast.makeText(this, "Please grant storage permission to add images", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The file path is read from the DATA column of the returned URI; each pick adds
            // exactly one path and one bitmap.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            pickedPaths.add(path);
            // The full decoded bitmap is kept in memory for the grid.
            pickedImages.add(BitmapFactory.decodeFile(path));
            pickedAdapter.notifyDataSetChanged();
            imagesGrid.setVisibility(View.VISIBLE);
        }
    }

    protected void send() {
        // Indexes cities directly, because both cities and citySpinner skip "All".
        CitiesCustomClass city = cities.get(citySpinner.getSelectedItemPosition());
        Api_Service.getPostservice()
                .postAd("android", text(titleField), idAt(categories, categorySpinner), idAt(subCategories, subcategorySpinner),
                        idAt(childCategories, childSpinner), text(priceField), text(videoUrlField), text(descriptionField),
                        text(sellerNameField), text(sellerContactField), city.getProvince_id(), city.getId(),
                        text(yearField), text(fuelField), text(kmField), text(petColorField), text(breedField),
                        text(jobTypeField), text(salaryPeriodField), text(salary1Field), text(salary2Field),
                        text(posTypeField), text(furnishedField), text(roomsField), text(sqFeetField),
                        text(nearestAreaField), lati, longi, user_id, firebase_id)
                .enqueue(outcome("Ad posted successfully", () -> upload(postedId(), this::saved)));
    }

    /** The new ad's id from postAd's reply data ({"message":..,"ad_id":..}, encrypted). */
    private String postedId() {
        // Returns "" when decryption or JSON parsing fails, and upload then sends that empty id.
        try {
            byte[] data = new AES256JNCryptor().decryptData(Base64.decode(reply.getData(), Base64.DEFAULT),
                    Globals.decryption_key.toCharArray());
            return new JSONObject(new String(data)).getString("ad_id");
        } catch (CryptorException | JSONException e) {
            return "";
        }
    }

    /** Sends the picked images for the ad in one request, off the main thread as MyProfile.upload does; then runs then. */
    void upload(final String adId, final Runnable then) {
        // With no picked images, then runs at once on the calling thread and no request is made.
        if (pickedPaths.isEmpty()) {
            then.run();
            return;
        }
        loadingIndicator.show();
        // The upload runs on a plain thread; all UI work goes back through runOnUiThread.
        new Thread(() -> {
            try {
                MyProfile.MultipartLargeUtility multipart =
                        new MyProfile.MultipartLargeUtility(Globals.baseUrl + "adImageUpload.php", "UTF-8", true);
                multipart.addFormField("ad_id", adId);
                for (String path : pickedPaths) {
                    // All files share the one array field "uploaded_file[]", in pick order.
                    multipart.addFilePart("uploaded_file[]", new File(path));
                }
                multipart.finish();
            } catch (IOException ex) {
                ex.printStackTrace();
                // After an IOException the toast shows, and the block below still runs then, so
                // the form closes either way.
                runOnUiThread(() -> Toast.makeText(this, "Images not sent, try again", Toast.LENGTH_LONG).show());
            }
            runOnUiThread(() -> {
                loadingIndicator.hide();
                then.run();
            });
        }).start();
    }

    /**
     * An empty hook for AdEdit; its button starts hidden here.
     */
    protected void deleteVideo() {
    }

    /** After a saved ad: the form closes. */
    protected void saved() {
        finish();
    }

    /** Tells how a call went; on success shows done and runs then. */
    Callback<Pojo_Universal> outcome(final String done, final Runnable then) {
        return new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Hidden on every response, success or not.
                loadingIndicator.hide();
                if (response.body() == null) {
                    Toast.makeText(AdSubmit.this, "data null", Toast.LENGTH_LONG).show();
                } else if (response.body().getStatus() != null && response.body().getStatus().equalsIgnoreCase("100")) {
                    // reply is stored before then.run, so postedId in send's success step reads
                    // this response.
                    reply = response.body();
                    Toast.makeText(AdSubmit.this, done, Toast.LENGTH_SHORT).show();
                    then.run();
                } else {
                    Toast.makeText(AdSubmit.this, "error, try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.hide();
                Toast.makeText(AdSubmit.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        };
    }

    private boolean filled(EditText field) {
        if (text(field).isEmpty()) {
            // Marks the empty field and moves focus to it.
            field.setError("Please Fill the require Field");
            field.requestFocus();
            return false;
        }
        return true;
    }

    static String text(EditText field) {
        return field.getText().toString().trim();
    }

    ArrayAdapter<String> namesAdapter(JSONArray level) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < level.length(); i++) {
            // Names are added in array order, so spinner position i matches level index i; idAt
            // and levelBelow rely on that.
            names.add(level.optJSONObject(i).optString("name"));
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names);
    }

    /**
     * Returns an empty array, never null, for an out-of-range position or an item without a nested
     * "Categories" array.
     */
    static JSONArray levelBelow(JSONArray level, int position) {
        JSONObject item = level.optJSONObject(position);
        JSONArray below = item == null ? null : item.optJSONArray("Categories");
        return below == null ? new JSONArray() : below;
    }

    static int indexOf(JSONArray level, String id) {
        for (int i = 0; i < level.length(); i++) {
            if (level.optJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        // 0 when the id is absent or the level is empty, so callers select the first item.
        return 0;
    }

    static String idAt(JSONArray level, Spinner spinner) {
        // A spinner with nothing selected reports -1, optJSONObject gives null, and the id sent is
        // "".
        JSONObject item = level.optJSONObject(spinner.getSelectedItemPosition());
        return item == null ? "" : item.optString("id");
    }
}
