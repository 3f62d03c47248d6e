/*
 * Lists the ads of one category, optionally limited to a city, both taken from the launching
 * intent's "name" and "city" extras, and lets the user narrow the loaded list by typing. onCreate
 * wires the toolbar buttons and the search box, then searchurl shows the loading spinner and, when
 * a network is active, getAdByCategoryName sends the category name and city to the server. A
 * status "100" reply carries Base64 text that is decrypted with Globals.decryption_key and parsed
 * into CategoryAds for a ListItem_Adapter. The search button is enabled only after that adapter
 * exists, and the text watcher filters through it.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Models.CategoryAds;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesInList extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ListItem_Adapter adapter;
    ArrayList<CategoryAds> adsList;
    EditText searchEdit;

    ImageButton menuButton;
    ImageButton searchButton;
    ImageButton searchCloseButton;
    TextView titleText;

    Toolbar toolbar = null;
    Intent intent;
    AVLoadingIndicatorView loader;

    SharedPreferences loginPrefs;
    String userId, name,city;
    private String result_url = "";
    private String stream = null;
    String result;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search_drawer);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        loader = findViewById(R.id.avi);
        loader.setIndicator("LineSpinFadeLoaderIndicator");
        loader.setIndicatorColor(Color.parseColor("#696969"));
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        userId = loginPrefs.getString("id", "");

        titleText = (TextView) findViewById(R.id.text);
        searchEdit = (EditText)findViewById(R.id.searchEdit);
        menuButton = (ImageButton) findViewById(R.id.manu);
        searchButton = (ImageButton) findViewById(R.id.search);
        searchCloseButton = (ImageButton) findViewById(R.id.search2);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchCloseButton.setOnClickListener(this);
        // The search button starts disabled so search mode cannot be opened before any ads are
        // loaded; the response callback enables it right after setting the adapter.
        searchButton.setEnabled(false);
        searchButton.setClickable(false);

        adsList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        intent = getIntent();
        // Both extras are read without defaults; city is compared with equalsIgnoreCase just
        // below, so the launching screen has to supply it, with an empty string standing for all
        // cities.
        city = intent.getStringExtra("city");
        name = intent.getStringExtra("name");
        // An empty city gives the title "in All ", otherwise "in " plus the city, so a city of
        // "Paris" shows "in Paris".
        if (city.equalsIgnoreCase("")){
            titleText.setText("in All ");
        }else {
            titleText.setText("in " + city);
        }

        // Only afterTextChanged acts: it hands the whole current text to the adapter's Filter, and
        // before the ads load the adapter is null so typing does nothing.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter!= null) adapter.getFilter().filter(editable);
            }
        });

        searchurl();
    }

    /**
     * Called once from onCreate; with no active network only a toast appears and the spinner is
     * never shown.
     */
    public void searchurl() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            loader.show();
            // bringToFront moves the spinner to the top of its parent's drawing order so sibling
            // views do not cover it while loading.
            loader.bringToFront();
            getAdByCategoryName();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null;
    }

    private void getAdByCategoryName() {
        // The request is queued; onResponse and onFailure run later, and each of their branches
        // decides on its own whether to hide the spinner and what to tell the user.
        Api_Service.getPostservice().getAdByCategoryName(name,city).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Retrofit leaves the body null for a non-success HTTP code or an empty reply, and
                // this branch stops the spinner with a toast.
                if (response.body() == null) {
                    loader.hide();
                    Toast.makeText(CategoriesInList.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojo = response.body();
                    if (pojo != null) {
                        if (pojo.getStatus() != null) {
                            // Only status "100" is decoded; any other non-null status gives the
                            // "No ad available!" toast and hides the spinner.
                            if (pojo.getStatus().equalsIgnoreCase("100")) {
                                try {
                                    JNCryptor cryptor = new AES256JNCryptor();
                                    // The data field is Base64 text; malformed input throws
                                    // IllegalArgumentException, which reaches the catch for
                                    // Exception below and gives the retry toast.
                                    byte[] data = Base64.decode(pojo.getData(), Base64.DEFAULT);
                                    try {
                                        // Decryption takes the key as a char array password;
                                        // CryptorException from a wrong key or altered bytes is
                                        // caught further down, which hides the spinner without a
                                        // toast.
                                        byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                        result = new String(plaintext);
                                        if (result == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(CategoriesInList.this, "no add found with this search", Toast.LENGTH_LONG).show();
                                                    loader.hide();
                                                }
                                            });
                                        } else if (result.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(CategoriesInList.this, "You have no add yet", Toast.LENGTH_LONG).show();
                                                    loader.hide();
                                                }
                                            });
                                        } else {
                                            // This outer try handles decrypted text that is not a
                                            // JSON array: its catch hides the spinner, lists
                                            // nothing and shows no toast.
                                            try {
                                                JSONArray jsonArray = new JSONArray(result);
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // Each element has its own JSONException catch, so a
                                                    // failure there drops only that element and the loop
                                                    // goes on to the next.
                                                    try {
                                                        CategoryAds ad = new CategoryAds();
                                                        // A non-object element throws ClassCastException,
                                                        // which this catch does not take. It reaches the
                                                        // outer Exception handler, which hides the loader,
                                                        // shows no list and asks the user to retry.
                                                        JSONObject childObj = (JSONObject) jsonArray.get(i);
                                                        // optString gives an empty string for a missing key,
                                                        // so absent fields reach the model as empty strings
                                                        // rather than null.
                                                        ad.setAd_id(childObj.optString("id").toString());
                                                        ad.setTitle(childObj.optString("title").toString());
                                                        ad.setCity_id(childObj.optString("city_id").toString());
                                                        ad.setCategory_id(childObj.optString("category_id").toString());
                                                        ad.setCreated(childObj.optString("created_date").toString());
                                                        ad.setSub_category_id(childObj.optString("subcategory_id").toString());
                                                        ad.setSub_childcategory_id(childObj.optString("subcategory_child_id").toString());
                                                        ad.setPrice(childObj.optString("price").toString());
                                                        ad.setSeller_Firebase_id(childObj.optString("firebase_id").toString());
                                                        String images = childObj.optString("images").toString();
                                                        // Images arrive as one comma-separated string, and
                                                        // each name gets the base image URL prefixed. For
                                                        // example, "a.jpg,b.jpg" becomes base+"a.jpg" and
                                                        // base+"b.jpg"; an empty name stays empty.
                                                        ArrayList<String> items = new ArrayList<String>(Arrays.asList(images.split(",")));
                                                        ArrayList<String> imageUrls = new ArrayList<>();
                                                        for (int j = 0; j < items.size(); j++) {
                                                            imageUrls.add(items.get(j).isEmpty() ? "" : Globals.baseAddImageurl + items.get(j));
                                                        }
                                                        ad.setImage(imageUrls);
                                                        ad.setDiscription(childObj.optString("description").toString());
                                                        ad.setSellername(childObj.optString("seller_name").toString());
                                                        ad.setSellerCotact(childObj.optString("seller_contact").toString());
                                                        ad.setYear(childObj.optString("year").toString());
                                                        ad.setNearest_area(childObj.optString("nearest_area").toString());
                                                        ad.setUser_id(childObj.optString("user_id").toString());
                                                        ad.setLatitude(childObj.optString("latitude"));
                                                        ad.setLongi(childObj.optString("longitude"));
                                                        // A missing or non-numeric view_count counts as 0.
                                                        ad.setView_count(childObj.optInt("view_count"));
                                                        adsList.add(ad);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // The adapter wraps the full list, even an empty
                                                // one, and its filter later decides which of these
                                                // ads the search box leaves visible.
                                                adapter = new ListItem_Adapter(CategoriesInList.this, adsList);
                                                recyclerView.setAdapter(adapter);
                                                // Search becomes usable only here, once an adapter
                                                // exists for the text watcher to filter.
                                                searchButton.setEnabled(true);
                                                searchButton.setClickable(true);
                                                loader.hide();

                                            } catch (JSONException e) {
                                                loader.hide();
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (CryptorException e) {
                                        loader.hide();
                                        e.printStackTrace();
                                    }
                                } catch (Exception exp) {
                                    // This catch takes what the inner ones do not, such as a bad
                                    // Base64 string or a non-object array element, and it is the
                                    // only decode failure that asks the user to retry.
                                    loader.hide();
                                    exp.printStackTrace();
                                    Toast.makeText(CategoriesInList.this, "error, try again", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(CategoriesInList.this, "No ad available!", Toast.LENGTH_LONG).show();
                                loader.hide();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Network errors and failures to convert the reply end here, hiding the spinner
                // and showing a retry toast.
                loader.hide();
                Toast.makeText(CategoriesInList.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The toolbar has two modes: menu button, search button and title, or the search box with
        // its close button; search and search2 swap between them by visibility alone.
        switch (view.getId()) {
            case R.id.manu:
                // openDrawer is inherited, since this class does not define it.
                openDrawer();
                break;
            case R.id.search:
                menuButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchCloseButton.setVisibility(View.VISIBLE);
                break;
            case R.id.search2:
                menuButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                // Closing search only hides the box; its text is not cleared, so the adapter is
                // not asked to filter again and keeps the last filter applied.
                searchEdit.setVisibility(View.GONE);
                searchCloseButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    @Override
        public boolean providesActivityToolbar() {
            return true;
        }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
