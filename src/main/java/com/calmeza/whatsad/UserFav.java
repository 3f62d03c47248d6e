/*
 * Shows the logged-in user's favourite ads in a searchable list. onCreate reads the user id from
 * the "Login" preferences and wires the header buttons. Every onResume then clears the ads list
 * and calls loadFavourites, which checks connectivity before getfavourites sends the request. A
 * successful response carries Base64-encoded AES256 data; once decrypted, it is either a fixed
 * no-data message, which shows a toast, or a JSON array that is parsed into ads and handed to a
 * new ListItem_Adapter. The search button stays disabled until that adapter exists, and text typed
 * in the search box filters it.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.SharedPreferences;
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

public class UserFav extends BaseActivity implements View.OnClickListener {
    ImageButton menuButton;
    TextView titleText;
    EditText searchEdit;
    Toolbar toolbar = null;
    SharedPreferences loginPrefs;
    /**
     * Static, like user_id below, so each holds the value read by the most recent onCreate; each
     * is "" when the preferences have no entry.
     */
    public static String username;
    public static String user_id;
    ImageButton searchButton;
    ImageButton closeSearchButton;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Remains null until a favourites response has been parsed, so the TextWatcher's null check
     * skips filtering before then.
     */
    ListItem_Adapter adapter;
    /**
     * Shared by every fetch. onResume clears it before each reload, and the parse loop appends to
     * it.
     */
    ArrayList<CategoryAds> ads;
    AVLoadingIndicatorView loadingIndicator;
    private static String stream;
    /**
     * Holds the plaintext of the last decrypted response, which is compared with the no-data
     * message and then parsed.
     */
    String decryptedData;
    String imageUrl;
    private String result_url = "";
    public static String deleteadd_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.my_fav_drawer);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        user_id = loginPrefs.getString("id", "");
        username = loginPrefs.getString("name", "");
        titleText = (TextView) findViewById(R.id.text);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        imageUrl = loginPrefs.getString("img", "");

        ads = new ArrayList<CategoryAds>();
        ads.clear();

        menuButton = (ImageButton) findViewById(R.id.manu);
        searchButton = (ImageButton) findViewById(R.id.search);
        closeSearchButton = (ImageButton) findViewById(R.id.search2);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
        // Search stays disabled until getfavourites has installed an adapter for the filter to
        // work on.
        searchButton.setClickable(false);
        searchButton.setEnabled(false);


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this clear-and-reload covers both the first
        // showing and each return to the screen. Without the clear, each return would append
        // duplicate entries.
        ads.clear();
        loadFavourites();
    }

    /**
     * Starts a fetch only when a network is present; otherwise the toast appears and the list
     * keeps its current state.
     */
    public void loadFavourites() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {

            loadingIndicator.show();
            loadingIndicator.bringToFront();

            getfavourites();
        }

    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.manu:
                openDrawer();
                break;

            // Search mode hides the menu button, the search button and the title, and shows the
            // edit box with its close button.
            case R.id.search:
                menuButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.VISIBLE);
                break;
            // Closing search restores the header; the typed text stays, so the last filter remains
            // applied.
            case R.id.search2:
                menuButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Requests the favourites for user_id, which is "" when no login id is stored. The callbacks
     * update views on the main thread.
     */
    private void getfavourites() {

        Call<Pojo_Universal> call = Api_Service.getPostservice().getfavourites(user_id);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {

                if (response.body() == null) {
                    // smoothToHide hides the indicator with an animation rather than at once.
                    loadingIndicator.smoothToHide();
                    Toast.makeText(UserFav.this, "data null", Toast.LENGTH_LONG).show();
                } else {

                    Pojo_Universal pojoUniversal = response.body();
                    if (pojoUniversal != null && pojoUniversal.getStatus() != null) {
                        String status = pojoUniversal.getStatus();
                        // Only the status string "100" is decrypted; any other non-null status
                        // shows a toast and hides the indicator.
                        if (status.equalsIgnoreCase("100")) {
                            try {
                                JNCryptor jnCryptor = new AES256JNCryptor();

                                // The data field is Base64 encoded and AES256 encrypted
                                String encryptedBaseString = pojoUniversal.getData();
                                byte[] decodedCipherText = Base64.decode(encryptedBaseString, Base64.DEFAULT);
                                try {
                                    byte[] plaintext = jnCryptor.decryptData(decodedCipherText, Globals.decryption_key.toCharArray());
                                    decryptedData = new String(plaintext);
                                    // The plaintext is compared case-insensitively with one fixed
                                    // JSON message object. On a match, no adapter is installed and
                                    // the search button keeps its previous state.
                                    if (decryptedData.equalsIgnoreCase("{\"message\":\"RNA\"}")) {

                                        // runOnUiThread runs the block at once when it is already
                                        // called on the main thread.
                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                Toast.makeText(UserFav.this, "You have no ad", Toast.LENGTH_LONG).show();

                                                loadingIndicator.smoothToHide();
                                            }
                                        });

                                    }
                                    else {
                                        try {
                                            // If the whole plaintext fails to parse as an array,
                                            // the error is logged and an adapter is still
                                            // installed below.
                                            JSONArray categoryArray = new JSONArray(decryptedData);
                                            for (int i = 0; i < categoryArray.length(); i++) {
                                                // One malformed element is logged and skipped; the
                                                // remaining elements are still added.
                                                try {
                                                    CategoryAds categoryAd = new CategoryAds();
                                                    JSONObject obj = null;
                                                    obj = (JSONObject) categoryArray.get(i);
                                                    categoryAd.setAd_id(obj.optString("id").toString());
                                                    categoryAd.setTitle(obj.optString("title").toString());
                                                    categoryAd.setCategory_id(obj.optString("category_id").toString());
                                                    categoryAd.setSub_category_id(obj.optString("subcategory_id").toString());
                                                    categoryAd.setSub_childcategory_id(obj.optString("subcategory_child_id").toString());
                                                    categoryAd.setPrice(obj.optString("price").toString());

                                                    categoryAd.setSeller_Firebase_id(obj.optString("firebase_id").toString());

                                                    String imagesString = obj.optString("images").toString();

                                                    List<String> img_raw = new ArrayList<String>(Arrays.asList(imagesString.split(",")));

                                                    ArrayList<String> image_urls = new ArrayList<String>();
                                                    for (int j = 0; j < img_raw.size(); j++) {
                                                        String str = img_raw.get(j);
                                                        // There is no empty check here, so a missing images
                                                        // field, which splits into one empty entry, yields
                                                        // one URL that is the prefix alone.
                                                        image_urls.add(Globals.baseAddImageurl + str);
                                                    }
                                                    categoryAd.setImage(image_urls);
                                                    categoryAd.setOnline(obj.optString("online").toString());
                                                    categoryAd.setDiscription(obj.optString("description").toString());
                                                    categoryAd.setSellername(obj.optString("seller_name").toString());
                                                    categoryAd.setSellerCotact(obj.optString("seller_contact").toString());
                                                    categoryAd.setYear(obj.optString("year").toString());
                                                    categoryAd.setNearest_area(obj.optString("nearest_area").toString());
                                                    categoryAd.setUser_id(obj.optString("user_id").toString());
                                                    categoryAd.setLatitude(obj.optString("latitude"));
                                                    categoryAd.setLongi(obj.optString("longitude"));
                                                    // optString already returns a string, and "" for a
                                                    // missing key, just like the toString forms above.
                                                    categoryAd.setCreated(obj.optString("created_date"));
                                                    // view_count reads as 0 when missing, blank or not a
                                                    // number.
                                                    categoryAd.setView_count(obj.optInt("view_count"));

                                                    ads.add(categoryAd);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // A fresh adapter is created over the shared ads list for
                                        // each successful response.
                                        adapter = new ListItem_Adapter(UserFav.this, ads);
                                        recyclerView.setAdapter(adapter);

                                        // Turning search on here ensures that any later text
                                        // change finds the adapter just set.
                                        searchButton.setClickable(true);
                                        searchButton.setEnabled(true);


                                        loadingIndicator.smoothToHide();
                                    }
                                } catch (CryptorException e) {
                                    // A decryption failure hides the indicator and asks the user
                                    // to retry.
                                    e.printStackTrace();
                                    loadingIndicator.smoothToHide();
                                    Toast.makeText(UserFav.this, "error, try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingIndicator.smoothToHide();
                                Toast.makeText(UserFav.this, "error, try again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(UserFav.this, "You have no add yet", Toast.LENGTH_LONG).show();
                            loadingIndicator.smoothToHide();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Called for network failures or when the response cannot be converted; the list
                // keeps whatever it showed before.
                loadingIndicator.smoothToHide();
                Toast.makeText(UserFav.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true whenever the system reports an active network, and false when
     * getActiveNetworkInfo returns null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
