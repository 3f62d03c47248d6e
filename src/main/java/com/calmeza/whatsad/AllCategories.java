/*
 * Shows the ads of one category chosen by the launching intent and lets the user filter them by
 * typed text. onCreate loads a banner and an interstitial ad, wires the title-bar buttons and
 * reads the mainid, subcatid and sub_cat_child_id extras. It then calls searchurl, which checks
 * the network before getSearchResults sends the three ids through Retrofit. A response with status
 * "100" is Base64-decoded, decrypted with AES256JNCryptor and Globals.decryption_key, parsed as a
 * JSON array into CategoryAds, and shown through a ListItem_Adapter. Only then is the search
 * button enabled and the text filter given an adapter to act on. onBackPressed shows the
 * interstitial based on a count kept in Globals.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

public class AllCategories extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ListItem_Adapter adapter;
    TextView catName;
    Intent intent;
    private String result_url = "";
    /**
     * Starts empty in onCreate and is filled by the single getSearchResults request, then handed
     * as is to ListItem_Adapter.
     */
    ArrayList<CategoryAds> ads;
    String subCatChildId, mainId, subCatId;
    EditText searchEdit;
    ImageButton menuButton, searchButton, closeSearchButton;
    private static String stream;
    private String decriptive;
    AVLoadingIndicatorView loadingIndicator;
    Toolbar toolbar = null ;

    InterstitialAd interstitialAd;
    private AdView mAdView;

    public static String user_id;

    @Override
    protected int getSelectedNavItem() {
        return R.id.home;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws; the
        // full-screen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_cate_drawer);
        mAdView = findViewById(R.id.adView);
        // One AdRequest serves both the banner and the interstitial. The interstitial starts
        // loading here so it may be ready when onBackPressed checks isLoaded.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.add_mob_intersitial));
        interstitialAd.loadAd(adRequest);


        catName = findViewById(R.id.cat_name);
        searchEdit = findViewById(R.id.searchEdit);
        menuButton = findViewById(R.id.manu);
        searchButton = findViewById(R.id.search);
        closeSearchButton = findViewById(R.id.search2);
        recyclerView = findViewById(R.id.my_recycler_view);
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator("LineSpinFadeLoaderIndicator");
        loadingIndicator.setIndicatorColor(Color.parseColor("#696969"));
        ads = new ArrayList<>();

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
        // Search stays off until getSearchResults has built the adapter, and is switched on only
        // after a successful parse.
        searchButton.setEnabled(false);
        searchButton.setClickable(false);


        intent = getIntent();
        // These ids are passed unchanged to getSearchResults; a missing extra arrives as null.
        subCatChildId = intent.getStringExtra("sub_cat_child_id");
        mainId = intent.getStringExtra("mainid");
        subCatId = intent.getStringExtra("subcatid");
        catName.setText(intent.getStringExtra("name"));


        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchurl();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the results arrive has no effect because adapter is still null.
                // Afterwards each change re-runs the adapter's filter with the full current text.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manu:
                openDrawer();
                break;
            case R.id.search:
                // show the search field and hide the title bar items
                searchEdit.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                catName.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                break;
            // Reverses the search case and restores the title bar. Nothing here clears searchEdit
            // or the filter already applied to the list.
            case R.id.search2:
                searchEdit.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                catName.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void searchurl() {
        // Without a network only a toast is shown, the indicator is hidden, and no request is made.
        if (!isNetworkAvailable()) {
            loadingIndicator.hide();
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            getSearchResults();
        }
    }

    /**
     * Only checks that an active network exists, not that the server can be reached. The result is
     * false only when getActiveNetworkInfo returns null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    private void getSearchResults() {

        // Retrofit runs the call off the main thread and delivers onResponse or onFailure on the
        // main thread, so both callbacks touch the views directly.
        Call<Pojo_Universal> call = Api_Service.getPostservice().getSearchResults(mainId, subCatId, subCatChildId);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Four outcomes follow: null body, null status, a status other than "100", and
                // "100", which goes on to decrypt. Every path ends by hiding the indicator or
                // setting it to GONE.
                if (response.body() == null) {
                    loadingIndicator.hide();
                    Toast.makeText(AllCategories.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal resource = response.body();
                    // A body with a null status hides the indicator and asks the user to retry.
                    if (resource != null && resource.getStatus() != null) {
                        if ((resource.getStatus().equalsIgnoreCase("100"))) {
                            try {

                                // All below code is for decrypting json object data

                                JNCryptor cryptor = new AES256JNCryptor();

                                // Malformed Base64 makes Base64.decode throw
                                // IllegalArgumentException. That lands in the outer catch, which
                                // sets the indicator to GONE and shows no toast.
                                byte[] dataToDecrypt = Base64.decode(resource.getData(), Base64.DEFAULT);
                                try {

                                    // Globals.decryption_key is used as the password. A wrong key
                                    // or altered bytes raise CryptorException, which hides the
                                    // indicator without telling the user.
                                    byte[] decryptedData = cryptor.decryptData(dataToDecrypt, Globals.decryption_key.toCharArray());

                                    decriptive = new String(decryptedData);


                                    // The whole decrypted text is compared, ignoring case, with
                                    // this exact JSON object. Any other text, even the same object
                                    // with added spaces, goes to the array parser instead.
                                    if (decriptive.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(AllCategories.this, "You have no add yet", Toast.LENGTH_LONG).show();
                                                loadingIndicator.hide();
                                            }

                                        });

                                    } else {
                                        try {
                                            // If the text is not a JSON array, the catch below
                                            // shows a retry toast and no adapter is set.
                                            JSONArray jsonArray = new JSONArray(decriptive);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                try {
                                                    CategoryAds ad = new CategoryAds();
                                                    // A JSONException for one element skips only that
                                                    // ad. An element that is not an object throws
                                                    // ClassCastException, which passes these catches and
                                                    // reaches the outer one, so no list is shown.
                                                    JSONObject adObject = (JSONObject) jsonArray.get(i);
                                                    // optString gives an empty string for a missing key,
                                                    // so each text field receives a string rather than
                                                    // null.
                                                    ad.setAd_id((adObject.optString("id").toString()));
                                                    ad.setTitle(adObject.optString("title").toString());
                                                    ad.setCity_id(adObject.optString("city_id").toString());
                                                    ad.setCreated(adObject.optString("created_date").toString());
                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                    ad.setPrice(adObject.optString("price").toString());

                                                    String imagestring = adObject.optString("images").toString();
                                                    // The comma-separated names each get
                                                    // Globals.baseAddImageurl put in front; an empty name
                                                    // stays empty. Splitting always gives at least one
                                                    // entry.
                                                    ArrayList<String> imageNames = new ArrayList<>(Arrays.asList(imagestring.split(",")));
                                                    ArrayList<String> imageUrls = new ArrayList<>();
                                                    for (int j = 0; j < imageNames.size(); j += 1) {
                                                        imageUrls.add(imageNames.get(j).isEmpty() ? "" : Globals.baseAddImageurl + imageNames.get(j));
                                                    }
                                                    ad.setImage(imageUrls);

                                                    ad.setOnline(adObject.optString("online").toString());
                                                    ad.setDiscription(adObject.optString("description").toString());
                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());
                                                    ad.setYear(adObject.optString("year").toString());
                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                    ad.setUser_id(adObject.optString("user_id").toString());
                                                    ad.setLatitude(adObject.optString("latitude"));
                                                    ad.setLongi(adObject.optString("longitude"));
                                                    // A missing or non-numeric view_count counts as 0.
                                                    ad.setView_count(adObject.optInt("view_count"));
                                                    ad.setSeller_Firebase_id(adObject.optString("firebase_id").toString());
                                                    ads.add(ad);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The adapter is built only after every element has
                                            // been processed. An empty array yields an empty list
                                            // with search still enabled.
                                            adapter = new ListItem_Adapter(AllCategories.this, ads);
                                            recyclerView.setAdapter(adapter);
                                            searchButton.setEnabled(true);
                                            searchButton.setClickable(true);
                                            loadingIndicator.hide();


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            loadingIndicator.hide();
                                            Toast.makeText(AllCategories.this, "error, try again", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                    loadingIndicator.hide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        } else {
                            // Any status other than "100", ignoring case, means the server sent
                            // nothing to list.
                            Toast.makeText(AllCategories.this, "No ad available!", Toast.LENGTH_LONG).show();
                            loadingIndicator.hide();
                        }
                    } else {
                        loadingIndicator.hide();
                        Toast.makeText(AllCategories.this, "error, try again", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Connection errors and responses Retrofit cannot convert both end here with the
                // same retry toast.
                loadingIndicator.hide();
                Toast.makeText(AllCategories.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity before the counter logic runs; the
        // interstitial is still shown from here when due.
        super.onBackPressed();
        // Globals.intersitialcounter is static and shared across screens. Starting from 0, back
        // presses one to seven raise it to 7, and the eighth press shows the interstitial if it
        // has loaded. The count then resets to 0 even when the ad was not ready.
        if (Globals.intersitialcounter == 7) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            Globals.intersitialcounter = 0;
        } else {
            Globals.intersitialcounter++;

        }
        finish();

    }
}
