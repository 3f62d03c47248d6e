/*
 * Runs an ad search from filters passed in the launching Intent and lists the matching ads.
 * onCreate reads the extras and the "Login" preferences, wires up the list and buttons, and then
 * calls searchurl. searchurl checks for a network and calls getSearchResults, which sends the
 * filters through Retrofit. The response data is Base64-decoded, decrypted with AES256JNCryptor,
 * parsed as a JSON array into CategoryAds, and shown through ListItem_Adapter. After that, text
 * typed in the search field filters the adapter, and the search button is enabled only once
 * results have been shown.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Models.CategoryAds;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeSearch extends BaseActivity implements View.OnClickListener {

    private AdView mAdView;
    /**
     * These are public static, so one copy is shared by every instance and outlives it. onCreate
     * refreshes user_id and username from the "Login" preferences, using "" when a key is absent.
     */
    public static String user_id, username, deleteadd_id;
    EditText searchEditText;
    String userImage;
    ImageButton menuButton, searchButton, closeSearchButton;
    TextView locationText;
    /**
     * The filters are read from Intent extras in onCreate and sent unchanged, apart from the id
     * defaults. decryptedJson keeps the last decrypted payload.
     */
    String decryptedJson, mainId, subId, subChildId, city, priceFrom, priceTo, keyword;
    private String result_url = "";
    Intent intent;
    /**
     * ads is created once in onCreate and filled by the search callback. The adapter wraps this
     * same list.
     */
    ArrayList<CategoryAds> ads;
    Toolbar toolbar = null;
    SharedPreferences loginPrefs;
    private RecyclerView recyclerView;
    /**
     * adapter stays null until a response has been parsed, so anything using it must check for
     * null first.
     */
    ListItem_Adapter adapter;
    AVLoadingIndicatorView loadingIndicator;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search_drawer);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        recyclerView = findViewById(R.id.my_recycler_view);
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator("LineSpinFadeLoaderIndicator");
        loadingIndicator.setIndicatorColor(Color.parseColor("#696969"));
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        user_id = loginPrefs.getString("id", "");
        username = loginPrefs.getString("name", "");
        locationText = findViewById(R.id.text);
        searchEditText = findViewById(R.id.searchEdit);

        userImage = loginPrefs.getString("img", "");
        menuButton = findViewById(R.id.manu);
        searchButton = findViewById(R.id.search);
        closeSearchButton = findViewById(R.id.search2);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
        // The search button starts disabled, so the filter field cannot be opened before the
        // adapter exists. The callback enables it after the list is set.
        searchButton.setClickable(false);
        searchButton.setEnabled(false);


        ads = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        intent = getIntent();
        mainId = intent.getStringExtra("mainid");
        subId = intent.getStringExtra("subid");
        subChildId = intent.getStringExtra("subchildid");
        city = intent.getStringExtra("city");
        priceFrom = intent.getStringExtra("pricefrom");
        priceTo = intent.getStringExtra("priceto");
        keyword = intent.getStringExtra("keyword");

        locationText.setText("in " + city);
        // Only the three category ids default to "" when their extra is missing. city, the price
        // bounds and keyword go to the request as they are, possibly null.
        if (mainId == null)
            mainId = "";
        if (subId == null)
            subId = "";
        if (subChildId == null)
            subChildId = "";

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the adapter's Filter on the whole text. Typing before results
                // arrive does nothing, because adapter is still null.
                if (adapter != null)
                    adapter.getFilter().filter(s);

            }
        });

        // The search is sent once, when the activity is created.
        searchurl();
    }

    /**
     * With no active network, a toast is shown and no request is sent; the activity does not try
     * again by itself.
     */
    public void searchurl() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            getSearchResults();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network counts as offline. Any non-null NetworkInfo is taken as
        // available without checking whether it is connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    private void getSearchResults() {
        // The argument order must match the service method: keyword, the three category ids,
        // priceFrom, priceTo, then city.
        Call<Pojo_Universal> searchCall = Api_Service.getPostservice().getSearchResults(keyword, mainId, subId, subChildId, priceFrom, priceTo, city);
        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread, so they can touch views directly.
        searchCall.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Retrofit gives a null body for non-2xx responses and for empty bodies, so both
                // end here.
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    loadingIndicator.bringToFront();
                    Toast.makeText(HomeSearch.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojo_universalSearchAd = response.body();
                    if (pojo_universalSearchAd != null && pojo_universalSearchAd.getStatus() != null) {
                        // Only status "100", compared ignoring case, leads to decryption. Any
                        // other status shows "No ad available!".
                        if (pojo_universalSearchAd.getStatus().equalsIgnoreCase("100")) {
                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                // The data field carries the encrypted payload as Base64 text.
                                // Invalid Base64 throws IllegalArgumentException, which the
                                // outermost catch handles.
                                byte[] ciphertext = Base64.decode(pojo_universalSearchAd.getData(), Base64.DEFAULT);
                                try {
                                    // The key from Globals is passed as a password char array. A
                                    // wrong key or damaged ciphertext raises CryptorException.
                                    byte[] plaintext = cryptor.decryptData(ciphertext, Globals.decryption_key.toCharArray());
                                    // The bytes are decoded with the platform's default charset.
                                    decryptedJson = new String(plaintext);

                                    try {
                                        // The payload must be a JSON array of ad objects. Anything
                                        // else throws here and reaches the "error, try again"
                                        // branch, which leaves the list empty.
                                        JSONArray jsonArray = new JSONArray(decryptedJson);
                                        for (int count = 0; count < jsonArray.length(); count++) {
                                            // Each element has its own try. If one element is not
                                            // a JSON object, it is skipped and the rest are still
                                            // added.
                                            try {
                                                CategoryAds ad = new CategoryAds();
                                                JSONObject adObject = (JSONObject) jsonArray.get(count);
                                                // optString returns "" for a missing key, so every
                                                // text field ends up empty rather than null.
                                                ad.setAd_id(adObject.optString("id").toString());
                                                ad.setTitle(adObject.optString("title").toString());
                                                ad.setCity_id(adObject.optString("city_id").toString());
                                                ad.setCreated(adObject.optString("created_date").toString());
                                                ad.setCategory_id(adObject.optString("category_id").toString());
                                                ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                ad.setPrice(adObject.optString("price").toString());
                                                String imagesString = adObject.optString("images").toString();
                                                // Images arrive as one comma-separated string. Each
                                                // name gets the image base URL prefixed, so
                                                // "a.jpg,b.jpg" becomes two full URLs; an empty name
                                                // stays empty.
                                                List<String> imageNames = new ArrayList<>(Arrays.asList(imagesString.split(",")));
                                                ArrayList<String> img = new ArrayList<String>();
                                                // With no images, "".split(",") gives one empty
                                                // string, so img holds a single "" entry. Consumers
                                                // therefore always see at least one element.
                                                for (int i = 0; i < imageNames.size(); i++) {
                                                    img.add(imageNames.get(i).isEmpty() ? "" : Globals.baseAddImageurl + imageNames.get(i));
                                                }
                                                ad.setImage(img);
                                                ad.setDiscription(adObject.optString("description").toString());
                                                ad.setSellername(adObject.optString("seller_name").toString());
                                                ad.setSellerCotact(adObject.optString("seller_contact").toString());
                                                ad.setYear(adObject.optString("year").toString());
                                                ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                ad.setUser_id(adObject.optString("user_id").toString());
                                                // Coordinates are kept as the raw strings from the
                                                // payload, with no parsing or range check.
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
                                        // The adapter is built only after the loop has added every
                                        // parsable ad. It is set on the list once, and that also
                                        // enables the filter field.
                                        adapter = new ListItem_Adapter(HomeSearch.this, ads);
                                        recyclerView.setAdapter(adapter);
                                        searchButton.setClickable(true);
                                        searchButton.setEnabled(true);
                                        loadingIndicator.hide();


                                    } catch (JSONException e) {
                                        // The decrypted text was not a JSON array. The toast is
                                        // the same as for other failures, and the search stays
                                        // disabled.
                                        e.printStackTrace();
                                        loadingIndicator.hide();
                                        Toast.makeText(HomeSearch.this, "error, try again", Toast.LENGTH_LONG).show();
                                    }
                                } catch (CryptorException e) {
                                    // Decryption failed, for example because of a wrong key or
                                    // truncated data.
                                    e.printStackTrace();
                                    loadingIndicator.hide();
                                    Toast.makeText(HomeSearch.this, "error, try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // This catches anything else in the block, such as invalid Base64
                                // or a null data field.
                                e.printStackTrace();
                                loadingIndicator.hide();
                                Toast.makeText(HomeSearch.this, "error, try again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(HomeSearch.this, "No ad available!", Toast.LENGTH_LONG).show();
                            loadingIndicator.hide();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // The request itself failed, through a network error or a conversion failure. No
                // retry is made.
                loadingIndicator.hide();
                Toast.makeText(HomeSearch.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // This one listener serves the menu, search and close buttons, told apart by view id.
        switch (view.getId()) {
            case R.id.manu:
                openDrawer();
                break;
            case R.id.search:
                // Entering search mode swaps the toolbar contents: the menu, search button and
                // location hide, and the edit field and close button appear.
                menuButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                locationText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.VISIBLE);
                break;
            case R.id.search2: {
                // Leaving search mode restores the toolbar but leaves the typed text and the
                // filter it applied in place.
                menuButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                locationText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
