/*
 * Shows the child categories of a sub category, or that sub category's ads when it has no
 * children. onCreate reads the main and sub category ids, a display name and a JSON array of child
 * categories from the launching intent, and passes the array to LoadSubCategories. A non-empty
 * array fills a ListView whose rows open AllCategories for the chosen child. An empty or
 * unparsable array switches the header into ad mode and calls SearchAds, which checks connectivity
 * and then runs getSearchResults. That request returns Base64-encoded AES256 data, which is
 * decrypted, parsed into the shared ads list and shown in a RecyclerView that the search box
 * filters.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.calmeza.whatsad.Models.Category;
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

public class SubChildCategory extends BaseActivity implements View.OnClickListener {

    ListView categoryListView;
    /**
     * Built once, over the same categories list, after LoadSubCategories has parsed every child.
     */
    CustomSubChildList subChildListAdapter;
    /**
     * Filled only by LoadSubCategories. Its order matches the list rows, so onItemClick can index
     * it directly by row position.
     */
    ArrayList<Category> categories;
    /**
     * Kept as a field so that LoadSubCategories can read the "name" extra again when it switches
     * to ad mode.
     */
    Intent intent;
    ImageButton menuButton,backButton;
    Toolbar toolbar = null;
    SharedPreferences loginPrefs;
    /**
     * Static, so it holds the value read by the most recent onCreate of any instance; it is ""
     * when the preferences store no id.
     */
    public static String user_id;
    TextView nameText;
    TextView titleText;
    ImageButton searchButton;
    ImageButton closeSearchButton;
    EditText searchEdit;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null until the first successful ad response, so the TextWatcher's null check makes
     * typing before that do nothing.
     */
    ListItem_Adapter adapter;
    AVLoadingIndicatorView loadingIndicator;
    TextView categoryNameText;
    /**
     * Together with subCatId, forwarded to AllCategories on a row click and sent as the two query
     * arguments of getSearchResults.
     */
    String mainCatId;
    String subCatId;
    /**
     * Accumulates parsed ads across the loop in onResponse; it is cleared in the no-children
     * branch before the fetch, so it holds only one response.
     */
    ArrayList<CategoryAds> ads;
    /**
     * Holds the plaintext of the last decrypted response, as read by the JSON parse that follows
     * it.
     */
    private String decriptive;
    ArrayList<String> tempStringList;
    ArrayList<String> tempStringList2;
    ArrayList<String> tempStringList3;

    private String result_url = "";

    private AdView adView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subchildcategorydrawer);

        // The banner request is made on every creation, whichever mode follows; only the
        // no-children branch sets it visible explicitly.
        this.adView = (AdView)this.findViewById(R.id.adView);

        AdRequest adRequest =  new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        categoryListView = (ListView) findViewById(R.id.manCatList);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        categoryNameText = (TextView) findViewById(R.id.cat_name);

        menuButton = (ImageButton) findViewById(R.id.manu);
        backButton = (ImageButton) findViewById(R.id.back);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchButton = (ImageButton) findViewById(R.id.search);
        closeSearchButton = (ImageButton) findViewById(R.id.search2);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
        // Search stays disabled until getSearchResults has installed an adapter, because filtering
        // works through that adapter.
        searchButton.setClickable(false);
        searchButton.setEnabled(false);

        ads = new ArrayList<CategoryAds>();

        tempStringList = new ArrayList<>();
        tempStringList2 = new ArrayList<>();
        tempStringList3 = new ArrayList<>();

        nameText = (TextView) findViewById(R.id.text_2);
        titleText = (TextView) findViewById(R.id.text_1);

        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);

        // An empty string is the fallback when the "Login" preferences have no "id" entry.
        user_id = loginPrefs.getString("id", "");

        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        categories = new ArrayList<Category>();
        intent = getIntent();
        mainCatId = intent.getStringExtra("main_cat");
        subCatId = intent.getStringExtra("sub_cat_id");
        nameText.setText(intent.getStringExtra("name"));
        // Expected to be a JSON array whose objects carry id, name, icon and Categories keys;
        // these are read in LoadSubCategories.
        String jsonData = getIntent().getStringExtra("categories");

        // Shown before parsing; each path through LoadSubCategories hides it again, and SearchAds
        // shows it anew only when a network is present.
        loadingIndicator.show();
        loadingIndicator.bringToFront();
        LoadSubCategories(jsonData);

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(SubChildCategory.this, AllCategories.class);

                // i is the row position, which is valid here because the adapter was built over
                // this same categories list.
                intent.putExtra("sub_cat_child_id", categories.get(i).getId());
                intent.putExtra("mainid", mainCatId);

                intent.putExtra("name", categories.get(i).getName());
                intent.putExtra("subcatid", subCatId);

                startActivity(intent);

            }
        });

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
                    // Runs the adapter's Filter on every edit, so the ad list narrows as the user
                    // types.
                    adapter.getFilter().filter(s);
                }
            }
        });
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    /**
     * Chooses the screen mode. It parses jsonData once only to test whether there are children,
     * and on a non-empty array parses it again to build one Category per element. For example,
     * "[]" or malformed text takes the ad branch and returns early, while "[{\"id\":\"4\",...}]"
     * yields one list row.
     */
    public void LoadSubCategories(String jsonData) {
        JSONArray array = null;

        try {
            // Any exception is caught, so malformed JSON leaves array null and takes the same
            // ad-mode path as an empty array.
            array = new JSONArray(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (array == null || array.length() == 0) {
            // No child categories: show the ads of this sub category instead
            categoryListView.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);

            nameText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            ads.clear();
            categoryNameText.setVisibility(View.VISIBLE);
            // In ad mode only the menu button stays in the header, and the category name replaces
            // the name and title texts.
            backButton.setVisibility(View.GONE);
            categoryNameText.setText(intent.getStringExtra("name"));

            // Hidden here and then shown again inside SearchAds if a network exists; with no
            // network, only the toast remains.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.hide();
                }
            });

            // Returning right after the fetch starts keeps the category-list setup below from
            // running in ad mode.
            SearchAds();
            return;
        }

        try {
            JSONArray categoryArray = new JSONArray(jsonData);
            for (int i = 0; i < categoryArray.length(); i++) {
                // Wrapping each element in its own try means one bad element is logged and skipped
                // while the rest are still added.
                try {
                    Category category = new Category();
                    JSONObject obj = (JSONObject) categoryArray.get(i);
                    // optString returns "" for a missing key, so every Category field is a
                    // non-null string.
                    category.setId(obj.optString("id").toString());
                    category.setName(obj.optString("name").toString());
                    // The icon name is appended to a fixed prefix; for example, "car.png" becomes
                    // that prefix followed by car.png, and a missing icon leaves the prefix alone.
                    category.setImage(Globals.BaseSubcategoryChildImageUrl + obj.optString("icon").toString());
                    // Kept as the raw string of the Categories field; it is not parsed here.
                    category.setSub_Categories(obj.optString("Categories").toString());
                    categories.add(category);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        subChildListAdapter = new CustomSubChildList(this, R.layout.main_catlist_item, categories);
        categoryListView.setAdapter(subChildListAdapter);

        loadingIndicator.hide();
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

    @Override
    public void onClick(View v) {

        // The ids match the four buttons that were given this listener in onCreate.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.manu:
                openDrawer();
                break;

            // Search mode hides the whole header, including the back button, and shows the edit
            // box with its close button.
            case R.id.search:
                searchEdit.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                categoryNameText.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                break;

            // Closing search restores the header but leaves the typed text in place, so the list
            // keeps the last filter applied. The back button stays hidden.
            case R.id.search2:
                searchEdit.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                categoryNameText.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);


                break;
        }

    }

    /**
     * Starts an ad fetch only when a network is present; otherwise it shows a toast and leaves the
     * list empty.
     */
    public void SearchAds() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {

            loadingIndicator.show();
            loadingIndicator.bringToFront();

            getSearchResults();
        }

    }

    @Override
    public void onBackPressed() {
        // The activity is finished after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Fetches the ads for mainCatId and subCatId asynchronously. Retrofit on Android delivers
     * these callbacks on the main thread, so the views are updated directly.
     */
    private void getSearchResults() {

        Call<Pojo_Universal> call = Api_Service.getPostservice().getSearchResults(mainCatId, subCatId);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {

                // Retrofit gives a null body for unsuccessful HTTP responses as well as for an
                // empty payload; both lead to this toast.
                if (response.body() == null) {
                    loadingIndicator.hide();
                    Toast.makeText(SubChildCategory.this, "data null", Toast.LENGTH_LONG).show();
                } else {

                    Pojo_Universal pojoUniversal = response.body();
                    if (pojoUniversal != null && pojoUniversal.getStatus() != null) {
                        String status = pojoUniversal.getStatus();
                        // Only the status string "100" leads to decryption; any other non-null
                        // status shows the no-ad toast.
                        if (status.equalsIgnoreCase("100")) {
                            try {
                                JNCryptor jnCryptor = new AES256JNCryptor();

                                // The data field is Base64 encoded and AES256 encrypted
                                String encryptedBaseString = pojoUniversal.getData();
                                // With Base64.DEFAULT, the decoder accepts encoded text that
                                // contains line breaks.
                                byte[] decodedCipherText = Base64.decode(encryptedBaseString, Base64.DEFAULT);
                                try {
                                    // The key is passed as a char array. A CryptorException skips
                                    // parsing and adapter setup entirely.
                                    byte[] plaintext = jnCryptor.decryptData(decodedCipherText, Globals.decryption_key.toCharArray());
                                    decriptive = new String(plaintext);
                                    try {
                                        // If the plaintext is not a JSON array, the error is
                                        // logged and an adapter is still installed over whatever
                                        // ads already holds.
                                        JSONArray adsArray = new JSONArray(decriptive);
                                        for (int i = 0; i < adsArray.length(); i++) {
                                            try {
                                                CategoryAds categoryAd = new CategoryAds();
                                                JSONObject obj = (JSONObject) adsArray.get(i);
                                                categoryAd.setAd_id(obj.optString("id").toString());
                                                categoryAd.setTitle(obj.optString("title").toString());
                                                categoryAd.setCity_id(obj.optString("city_id").toString());
                                                categoryAd.setCategory_id(obj.optString("category_id").toString());
                                                categoryAd.setCreated(obj.optString("created_date").toString());
                                                categoryAd.setSub_category_id(obj.optString("subcategory_id").toString());
                                                categoryAd.setSub_childcategory_id(obj.optString("subcategory_child_id").toString());
                                                categoryAd.setPrice(obj.optString("price").toString());
                                                String imagesString = obj.optString("images").toString();

                                                // A comma list such as "a.jpg,b.jpg" becomes two
                                                // URLs, each prefixed with Globals.baseAddImageurl.
                                                // A missing field gives one empty entry, because
                                                // splitting an empty string returns one element.
                                                List<String> img_raw = new ArrayList<String>(Arrays.asList(imagesString.split(",")));

                                                ArrayList<String> image_urls = new ArrayList<String>();
                                                for (int j = 0; j < img_raw.size(); j++) {
                                                    String str = img_raw.get(j);
                                                    image_urls.add(str.isEmpty() ? "" : Globals.baseAddImageurl + str);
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
                                                // A missing or non-numeric view_count counts as 0.
                                                categoryAd.setView_count(obj.optInt("view_count"));
                                                categoryAd.setSeller_Firebase_id(obj.optString("firebase_id").toString());


                                                ads.add(categoryAd);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A new adapter is created for each response, over the shared
                                    // ads list.
                                    adapter = new ListItem_Adapter(SubChildCategory.this, ads);
                                    recyclerView.setAdapter(adapter);

                                    // Enabling search only now guarantees that the TextWatcher
                                    // always finds a non-null adapter once the user can type.
                                    searchButton.setClickable(true);
                                    searchButton.setEnabled(true);

                                    loadingIndicator.hide();
                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-"100" status is treated as having no ads, and the indicator is
                            // hidden.
                            Toast.makeText(SubChildCategory.this, "No ad available!", Toast.LENGTH_LONG).show();
                            loadingIndicator.hide();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Called for network failures or when the response cannot be converted.
                loadingIndicator.hide();
                Toast.makeText(SubChildCategory.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }
}
