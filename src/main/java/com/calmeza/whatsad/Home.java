/*
 * Drives the home screen. onCreate resets the city globals and starts several loads: the city list
 * into Globals.allcities, an IP lookup on an AsyncTask that fills geoCity, and the top-categories
 * request that fills five horizontal ad rows. It also shows the category grid, either from
 * Globals.homeData or after fetching it. Each Retrofit reply with status "100" carries Base64 text
 * that is decrypted with Globals.decryption_key into the shared decriptive field and then read as
 * JSON. Tapping an ad records a view, opens AdDetails and advances a shared interstitial counter,
 * while a view-all button opens CategoriesInList with the row's title and a city. The city popup
 * filters a copy of Globals.allcities, sets Globals.isHomeCity so a late IP reply cannot overwrite
 * the pick, and repeats the top-categories request.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calmeza.whatsad.ChatModel.SharedPrefUtil;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Models.Category;
import com.calmeza.whatsad.Models.CategoryAds;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;

import java.util.ArrayList;
import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the click listener for the search, chat, post, city and view-all
 * controls. openDrawer and loadHomeData are inherited, and the two overrides below answer the
 * superclass's questions about the drawer item and the toolbar.
 */
public class Home extends BaseActivity implements View.OnClickListener {


    private GoogleMap googleMap;

    /**
     * Each viewAllButtonN opens the full list for the category whose name is shown in
     * sectionTitleN. All of them are routed through onClick, which tells them apart by view id.
     */
    ImageButton postAdButton, listButton, viewAllButton1, viewAllButton2, viewAllButton3, viewAllButton4, viewAllButton5, searchButton;

    TextView messageCount, sectionTitle1, sectionTitle2, sectionTitle3, sectionTitle4, sectionTitle5;
    /**
     * Row N of the screen is horizontalListN showing adsListN, titled by sectionTitleN, with
     * spinnerN as its progress indicator. Entry N-1 of the topCategories array fills row N, so the
     * first entry goes to row 1 and the fifth to row 5.
     */
    TwoWayView horizontalList1, horizontalList2, horizontalList3, horizontalList4, horizontalList5;
    ProgressBar spinner1, spinner2, spinner3, spinner4, spinner5;

    CustomCategoryList categoryAdapter;
    RelativeLayout counterLayout, citiesLayout, headerLayout, menuLayout;
    GridView categoryGrid;

    /**
     * Backing lists for the five rows. The item click listeners look up ads by position in these
     * lists, so each list must stay the same object the row's adapter was built on; replacing a
     * list instead of clearing and refilling it would make clicks read the wrong data.
     */
    ArrayList<CategoryAds> adsList1, adsList2, adsList3, adsList4, adsList5;

    ArrayList<String> stringList1, stringList2, stringList3;
    /**
     * This single field is reassigned for every row while a reply is parsed. The notify runnables
     * read the field when they run, not when they are posted, so they act on whichever adapter was
     * assigned last at that moment.
     */
    AdsAdoptor adsAdapter;

    /**
     * Grid entries appended by both category parsers. onCreate clears the list before either
     * parser runs, so the grid is built from one set of entries per activity instance.
     */
    ArrayList<Category> categories;
    SqliteClass database;
    CitiesCustomList citiesAdapter;
    /**
     * loginPrefs is the "Login" file, which supplies firebase_id, name and id and receives lati,
     * longi and city from the IP lookup. checkItPrefs is the "check_it" file, read once into
     * checkItFlag with true as the default.
     */
    SharedPreferences loginPrefs, checkItPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Loaded once in onCreate and shown only from the ad-row click listeners, when the shared
     * counter reaches its limit and the ad has finished loading.
     */
    InterstitialAd interstitialAd;

    /**
     * geoCity stays null until the IP lookup returns. selectedCity holds the popup choice, or the
     * geolocated city when the lookup returns before any pick.
     */
    String country, adId, firebaseId, geoCity, selectedCity;

    /**
     * Used only for display and as the popup's anchor; its text is never read back. The city value
     * that requests use lives in selectedCity and geoCity.
     */
    EditText cityInput;
    /**
     * A new popup is created on each popupShow call. The back arrow and the city click listeners
     * dismiss whichever popup this field holds at that moment.
     */
    private PopupWindow popupWindow;

    boolean checkItFlag;
    boolean firstLoad = true;

    private AdView mAdView, mAdView1, mAdView2, mAdView3, mAdView4, mAdView5;

    /**
     * Static, so these values outlive this activity instance. onCreate refreshes both from the
     * "Login" preferences, and a blank user_id is what blocks posting an ad.
     */
    public static String nameofuser, user_id;

    String searchQuery = "", sortOrder = "", priceFilter = "", locationFilter = "", categoryFilter = "";
    private static String stream;
    private String result_url = "";
    /**
     * Scratch text written by each decrypting callback (view count, top categories, cities) and
     * read right after the write inside the same callback. It holds nothing meaningful between
     * replies.
     */
    private String decriptive = "";

    Toolbar toolbar = null;


    /**
     * Setup order matters in this method. Views and lists must be assigned before
     * getAdByTopCategories and the listeners run, because the replies and clicks write into
     * adsList1-5, the spinners, the titles and the grid.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window, then inflates the layout that holds every view
        // looked up below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_drawer);

        // Only adView, adView2 and adView4 are looked up and loaded here. mAdView1, mAdView3 and
        // mAdView5 stay null, so any code that touches them has to look them up first.
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView2 = (AdView) findViewById(R.id.adView2);
        mAdView4 = (AdView) findViewById(R.id.adView4);

        // One AdRequest is built and handed to the three banners and to the interstitial below.
        AdRequest adRequestbanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestbanner);
        mAdView2.loadAd(adRequestbanner);
        mAdView4.loadAd(adRequestbanner);

        //..................cache intersitial add code...............///////


        interstitialAd = new InterstitialAd(this);
        // The ad unit id has to be set before loadAd, because an InterstitialAd without a unit id
        // cannot load.
        interstitialAd.setAdUnitId(getString(R.string.add_mob_intersitial));

        interstitialAd.loadAd(adRequestbanner);

        // Clearing isHomeCity lets the IP lookup fill the city field until the user picks a city.
        // homeCity and homegpscity stay blank until a pick or a lookup reply sets them, and the
        // two list strings are reset for this session.
        Globals.isHomeCity = false;
        Globals.sellingList = "";
        Globals.buyingList = "";
        Globals.homegpscity = "";
        Globals.homeCity = "";

        // The call is asynchronous and its reply replaces Globals.allcities. The emptiness check
        // just below runs before that reply can arrive, so it sees whatever the static list
        // already held.
        getCities();

        // Globals.allcities is static, so it is only empty here when no earlier screen or earlier
        // visit has filled it.
        if (Globals.allcities.isEmpty()) {

            Globals.getCities();

        }
        database = new SqliteClass(this);


        // Every view is looked up in home_drawer. If an id is missing, findViewById returns null
        // and the listener setup further down fails with a NullPointerException.
        counterLayout = (RelativeLayout) findViewById(R.id.counterLayout);

        messageCount = (TextView) findViewById(R.id.nmofmsg);
        postAdButton = (ImageButton) findViewById(R.id.post_ad);
        listButton = (ImageButton) findViewById(R.id.list);

        horizontalList1 = (TwoWayView) findViewById(R.id.horizontal1);
        horizontalList2 = (TwoWayView) findViewById(R.id.horizontal2);
        horizontalList3 = (TwoWayView) findViewById(R.id.horizontal3);
        horizontalList4 = (TwoWayView) findViewById(R.id.horizontal4);
        horizontalList5 = (TwoWayView) findViewById(R.id.horizontal5);

        viewAllButton1 = (ImageButton) findViewById(R.id.viewall1);
        viewAllButton2 = (ImageButton) findViewById(R.id.viewall2);
        viewAllButton3 = (ImageButton) findViewById(R.id.viewall3);
        viewAllButton4 = (ImageButton) findViewById(R.id.viewall4);
        viewAllButton5 = (ImageButton) findViewById(R.id.viewall5);

        sectionTitle1 = (TextView) findViewById(R.id.text1);
        sectionTitle2 = (TextView) findViewById(R.id.text2);
        sectionTitle3 = (TextView) findViewById(R.id.text3);
        sectionTitle4 = (TextView) findViewById(R.id.text4);
        sectionTitle5 = (TextView) findViewById(R.id.text5);

        searchButton = (ImageButton) findViewById(R.id.search);
        categoryGrid = (GridView) findViewById(R.id.categoryGrid);

        cityInput = (EditText) findViewById(R.id.cities);

        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        citiesLayout = (RelativeLayout) findViewById(R.id.citieslayout);

        menuLayout = (RelativeLayout) findViewById(R.id.menulayout);

        spinner1 = (ProgressBar) findViewById(R.id.loading_spinner1);
        spinner2 = (ProgressBar) findViewById(R.id.loading_spinner2);
        spinner3 = (ProgressBar) findViewById(R.id.loading_spinner3);
        spinner4 = (ProgressBar) findViewById(R.id.loading_spinner4);
        spinner5 = (ProgressBar) findViewById(R.id.loading_spinner5);

        // The lists are created before any listener or request is set up, because the click
        // listeners and the top-categories reply both index into them.
        adsList1 = new ArrayList<>();
        adsList2 = new ArrayList<>();
        adsList3 = new ArrayList<>();
        adsList4 = new ArrayList<>();
        adsList5 = new ArrayList<>();

        stringList1 = new ArrayList<>();
        stringList2 = new ArrayList<>();
        stringList3 = new ArrayList<>();

        categories = new ArrayList<>();

        // The unread-message count is stored under "messagecount" with 0 as the default. A
        // positive value is shown in the badge; zero or a negative value hides the whole counter
        // layout.
        SharedPrefUtil mSharedPrefUtil = new SharedPrefUtil(getApplicationContext());
        int mmessagecount = mSharedPrefUtil.getInt("messagecount", 0);
        if (mmessagecount > 0) {

            messageCount.setText(String.valueOf(mmessagecount));
        } else {
            counterLayout.setVisibility(View.GONE);
        }

        // Clears the number on the launcher icon. onResume does the same each time the screen
        // comes back to the front.
        ShortcutBadger.removeCount(getApplicationContext());

        // A missing firebase_id reads as "", which makes it count as absent in the presence check
        // below.
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        firebaseId = loginPrefs.getString("firebase_id", "");

        checkItPrefs = getSharedPreferences("check_it", MODE_PRIVATE);
        checkItFlag = checkItPrefs.getBoolean("check", true);

        // An empty name or id means nobody is logged in; post_ad in onClick relies on user_id
        // being "" in that case.
        nameofuser = loginPrefs.getString("name", "");

        user_id = loginPrefs.getString("id", "");
        // This block runs when either the stored user id or the Firebase id is non-blank, and both
        // writes go under presence/<firebaseId>.
        if (!user_id.equalsIgnoreCase("") || !firebaseId.equalsIgnoreCase("")) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference myRef = firebaseDatabase.getReference();
            // The device type is written first, then the messaging token is written under the same
            // presence node.
            myRef.child("presence").child(firebaseId).child("DeviceType").setValue("Android");


            // getToken returns null when no token has been issued yet. Passing null to setValue
            // removes the firebaseToken child instead of storing a value.
            String token = FirebaseInstanceId.getInstance().getToken();
            DatabaseReference myRef1 = firebaseDatabase.getReference();
            myRef1.child("presence").child(firebaseId).child("firebaseToken").setValue(token);


        }

        // All of these ids are handled in onClick. The menu layout gets its own listener below,
        // which only opens the drawer.
        searchButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        postAdButton.setOnClickListener(this);
        citiesLayout.setOnClickListener(this);

        viewAllButton1.setOnClickListener(this);
        viewAllButton2.setOnClickListener(this);
        viewAllButton3.setOnClickListener(this);
        viewAllButton4.setOnClickListener(this);
        viewAllButton5.setOnClickListener(this);


        // The drawer opens from the menu layout only; the navigation item for this screen is
        // chosen by getSelectedNavItem.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer();
            }
        });

        // Starts the IP lookup when a network exists. Without one, geoCity stays null and the
        // view-all buttons send an empty city.
        getcountrycode();


        // Both category parsers append to categories, so clearing it first keeps a reused instance
        // from showing duplicate grid tiles.
        adsList1.clear();
        adsList2.clear();
        adsList3.clear();
        adsList4.clear();
        adsList5.clear();
        categories.clear();
        // If Globals.homeData holds category JSON, it is parsed directly. Otherwise
        // MainCategoriesDataLoad checks for a network and fetches it first.
        if (!Globals.homeData.trim().equalsIgnoreCase("")) {

            LoadMainCategoriesData(Globals.homeData);
        } else {
            try {

                MainCategoriesDataLoad();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


//...............call top category function to render 5 adds categories.........//

        getAdByTopCategories();


        // Each row listener records the view and opens the ad. adId is set first because
        // addViewCount reads the field rather than taking a parameter.
        horizontalList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                adId = adsList1.get(position).getAd_id();
                addViewCount();

                // AdDetails receives the ad id under "ad_id"; Globals.fav is blanked before the
                // start.
                Intent i = new Intent(Home.this, AdDetails.class);
                i.putExtra("ad_id", adsList1.get(position).getAd_id());

                Globals.fav = "";
                startActivity(i);
                // Globals.intersitialcounter is static and shared by all five rows. Starting from
                // 0, clicks one to seven raise it to 7 and the eighth click shows the interstitial
                // (if loaded) and resets it to 0. The counter is reset even when the ad has not
                // loaded, so that turn is skipped.
                if (Globals.intersitialcounter == 7) {
                    if (interstitialAd.isLoaded()) {


                        interstitialAd.show();
                    }

                    Globals.intersitialcounter = 0;
                } else {
                    Globals.intersitialcounter++;
                }
            }
        });

        // Row 5 follows the same steps as row 1, reading from adsList5.
        horizontalList5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                adId = adsList5.get(position).getAd_id();
                addViewCount();

                Intent i = new Intent(Home.this, AdDetails.class);
                i.putExtra("ad_id", adsList5.get(position).getAd_id());

                Globals.fav = "";

                startActivity(i);
                if (Globals.intersitialcounter == 7) {
                    if (interstitialAd.isLoaded()) {


                        interstitialAd.show();
                    }

                    Globals.intersitialcounter = 0;
                } else {
                    Globals.intersitialcounter++;
                }

            }
        });


        // Row 2 follows the same steps as row 1, reading from adsList2.
        horizontalList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                adId = adsList2.get(position).getAd_id();
                addViewCount();

                Intent i = new Intent(Home.this, AdDetails.class);
                i.putExtra("ad_id", adsList2.get(position).getAd_id());

                Globals.fav = "";

                startActivity(i);
                if (Globals.intersitialcounter == 7) {
                    if (interstitialAd.isLoaded()) {


                        interstitialAd.show();
                    }

                    Globals.intersitialcounter = 0;
                } else {
                    Globals.intersitialcounter++;
                }

            }
        });

        // Row 3 follows the same steps as row 1, reading from adsList3.
        horizontalList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                adId = adsList3.get(position).getAd_id();
                addViewCount();

                Intent i = new Intent(Home.this, AdDetails.class);
                i.putExtra("ad_id", adsList3.get(position).getAd_id());

                Globals.fav = "";

                startActivity(i);
                if (Globals.intersitialcounter == 7) {
                    if (interstitialAd.isLoaded()) {


                        interstitialAd.show();
                    }

                    Globals.intersitialcounter = 0;
                } else {
                    Globals.intersitialcounter++;
                }

            }
        });


        // Row 4 follows the same steps as row 1, reading from adsList4.
        horizontalList4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                adId = adsList4.get(position).getAd_id();
                addViewCount();

                Intent i = new Intent(Home.this, AdDetails.class);
                i.putExtra("ad_id", adsList4.get(position).getAd_id());

                Globals.fav = "";
                startActivity(i);
                if (Globals.intersitialcounter == 7) {
                    if (interstitialAd.isLoaded()) {


                        interstitialAd.show();
                    }

                    Globals.intersitialcounter = 0;
                } else {
                    Globals.intersitialcounter++;
                }

            }
        });

    }

    /**
     * Returning to this screen, for example from AdDetails, clears the launcher badge again; the
     * rows are not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShortcutBadger.removeCount(getApplicationContext());

    }


    /**
     * Reads the "Categories" array and builds one tile per entry. A missing array, or a
     * JSONException on any entry, ends the parse, and the grid adapter is then not set.
     * getAllCateories skips only the bad entry instead.
     */
    public void LoadMainCategoriesData(String response) {


        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("Categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                Category category = new Category();
                JSONObject object = (JSONObject) jsonArray.get(i);

                // optString returns "" for a missing key, so a category without an id or name
                // still gets a tile, with blank values.
                category.setId(object.optString("id").toString());
                category.setName(object.optString("name").toString());
                // The icon name is appended to the base URL. For example, "car.png" becomes
                // Globals.BaseImageUrl + "car.png", and a missing icon leaves the base URL alone.
                category.setImage(Globals.BaseImageUrl + object.optString("icon").toString());
                // The nested "Categories" value is kept as its raw JSON text; optString turns an
                // array into its string form, for a later screen to parse.
                category.setSub_Categories(object.optString("Categories").toString());


                categories.add(category);
            }

            // The adapter is built once, after all tiles are added, so no separate change
            // notification is needed.
            categoryAdapter = new CustomCategoryList(this, R.layout.grid_view_layout, categories);
            categoryGrid.setAdapter(categoryAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getSelectedNavItem() {
        // Return the navigation drawer item that should be checked
        // when this activity is displayed

        return R.id.home;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;


    }


    /**
     * Each case is selected by the clicked view's id. Ids not listed here do nothing.
     */
    @Override
    public void onClick(View view) {

        Intent intent;


        switch (view.getId()) {
            case R.id.search:
                startActivity(new Intent(this, SearchFilter.class));
                break;

            // finish() takes Home off the back stack, so Back from MyChat does not come back here.
            case R.id.list:
                intent = new Intent(this, MyChat.class);
                startActivity(intent);
                finish();
                break;

            // The toast replaces the post screen for anyone whose stored id is blank.
            case R.id.post_ad:
                if (user_id.equalsIgnoreCase("")) {
                    Toast.makeText(Home.this, "please login first to post an ad", Toast.LENGTH_SHORT).show();

                } else {
                    startActivity(new Intent(this, AdSubmit.class));
                }
                break;

            // The popup is built fresh on every tap, using whatever Globals.allcities holds at
            // that time.
            case R.id.citieslayout:
                popupShow();
                break;
            // The category name comes from the row's title, trimmed. The city is selectedCity
            // after a popup pick ("" when "All" was picked). Otherwise it is geoCity, or "" if the
            // IP lookup has not set it. For example, with no pick and a lookup that returned city
            // X, the extra is X.
            case R.id.viewall1:

                intent = new Intent(Home.this, CategoriesInList.class);
                intent.putExtra("name", sectionTitle1.getText().toString().trim());
                // isHomeCity is set only by a popup pick, so it decides whether the user's choice
                // or the lookup result is sent.
                if (Globals.isHomeCity) {

                    intent.putExtra("city", selectedCity);
                } else {
                    // geoCity stays null until the lookup parses a reply, so the empty-string
                    // branch covers an offline start or a slow lookup.
                    if (geoCity == null) {

                        intent.putExtra("city", "");
                    } else {
                        intent.putExtra("city", geoCity);
                    }

                }
                startActivity(intent);
                break;

            // Same rule as the first view-all button, using the second row's title.
            case R.id.viewall2:
                intent = new Intent(Home.this, CategoriesInList.class);
                intent.putExtra("name", sectionTitle2.getText().toString().trim());
                if (Globals.isHomeCity) {

                    intent.putExtra("city", selectedCity);
                } else {
                    if (geoCity == null) {

                        intent.putExtra("city", "");
                    } else {
                        intent.putExtra("city", geoCity);
                    }

                }
                startActivity(intent);
                break;

            // Same rule as the first view-all button, using the third row's title.
            case R.id.viewall3:
                intent = new Intent(Home.this, CategoriesInList.class);
                intent.putExtra("name", sectionTitle3.getText().toString().trim());
                if (Globals.isHomeCity) {

                    intent.putExtra("city", selectedCity);
                } else {
                    if (geoCity == null) {

                        intent.putExtra("city", "");
                    } else {
                        intent.putExtra("city", geoCity);
                    }

                }
                startActivity(intent);
                break;

            // Same rule as the first view-all button, using the fourth row's title.
            case R.id.viewall4:
                intent = new Intent(Home.this, CategoriesInList.class);
                intent.putExtra("name", sectionTitle4.getText().toString().trim());
                if (Globals.isHomeCity) {

                    intent.putExtra("city", selectedCity);
                } else {
                    if (geoCity == null) {

                        intent.putExtra("city", "");
                    } else {
                        intent.putExtra("city", geoCity);
                    }

                }
                startActivity(intent);
                break;

            // Same rule as the first view-all button, using the fifth row's title.
            case R.id.viewall5:
                intent = new Intent(Home.this, CategoriesInList.class);
                intent.putExtra("name", sectionTitle5.getText().toString().trim());

                if (Globals.isHomeCity) {

                    intent.putExtra("city", selectedCity);
                } else {
                    if (geoCity == null) {

                        intent.putExtra("city", "");
                    } else {
                        intent.putExtra("city", geoCity);
                    }

                }
                startActivity(intent);
                break;

        }
    }

    /**
     * Shows a full-screen city picker. Typing filters the list; picking a city updates the city
     * field, the shared city globals and the top-category rows, then closes the picker.
     */
    public void popupShow() {

        LayoutInflater inflater = (LayoutInflater) Home.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_home_layout, null);

        // The final true makes the window focusable so the search field can take typing;
        // setFocusable below repeats this after the window is shown.
        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        // cityInput only serves as the anchor that supplies a window token; with MATCH_PARENT on
        // both sides the popup covers the screen.
        popupWindow.showAtLocation(cityInput, Gravity.START, 0, 0);
        popupWindow.setFocusable(true);
        RelativeLayout backArrow = (RelativeLayout) popupView.findViewById(R.id.back_list);
        final SearchView searchCities = (SearchView) popupView.findViewById(R.id.homecitysearchview);
        ListView citiesList = (ListView) popupView.findViewById(R.id.list);


        // The adapter gets its own copy of the list, so anything it does to that list while
        // filtering leaves Globals.allcities as is.
        citiesAdapter = new CitiesCustomList(Home.this, R.layout.cities_list, new ArrayList<>(Globals.allcities));
        citiesList.setAdapter(citiesAdapter);
        citiesAdapter.notifyDataSetChanged();
        // onActionViewExpanded plus setIconified(false) shows the search field already open.
        // clearFocus then leaves it open without focus until the user taps it.
        searchCities.setActivated(true);
        searchCities.setQueryHint("Type your keyword here");
        searchCities.onActionViewExpanded();
        searchCities.setIconified(false);
        searchCities.clearFocus();


        // Returning false from both methods leaves the SearchView's own handling in place.
        searchCities.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke through the adapter's Filter; an empty query
                // is passed on as well.
                Home.this.citiesAdapter.getFilter().filter(newText);

                return false;
            }
        });


        // Collapsing the search view before dismissing clears its query state along with the
        // popup.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                searchCities.setIconified(true);

                popupWindow.dismiss();

            }
        });

        // The clicked city is read through citiesAdapter.getItem, so the position is interpreted
        // by the adapter's current, possibly filtered, contents.
        citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                selectedCity = citiesAdapter.getItem(position).getName();
                searchCities.setIconified(true);
                // Set before the reload so that a lookup reply arriving later leaves this choice
                // in place and the view-all buttons use selectedCity.
                Globals.isHomeCity = true;


                // "All" is matched without regard to case. The field shows the word itself, while
                // both city values become "" so the view-all buttons send an empty city.
                if (selectedCity.equalsIgnoreCase("All")) {
                    cityInput.setText(selectedCity);

                    selectedCity = "";
                    Globals.homeCity = "";
                } else {
                    // Any other pick is shown as "In " + name and is stored in Globals.homeCity as
                    // well as selectedCity.
                    cityInput.setText("In " + selectedCity);
                    Globals.homeCity = selectedCity;
                }
                popupWindow.dismiss();
                // Asks for the top categories again. The request takes no arguments, and the
                // chosen city is left in selectedCity and Globals.homeCity.
                getAdByTopCategories();


            }
        });


    }


    /**
     * Reports one view of the ad in adId. Only the failure and null-body cases are shown to the
     * user; a successful reply is decrypted into decriptive and nothing else reads it.
     */
    private void addViewCount() {

        // adId is read when the call is built, so a later click that changes adId does not affect
        // this request.
        Call<com.calmeza.whatsad.Pojo.Pojo_Universal> adCall = Api_Service.getPostservice().addViewCount(adId);
        adCall.enqueue(new Callback<com.calmeza.whatsad.Pojo.Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // A reply with no body shows a toast; any status other than "100" is dropped
                // without a message.
                if (response.body() == null) {
                    Toast.makeText(Home.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojoUniversal = response.body();
                    if ((pojoUniversal != null)) {
                        if (pojoUniversal.getStatus() != null) {
                            if (pojoUniversal.getStatus().equalsIgnoreCase("100")) {
                                try {
                                    JNCryptor jnCryptor = new AES256JNCryptor();

                                    // The encrypted text is Base64 with default flags. Malformed
                                    // input throws and is caught by the outer catch, so decriptive
                                    // keeps its previous text.
                                    byte[] encryptedBytes = Base64.decode(pojoUniversal.getData(), Base64.DEFAULT);
                                    byte[] decryptedBytes;

                                    try {
                                        // The key string is turned into a char array for each
                                        // call; a CryptorException leaves decriptive as it was.
                                        decryptedBytes = jnCryptor.decryptData(encryptedBytes, Globals.decryption_key.toCharArray());
                                        decriptive = new String(decryptedBytes);
                                    } catch (CryptorException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // Network or conversion failures only show a toast; the view is not retried.
            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                Toast.makeText(Home.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Without a network only a toast appears and the grid stays empty; nothing retries later in
     * this activity.
     */
    public void MainCategoriesDataLoad() {


        if (!isNetworkAvailable()) {
            Toast.makeText(Home.this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            // Globals.homeData is blank here, so the categories are fetched into it first.
            loadHomeData(new Runnable() {
                @Override
                public void run() {
                    getAllCateories();
                }
            });
        }
    }


    /**
     * Reports true whenever an active network exists. It does not check isConnected, so a network
     * that is still connecting also counts.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Loads the five ad rows from one request. Entries 0 to 4 of topCategories fill rows 1 to 5;
     * an empty-result marker instead clears every row and hides its spinner.
     */
    private void getAdByTopCategories() {
        // The call takes no arguments, so the first load and a popup pick send the same request.
        Call<com.calmeza.whatsad.Pojo.Pojo_Universal> getAdsByTopCat = Api_Service.getPostservice().getAdByTopCategories();
        getAdsByTopCat.enqueue(new Callback<com.calmeza.whatsad.Pojo.Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Only status "100" leads to decryption. Other statuses and a null body leave the
                // rows and spinners as they were.
                if (response.body() == null) {
                    Toast.makeText(Home.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojoUniversal = response.body();
                    if ((pojoUniversal != null)) {
                        if (pojoUniversal.getStatus() != null) {
                            if (pojoUniversal.getStatus().equalsIgnoreCase("100")) {
                                try {
                                    JNCryptor jnCryptor = new AES256JNCryptor();

                                    // Same Base64 and decrypt steps as in addViewCount; a failure
                                    // leaves the rows untouched.
                                    byte[] encryptedBytes = Base64.decode(pojoUniversal.getData(), Base64.DEFAULT);
                                    byte[] decryptedBytes;

                                    try {
                                        decryptedBytes = jnCryptor.decryptData(encryptedBytes, Globals.decryption_key.toCharArray());
                                        decriptive = new String(decryptedBytes);
                                        if (decriptive == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(Home.this, "You have no add yet", Toast.LENGTH_LONG).show();
                                                    adsList1.clear();
                                                    adsList2.clear();
                                                    adsList3.clear();
                                                    adsList4.clear();
                                                    adsList5.clear();
                                                    spinner1.setVisibility(View.GONE);
                                                    spinner2.setVisibility(View.GONE);
                                                    spinner3.setVisibility(View.GONE);
                                                    spinner4.setVisibility(View.GONE);
                                                    spinner5.setVisibility(View.GONE);
                                                }
                                            });
                                        } else {
                                            // Only a reply whose whole text equals this JSON
                                            // object, ignoring case, takes this branch. The same
                                            // object with extra spaces falls through to the parse
                                            // below and throws there, because it has no
                                            // topCategories array.
                                            if (decriptive.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(Home.this, "No ads", Toast.LENGTH_LONG).show();
                                                        adsList1.clear();
                                                        // Each row gets a new adapter over its emptied list
                                                        // with a blank category name, so the row shows
                                                        // nothing and its spinner is hidden.
                                                        adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList1, "");
                                                        horizontalList1.setAdapter(adsAdapter);
                                                        adsAdapter.notifyDataSetChanged();
                                                        spinner1.setVisibility(View.GONE);
                                                        adsList2.clear();
                                                        adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList2, "");
                                                        horizontalList2.setAdapter(adsAdapter);
                                                        adsAdapter.notifyDataSetChanged();
                                                        spinner2.setVisibility(View.GONE);
                                                        adsList3.clear();
                                                        adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList3, "");
                                                        horizontalList3.setAdapter(adsAdapter);
                                                        adsAdapter.notifyDataSetChanged();
                                                        spinner3.setVisibility(View.GONE);
                                                        adsList4.clear();
                                                        adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList4, "");
                                                        horizontalList4.setAdapter(adsAdapter);
                                                        adsAdapter.notifyDataSetChanged();
                                                        spinner4.setVisibility(View.GONE);
                                                        adsList5.clear();
                                                        adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList5, "");
                                                        horizontalList5.setAdapter(adsAdapter);
                                                        adsAdapter.notifyDataSetChanged();
                                                        spinner5.setVisibility(View.GONE);
                                                    }
                                                });

                                            } else {
                                                try {

                                                    // The reply is parsed as an object holding a
                                                    // topCategories array. A parse failure is caught by
                                                    // the outer JSONException handler, and no row is
                                                    // changed.
                                                    JSONObject jsonobject = new JSONObject(decriptive);
                                                    adsList1.clear();
                                                    adsList2.clear();
                                                    adsList3.clear();
                                                    adsList4.clear();
                                                    adsList5.clear();
                                                    // A reply without topCategories throws here, after
                                                    // the lists have already been emptied, and the outer
                                                    // handler catches it.
                                                    JSONArray jsonArray = jsonobject.getJSONArray("topCategories");
                                                    // Index i chooses the row. Entries past index 4 are
                                                    // read but match no branch, so at most five rows are
                                                    // filled; if fewer than five come back, the later
                                                    // rows get no new adapter.
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        try {

                                                            JSONObject topCategory = (JSONObject) jsonArray.get(i);
                                                            // Each row's steps are the same: show its spinner,
                                                            // set its title, append one CategoryAds per element
                                                            // of "ads", then attach a new adapter named after
                                                            // the category and hide the spinner.
                                                            if (i == 0) {
                                                                spinner1.setVisibility(View.VISIBLE);
                                                                sectionTitle1.setText(topCategory.optString("name"));
                                                                String categoryName = topCategory.optString("name");
                                                                // The five lists are emptied above before each reply
                                                                // refills them, so a city pick shows no old ads.
                                                                JSONArray adsArray = topCategory.getJSONArray("ads");
                                                                // Each element of "ads" becomes one CategoryAds.
                                                                // optString turns missing keys into "", so an ad
                                                                // with missing fields is still added with blank
                                                                // values.
                                                                for (int b = 0; b < adsArray.length(); b++) {


                                                                    CategoryAds ad = new CategoryAds();
                                                                    JSONObject adObject = adsArray.getJSONObject(b);
                                                                    ad.setAd_id(adObject.optString("id").toString());
                                                                    ad.setTitle(adObject.optString("title").toString());
                                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                                    ad.setPrice(adObject.optString("price").toString());
                                                                    // "images" is one comma-separated string. For
                                                                    // example, "a.jpg,b.jpg" becomes base + "a.jpg" and
                                                                    // base + "b.jpg", while an empty string splits into
                                                                    // one blank entry and yields the base URL alone.
                                                                    String rawImages = adObject.optString("images").toString();
                                                                    ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(rawImages.split(",")));


                                                                    ArrayList<String> list = new ArrayList<String>();
                                                                    for (int j = 0; j < imageList.size(); j++) {
                                                                        list.add(Globals.baseAddImageurl + imageList.get(j));

                                                                    }
                                                                    ad.setImage(list);

                                                                    ad.setSallery1(adObject.optString("salary_range_1").toString());
                                                                    ad.setSallery2(adObject.optString("salary_range_2").toString());
                                                                    ad.setDiscription(adObject.optString("description").toString());

                                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());

                                                                    ad.setYear(adObject.optString("year").toString());

                                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                    ad.setUser_id(adObject.optString("user_id").toString());

                                                                    // Latitude and longitude are kept as text; numeric
                                                                    // JSON values become their decimal string through
                                                                    // optString.
                                                                    ad.setLatitude(adObject.optString("latitude"));
                                                                    ad.setLongi(adObject.optString("longitude"));


                                                                    adsList1.add(ad);
                                                                }
                                                                // The adapter gets the category name as well as the
                                                                // list, and horizontalList1 keeps this adapter until
                                                                // the next reply replaces it.
                                                                adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList1, categoryName);
                                                                horizontalList1.setAdapter(adsAdapter);
                                                                // The posted runnable reads the shared adsAdapter
                                                                // field when it runs, which by then may be a later
                                                                // row's adapter.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        adsAdapter.notifyDataSetChanged();
                                                                    }
                                                                });

                                                                spinner1.setVisibility(View.GONE);

                                                            } else if (i == 1) {
                                                                // Entry 1 fills row 2 by the same steps as entry 0
                                                                // fills row 1.
                                                                spinner2.setVisibility(View.VISIBLE);
                                                                sectionTitle2.setText(topCategory.optString("name"));
                                                                String categoryName = topCategory.optString("name");
                                                                JSONArray adsArray = topCategory.getJSONArray("ads");
                                                                for (int b = 0; b < adsArray.length(); b++) {


                                                                    CategoryAds ad = new CategoryAds();
                                                                    JSONObject adObject = adsArray.getJSONObject(b);
                                                                    ad.setAd_id(adObject.optString("id").toString());
                                                                    ad.setTitle(adObject.optString("title").toString());
                                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                                    ad.setPrice(adObject.optString("price").toString());
                                                                    String rawImages = adObject.optString("images").toString();
                                                                    ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(rawImages.split(",")));


                                                                    ArrayList<String> list = new ArrayList<String>();
                                                                    for (int j = 0; j < imageList.size(); j++) {
                                                                        list.add(Globals.baseAddImageurl + imageList.get(j));

                                                                    }
                                                                    ad.setImage(list);

                                                                    ad.setSallery1(adObject.optString("salary_range_1").toString());
                                                                    ad.setSallery2(adObject.optString("salary_range_2").toString());
                                                                    ad.setDiscription(adObject.optString("description").toString());

                                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());

                                                                    ad.setYear(adObject.optString("year").toString());

                                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                    ad.setUser_id(adObject.optString("user_id").toString());
                                                                    ad.setLatitude(adObject.optString("latitude"));
                                                                    ad.setLongi(adObject.optString("longitude"));

                                                                    adsList2.add(ad);
                                                                }
                                                                adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList2, categoryName);
                                                                horizontalList2.setAdapter(adsAdapter);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        adsAdapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                                spinner2.setVisibility(View.GONE);
                                                            } else if (i == 2) {
                                                                // Entry 2 fills row 3 by the same steps as entry 0
                                                                // fills row 1.
                                                                spinner3.setVisibility(View.VISIBLE);
                                                                sectionTitle3.setText(topCategory.optString("name"));
                                                                String categoryName = topCategory.optString("name");
                                                                JSONArray adsArray = topCategory.getJSONArray("ads");
                                                                for (int b = 0; b < adsArray.length(); b++) {


                                                                    CategoryAds ad = new CategoryAds();
                                                                    JSONObject adObject = adsArray.getJSONObject(b);
                                                                    ad.setAd_id(adObject.optString("id").toString());
                                                                    ad.setTitle(adObject.optString("title").toString());
                                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                                    ad.setPrice(adObject.optString("price").toString());
                                                                    String rawImages = adObject.optString("images").toString();
                                                                    ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(rawImages.split(",")));


                                                                    ArrayList<String> list = new ArrayList<String>();
                                                                    for (int j = 0; j < imageList.size(); j++) {
                                                                        list.add(Globals.baseAddImageurl + imageList.get(j));

                                                                    }
                                                                    ad.setImage(list);

                                                                    ad.setSallery1(adObject.optString("salary_range_1").toString());
                                                                    ad.setSallery2(adObject.optString("salary_range_2").toString());
                                                                    ad.setDiscription(adObject.optString("description").toString());

                                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());

                                                                    ad.setYear(adObject.optString("year").toString());

                                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                    ad.setUser_id(adObject.optString("user_id").toString());
                                                                    ad.setLatitude(adObject.optString("latitude"));
                                                                    ad.setLongi(adObject.optString("longitude"));

                                                                    adsList3.add(ad);
                                                                }
                                                                adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList3, categoryName);
                                                                horizontalList3.setAdapter(adsAdapter);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        adsAdapter.notifyDataSetChanged();
                                                                    }
                                                                });

                                                                spinner3.setVisibility(View.GONE);
                                                            } else if (i == 3) {

                                                                // Entry 3 fills row 4 by the same steps as entry 0
                                                                // fills row 1.
                                                                spinner4.setVisibility(View.VISIBLE);
                                                                sectionTitle4.setText(topCategory.optString("name"));
                                                                String categoryName = topCategory.optString("name");
                                                                JSONArray adsArray = topCategory.getJSONArray("ads");
                                                                for (int b = 0; b < adsArray.length(); b++) {


                                                                    CategoryAds ad = new CategoryAds();
                                                                    JSONObject adObject = adsArray.getJSONObject(b);
                                                                    ad.setAd_id(adObject.optString("id").toString());
                                                                    ad.setTitle(adObject.optString("title").toString());
                                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                                    ad.setPrice(adObject.optString("price").toString());
                                                                    String rawImages = adObject.optString("images").toString();
                                                                    ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(rawImages.split(",")));


                                                                    ArrayList<String> list = new ArrayList<String>();
                                                                    for (int j = 0; j < imageList.size(); j++) {
                                                                        list.add(Globals.baseAddImageurl + imageList.get(j));

                                                                    }
                                                                    ad.setImage(list);

                                                                    ad.setSallery1(adObject.optString("salary_range_1").toString());
                                                                    ad.setSallery2(adObject.optString("salary_range_2").toString());
                                                                    ad.setDiscription(adObject.optString("description").toString());

                                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());

                                                                    ad.setYear(adObject.optString("year").toString());

                                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                    ad.setUser_id(adObject.optString("user_id").toString());
                                                                    ad.setLatitude(adObject.optString("latitude"));
                                                                    ad.setLongi(adObject.optString("longitude"));

                                                                    adsList4.add(ad);
                                                                }
                                                                adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList4, categoryName);
                                                                horizontalList4.setAdapter(adsAdapter);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        adsAdapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                                spinner4.setVisibility(View.GONE);
                                                            } else if (i == 4) {
                                                                // Entry 4 fills row 5 by the same steps as entry 0
                                                                // fills row 1.
                                                                spinner5.setVisibility(View.VISIBLE);
                                                                sectionTitle5.setText(topCategory.optString("name"));
                                                                String categoryName = topCategory.optString("name");
                                                                JSONArray adsArray = topCategory.getJSONArray("ads");
                                                                for (int b = 0; b < adsArray.length(); b++) {


                                                                    CategoryAds ad = new CategoryAds();
                                                                    JSONObject adObject = adsArray.getJSONObject(b);
                                                                    ad.setAd_id(adObject.optString("id").toString());
                                                                    ad.setTitle(adObject.optString("title").toString());
                                                                    ad.setCategory_id(adObject.optString("category_id").toString());
                                                                    ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                                    ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                                    ad.setPrice(adObject.optString("price").toString());
                                                                    String rawImages = adObject.optString("images").toString();
                                                                    ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(rawImages.split(",")));


                                                                    ArrayList<String> list = new ArrayList<String>();
                                                                    for (int j = 0; j < imageList.size(); j++) {
                                                                        list.add(Globals.baseAddImageurl + imageList.get(j));

                                                                    }
                                                                    ad.setImage(list);

                                                                    ad.setSallery1(adObject.optString("salary_range_1").toString());
                                                                    ad.setSallery2(adObject.optString("salary_range_2").toString());
                                                                    ad.setDiscription(adObject.optString("description").toString());

                                                                    ad.setSellername(adObject.optString("seller_name").toString());
                                                                    ad.setSellerCotact(adObject.optString("seller_contact").toString());

                                                                    ad.setYear(adObject.optString("year").toString());

                                                                    ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                    ad.setUser_id(adObject.optString("user_id").toString());
                                                                    ad.setLatitude(adObject.optString("latitude"));
                                                                    ad.setLongi(adObject.optString("longitude"));

                                                                    adsList5.add(ad);
                                                                }
                                                                adsAdapter = new AdsAdoptor(Home.this, R.layout.list_view, adsList5, categoryName);
                                                                horizontalList5.setAdapter(adsAdapter);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        adsAdapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                                spinner5.setVisibility(View.GONE);
                                                            }


                                                        } catch (JSONException e) {

                                                            // A JSONException inside one entry, such as a
                                                            // missing "ads" array, stops only that entry; the
                                                            // loop moves on to the next index.
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (CryptorException e) {
                                        // A failed decryption leaves every row as it was before
                                        // this reply.
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // On failure the spinners keep whatever state they had, and only a toast is shown.
                Toast.makeText(Home.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Parses Globals.homeData as well, once MainCategoriesDataLoad has fetched it. On success this
     * also hides spinner2, the second ad row's spinner.
     */
    private void getAllCateories() {

        // Each entry has its own try, so one malformed category is skipped while the others still
        // get tiles. A missing top-level "Categories" array skips the whole parse, including the
        // adapter and the spinner change.
        try {
            JSONObject jsonObject = new JSONObject(Globals.homeData);
            JSONArray jsonArray = jsonObject.getJSONArray("Categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Category category = new Category();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    category.setId(object.optString("id").toString());
                    category.setName(object.optString("name").toString());
                    // Built the same way as in LoadMainCategoriesData: the icon name is appended
                    // to Globals.BaseImageUrl.
                    category.setImage(Globals.BaseImageUrl + object.optString("icon").toString());
                    category.setSub_Categories(object.optString("Categories").toString());


                    categories.add(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The categories cleared in onCreate are filled only here or in
            // LoadMainCategoriesData, depending on whether Globals.homeData was blank.
            categoryAdapter = new CustomCategoryList(this, R.layout.grid_view_layout, categories);
            categoryGrid.setAdapter(categoryAdapter);
            spinner2.setVisibility(View.GONE);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Called once from onCreate. Without a network the lookup never starts, so geoCity stays null
     * and homegpscity stays "".
     */
    public void getcountrycode() {

        if (!isNetworkAvailable()) {

            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {


            // The URL goes in as a one-element String array, which reaches doInBackground as
            // params and is read as params[0].
            new seconlinkdata().execute(new String[]{"http://ip-api.com/json"});
        }
    }


    /**
     * A raw AsyncTask: its parameter and result types are Object, and the result is not used, so
     * only the side effects of parseLocation matter.
     */
    public class seconlinkdata extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // The array passed to execute is a String[], and varargs hands it over as is, so this
            // cast succeeds at run time.
            return parseLocation((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * This runs on the AsyncTask worker thread. UI changes and selectedCity are posted with
         * runOnUiThread, but geoCity and the "Login" preferences are written directly from this
         * thread. The method always returns "", and nothing reads that result.
         */
        protected String parseLocation(String... params) {


            // A null result means the request gave no text, and only a toast is posted to the UI
            // thread.
            String resp = Globals.MakeHttpReqforData(params[0]);
            if (resp == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(Home.this, "No data available/limited inernet access", Toast.LENGTH_LONG).show();
                    }
                });

            } else if (!resp.equalsIgnoreCase("RNA")) {

                // An "RNA" reply is skipped with no message. Any other text is parsed as a JSON
                // object, and a parse failure leaves geoCity and the preferences unchanged.
                try {
                    JSONObject object = new JSONObject(resp);
                    String status = object.optString("status").toString();
                    // optString yields "" when the city key is missing, so after any parsed reply
                    // geoCity is non-null and the view-all buttons send it instead of the empty
                    // fallback.
                    geoCity = object.optString("city").toString();


                    String countryCode = object.optString("countryCode").toString();
                    country = object.optString("country").toString();
                    String regionName = object.optString("regionName").toString();
                    // Latitude and longitude are kept as text; for example, a numeric lat of 24.5
                    // is stored as "24.5".
                    String lati = object.optString("lat").toString();
                    String longi = object.optString("lon").toString();
                    // The coordinates and city go into the "Login" file, so they outlive this
                    // activity.
                    prefsEditor = loginPrefs.edit();

                    prefsEditor.putString("lati", lati);
                    prefsEditor.putString("longi", longi);
                    prefsEditor.putString("city", geoCity);
                    // apply() writes to disk in the background and does not report failure.
                    prefsEditor.apply();
                    // Set from the lookup no matter whether a city was picked, so homegpscity
                    // always reflects the IP result after a parsed reply.
                    Globals.homegpscity = geoCity;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A city picked in the popup before the lookup returned stays.
                            if (Globals.isHomeCity) {
                                return;
                            }
                            // Lowercase "in " here, while a popup pick shows "In ".
                            cityInput.setText("in " + geoCity);
                            selectedCity = geoCity;
                            if (selectedCity == null) {
                                selectedCity = "";
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


            // The returned "" becomes the task's unused result.
            return "";
        }
    }

    //..........get all cities.............//////

    private void getCities() {
        // Loads the city list for the popup. On success Globals.allcities becomes "All" followed
        // by the decrypted cities in reply order.
        Call<com.calmeza.whatsad.Pojo.Pojo_Universal> citiesCall = Api_Service.getPostservice().getCities();
        citiesCall.enqueue(new Callback<com.calmeza.whatsad.Pojo.Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // A null body, a non-"100" status or a failed decryption leaves Globals.allcities
                // unchanged.
                if (response.body() == null) {
                    Toast.makeText(Home.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojoUniversal = response.body();
                    if ((pojoUniversal != null)) {
                        if (pojoUniversal.getStatus() != null) {
                            if (pojoUniversal.getStatus().equalsIgnoreCase("100")) {
                                try {
                                    JNCryptor jnCryptor = new AES256JNCryptor();

                                    // Same Base64 and decrypt steps as the other two requests.
                                    byte[] encryptedBytes = Base64.decode(pojoUniversal.getData(), Base64.DEFAULT);
                                    byte[] decryptedBytes;

                                    try {
                                        decryptedBytes = jnCryptor.decryptData(encryptedBytes, Globals.decryption_key.toCharArray());
                                        decriptive = new String(decryptedBytes);


                                        // "All" is added only after decryption succeeds, and it is
                                        // inserted at index 0 on every successful response.
                                        // Globals.allcities is static and is cleared here, so each
                                        // response replaces what the list held.
                                        CitiesCustomClass allCitiesEntry = new CitiesCustomClass();
                                        allCitiesEntry.setName("All");

                                        Globals.allcities.clear();
                                        Globals.allcities.add(0, allCitiesEntry);

                                        try {
                                            // Unlike the top-categories reply, the decrypted text
                                            // here is a bare JSON array of city objects.
                                            JSONArray jsonArray = new JSONArray(decriptive);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                try {
                                                    CitiesCustomClass city = new CitiesCustomClass();
                                                    JSONObject object = (JSONObject) jsonArray.get(i);
                                                    city.setId(object.optString("id").toString());
                                                    city.setName(object.optString("name").toString());
                                                    city.setProvince_id(object.optString("province_id").toString());
                                                    // A non-numeric or missing status makes parseInt
                                                    // throw NumberFormatException. The inner catches
                                                    // only take JSONException and CryptorException, so
                                                    // it reaches the outer catch at Exception. The list
                                                    // then keeps "All" and the cities before the bad
                                                    // entry, for example "All" plus two cities when the
                                                    // third entry's status is "".
                                                    city.setStatus(Integer.parseInt(object.optString("status").toString()));


                                                    // The entry is added only after every field is set,
                                                    // so a JSONException on one object skips just that
                                                    // city.
                                                    Globals.allcities.add(city);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    } catch (CryptorException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // On failure the cached list from any earlier load stays in place, so the popup
                // can still show it.
                Toast.makeText(Home.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });

    }


}
