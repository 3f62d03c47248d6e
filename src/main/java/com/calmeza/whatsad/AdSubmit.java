package com.calmeza.whatsad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ad form: category levels from Globals.homeData, cities from Globals.allcities, seller and
 * location from the Login prefs. Posts with postAd; AdEdit reuses the form for editAd.
 */
public class AdSubmit extends AppCompatActivity implements View.OnClickListener {

    EditText titleField, priceField, descriptionField, sellerNameField, sellerContactField, yearField,
            fuelField, kmField, petColorField, breedField, jobTypeField, salaryPeriodField, salary1Field,
            salary2Field, posTypeField, furnishedField, roomsField, sqFeetField, nearestAreaField, videoUrlField;
    Spinner categorySpinner, subcategorySpinner, childSpinner, citySpinner;
    GridView imagesGrid;
    Button uploadVideoButton, deleteVideoButton, submitButton;
    AVLoadingIndicatorView loadingIndicator;
    SharedPreferences loginPrefs;
    String user_id, firebase_id, lati, longi;
    // ids picked once their level is filled (AdEdit sets them from the ad)
    String subId = "", subChildId = "";
    JSONArray categories, subCategories, childCategories;
    ArrayList<CitiesCustomClass> cities = new ArrayList<>();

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
                subCategories = levelBelow(categories, position);
                subcategorySpinner.setAdapter(namesAdapter(subCategories));
                subcategorySpinner.setSelection(indexOf(subCategories, subId));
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
        for (int i = 1; i < Globals.allcities.size(); i++) {
            cities.add(Globals.allcities.get(i));
            cityNames.add(Globals.allcities.get(i).getName());
        }
        citySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cityNames));

        imagesGrid.setVisibility(View.GONE);
        deleteVideoButton.setVisibility(View.GONE);
        uploadVideoButton.setOnClickListener(this);
        deleteVideoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_video:
                startActivity(new Intent(this, YouTubeUpload.class));
                break;
            case R.id.delete_video:
                deleteVideo();
                break;
            case R.id.submit:
                if (filled(titleField) && filled(priceField) && filled(descriptionField)
                        && filled(sellerNameField) && filled(sellerContactField)) {
                    if (categorySpinner.getSelectedItemPosition() < 0 || citySpinner.getSelectedItemPosition() < 0) {
                        Toast.makeText(this, "Please select category and city", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingIndicator.show();
                        send();
                    }
                }
                break;
        }
    }

    protected void send() {
        CitiesCustomClass city = cities.get(citySpinner.getSelectedItemPosition());
        Api_Service.getPostservice()
                .postAd("android", text(titleField), idAt(categories, categorySpinner), idAt(subCategories, subcategorySpinner),
                        idAt(childCategories, childSpinner), text(priceField), text(videoUrlField), text(descriptionField),
                        text(sellerNameField), text(sellerContactField), city.getProvince_id(), city.getId(),
                        text(yearField), text(fuelField), text(kmField), text(petColorField), text(breedField),
                        text(jobTypeField), text(salaryPeriodField), text(salary1Field), text(salary2Field),
                        text(posTypeField), text(furnishedField), text(roomsField), text(sqFeetField),
                        text(nearestAreaField), lati, longi, user_id, firebase_id)
                .enqueue(outcome("Ad posted successfully", this::saved));
    }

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
                loadingIndicator.hide();
                if (response.body() == null) {
                    Toast.makeText(AdSubmit.this, "data null", Toast.LENGTH_LONG).show();
                } else if (response.body().getStatus() != null && response.body().getStatus().equalsIgnoreCase("100")) {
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
            names.add(level.optJSONObject(i).optString("name"));
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names);
    }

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
        return 0;
    }

    static String idAt(JSONArray level, Spinner spinner) {
        JSONObject item = level.optJSONObject(spinner.getSelectedItemPosition());
        return item == null ? "" : item.optString("id");
    }
}
