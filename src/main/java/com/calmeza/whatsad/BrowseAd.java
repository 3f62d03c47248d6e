/*
 * Lists the ads of one city on a full-screen screen with the shared drawer. onCreate picks the
 * city from Globals and shows it, then searchurl asks the API for that city's ads when a network
 * is present. The reply is Base64 text of an AES-256 JNCryptor message; once decrypted, it is
 * either a fixed JSON message meaning no ads or a JSON array, each element of which becomes a
 * CategoryAds with full image URLs. The parsed list goes to a new ListItem_Adapter on the
 * RecyclerView, and the callback hides the loading indicator when it shows the list or a message.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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

public class BrowseAd extends BaseActivity implements View.OnClickListener {


    Toolbar toolbar = null;
    TextView allCategoryText;
    TextView areaLocationText;
    ImageButton menuButton;
    ImageButton searchButton;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ListItem_Adapter adsAdapter;
    RelativeLayout textLayout;
    ArrayList<String> categoryList;
    ArrayList<String> subCategoryNameList;
    ArrayList<String> childCategoryNameList;
    /**
     * Created empty in onCreate; each successful reply appends its parsed ads to it.
     */
    ArrayList<CategoryAds> ads;
    String filterText = "";
    /**
     * Static, so the chosen city is shared by every BrowseAd instance; getSearchResults sends it
     * as the query.
     */
    public static String city_name;
    public static String stream;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Static; holds the last decrypted reply text.
     */
    public static String decriptive;
    ArrayList<SubCategories> subCategories;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first; with
        // FLAG_FULLSCREEN it hides both the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.browse_ad_drwer);

        categoryList = new ArrayList<>();
        subCategoryNameList = new ArrayList<>();
        childCategoryNameList = new ArrayList<>();
        ads = new ArrayList<>();
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator("LineSpinFadeLoaderIndicator");
        loadingIndicator.setIndicatorColor(Color.parseColor("#696969"));

        // creating sub categories arraylist
        subCategories = new ArrayList<>();

        allCategoryText = findViewById(R.id.allCattext);
        areaLocationText = findViewById(R.id.areaLocation);

        menuButton = findViewById(R.id.manu);
        searchButton = findViewById(R.id.search);

        recyclerView = findViewById(R.id.my_recycler_view);
        textLayout = findViewById(R.id.textLayout);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // City choice: a home city set in Globals wins, then the GPS city, else all cities.
        // Example: homegpscity "" shows "in All " and sends an empty city; a null homegpscity
        // takes the last branch and also sends "".
        if (Globals.isHomeCity) {
            areaLocationText.setText("in " + Globals.homeCity);
            city_name = Globals.homeCity;
        } else if (Globals.homegpscity != null) {

            if (Globals.homegpscity.equalsIgnoreCase(""))
                areaLocationText.setText("in All ");
            else
                areaLocationText.setText("in " + Globals.homegpscity);

            city_name = Globals.homegpscity;
        } else {
            areaLocationText.setText("in All ");
            city_name = "";
        }

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        textLayout.setOnClickListener(this);

        searchurl();

    }

    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    public void onBackPressed() {
     super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Search opens SearchFilter and finishes this screen, so it leaves the back stack.
        switch (view.getId()) {
            case R.id.manu:
                openDrawer();
                break;
            case R.id.search:
                startActivity(new Intent(this, SearchFilter.class));
                this.finish();
                break;
        }
    }

    /**
     * Without a network only a toast is shown, the indicator is hidden, and no request is made.
     */
    public void searchurl() {

        if (!isNetworkAvailable()) {
            loadingIndicator.hide();
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();

        } else {

            getSearchResults();

        }
    }

    /**
     * Counts a network as available whenever one is reported active, without checking that it is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null;
    }

    private void getSearchResults() {

        Api_Service.getPostservice().getSearchResults(city_name).enqueue(new Callback<Pojo_Universal>() {

            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Retrofit gives a null body for non-2xx replies, among other cases, so those stop
                // here with a toast.
                if (response.body() == null) {
                    loadingIndicator.hide();
                    Toast.makeText(BrowseAd.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojoUniversal = response.body();

                    if (pojoUniversal != null && pojoUniversal.getStatus() != null) {

                        // Status "100" marks success; any other status shows "No ad available!"
                        // and parses nothing.
                        if (pojoUniversal.getStatus().equalsIgnoreCase("100")) {
                            try {
                                JNCryptor jnCryptor = new AES256JNCryptor();
                                // The payload is Base64 text wrapping an AES-256 JNCryptor
                                // message, decrypted with Globals.decryption_key. Base64 errors
                                // reach the outer catch, which also asks the user to retry, and
                                // decryption errors reach the CryptorException catch, which only
                                // hides the indicator.
                                byte[] data = Base64.decode(pojoUniversal.getData(), Base64.DEFAULT);
                                try {
                                    byte[] plaintext = jnCryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                    decriptive = new String(plaintext);

                                    // A fixed JSON message, compared ignoring case, marks an empty
                                    // result in place of an array.
                                    if (decriptive.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BrowseAd.this, "You have no add yet", Toast.LENGTH_LONG).show();
                                                loadingIndicator.hide();
                                            }
                                        });
                                    } else {
                                        try {
                                            // A reply that is not a JSON array throws here; its
                                            // catch only hides the indicator, and no adapter is
                                            // set.
                                            JSONArray jsonarray = new JSONArray(decriptive);
                                            for (int i = 0; i < jsonarray.length(); i++) {
                                                // Each element has its own catch, so a malformed ad
                                                // is skipped and the rest are still added.
                                                try {
                                                    CategoryAds ad = new CategoryAds();
                                                    JSONObject adObject = (JSONObject) jsonarray.get(i);

                                                    // optString gives an empty string for a missing key,
                                                    // so absent fields become empty strings rather than
                                                    // errors.
                                                    ad.setAd_id(adObject.optString("id").toString());
                                                    ad.setTitle(adObject.optString("title").toString());
                                                    ad.setCity_id(adObject.optString("city_id").toString());
                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                    ad.setCreated(adObject.optString("created_date").toString());
                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                    ad.setPrice(adObject.optString("price").toString());
                                                    String images = adObject.optString("images").toString();

                                                    // images is a comma-separated list of file names,
                                                    // each prefixed with Globals.baseAddImageurl. For
                                                    // example, "a.jpg,b.jpg" gives two URLs:
                                                    // base+"a.jpg" and base+"b.jpg". An empty field
                                                    // still yields one entry, an empty one.
                                                    ArrayList<String> imageNames = new ArrayList<String>(Arrays.asList(images.split(",")));

                                                    ArrayList<String> imagelist = new ArrayList<>();

                                                    for (int j = 0; j < imageNames.size(); j++) {

                                                        // String.split drops trailing empty pieces, so
                                                        // "a.jpg," gives one URL, while "a.jpg,,b.jpg" gives
                                                        // base+"a.jpg", "" and base+"b.jpg".
                                                        imagelist.add(imageNames.get(j).isEmpty() ? "" : Globals.baseAddImageurl + imageNames.get(j));
                                                    }

                                                    ad.setImage(imagelist);
                                                    ad.setDiscription(adObject.optString("description").toString());
                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());
                                                    ad.setYear(adObject.optString("year").toString());
                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                    ad.setUser_id(adObject.optString("user_id").toString());
                                                    // Coordinates are kept as the raw strings, empty
                                                    // when missing.
                                                    ad.setLatitude(adObject.optString("latitude"));
                                                    ad.setLongi(adObject.optString("longitude"));
                                                    // An empty or non-numeric view_count counts as 0.
                                                    ad.setView_count(adObject.optInt("view_count"));
                                                    ad.setSeller_Firebase_id(adObject.optString("firebase_id").toString());

                                                    ads.add(ad);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The adapter is built over the whole list only after
                                            // every element is parsed, so the list appears in one
                                            // step.
                                            adsAdapter = new ListItem_Adapter(BrowseAd.this, ads);
                                            recyclerView.setAdapter(adsAdapter);
                                            loadingIndicator.hide();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            loadingIndicator.hide();
                                        }
                                    }
                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                    loadingIndicator.hide();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                loadingIndicator.hide();
                                Toast.makeText(BrowseAd.this, "error, try again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(BrowseAd.this, "No ad available!", Toast.LENGTH_LONG).show();
                            loadingIndicator.hide();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Network and conversion failures end here; the list is left as it was.
                loadingIndicator.hide();
                Toast.makeText(BrowseAd.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

}
