/*
 * Shows the signed-in user's own ads in a searchable list, with a delete action and an edit action
 * on each row. onCreate reads the user id from the "Login" preferences, shows the spinner and,
 * when a network entry exists, calls getUserAds. getUserAds Base64-decodes and decrypts the
 * response into a JSON array, builds one CategoryAds per element into ads, and hands that list to
 * CustomSearchListUser. Typing in the search box runs the adapter's title filter, which replaces
 * the adapter's visible list. A confirmed delete stores the ad id in deleteadd_id before removeAd
 * sends it, and a row tap opens AdEdit with that ad's fields and closes this screen.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Models.CategoryAds;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own toolbar buttons, so onClick below handles the menu,
 * search and close-search buttons by view id.
 */
public class UsersAds extends BaseActivity implements View.OnClickListener{

    ListView adsListView;
    private AdView mAdView;
    AVLoadingIndicatorView loadingIndicator;
    String userImage;
    SharedPreferences loginPrefs;
    public String user_id, username;
    /**
     * Shared by every row that getView builds, so a row shows whatever city name is left here when
     * Globals.allcities is null.
     */
    String cityName;
    TextView titleText;
    ImageButton manu;
    ImageButton search;
    CustomSearchListUser adapter;
    ImageButton closeSearchButton;
    /**
     * Written by the delete dialog's Yes button just before removeAddurl runs, and read by
     * removeAd as the ad id sent to the server.
     */
    public String deleteadd_id;
    private static String stream;
    /**
     * Filled by getUserAds and passed to the adapter, which starts out using this same list object
     * as both its visible list and its backup list.
     */
    ArrayList<CategoryAds> ads;
    EditText searchEditText;
    private String result_url = "";
    /**
     * Holds the decrypted response text of the getUserAds call: either the exact no-ads message
     * object or a JSON array of ads.
     */
    public String decriptive;
    Toolbar toolbar = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the two window calls
        // come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.user_ad_drawer);

        // Loads a banner into the layout's AdView with a default request.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ads = new ArrayList<>();
        adsListView = findViewById(R.id.listview);
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator("LineSpinFadeLoaderIndicator");
        loadingIndicator.setIndicatorColor(Color.parseColor("#696969"));

        // user_id becomes the id sent with both the list request and the delete request; it is an
        // empty string when nothing was saved under "id".
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        user_id = loginPrefs.getString("id", "");
        username = loginPrefs.getString("name", "");
        titleText = findViewById(R.id.text);
        searchEditText = findViewById(R.id.searchEdit);
        userImage = loginPrefs.getString("img", "");
        manu = findViewById(R.id.manu);
        search = findViewById(R.id.search);
        closeSearchButton = findViewById(R.id.search2);
        manu.setOnClickListener(this);
        search.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);

        // Search stays disabled until getUserAds has built the adapter and re-enables it, since
        // before that there is nothing to filter.
        search.setClickable(false);
        search.setEnabled(false);

        // Shown before the request starts; the response handlers in getUserAds hide it when they
        // finish a load.
        loadingIndicator.show();
        loadingIndicator.bringToFront();

        // Without a network entry this only shows a toast and no request is made.
        usrsAddurl();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // adapter is null until the first successful list load, so text typed earlier is
                // not filtered; afterwards each edit filters the full list again, and an empty box
                // matches every title.
                if (adapter != null) {
                    adapter.getFilter().filter(editable);
                }
            }
        });
    }


    /**
     * Checks for a network entry before calling getUserAds; the request can still fail later and
     * end in onFailure.
     */
    public void usrsAddurl() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            getUserAds();
        }
    }


    @Override
    public void onClick(View v) {
        // The search button hides the menu, search button and title and shows the text box and
        // close button; search2 reverses exactly those five views. Closing does not clear the box,
        // so the current filter stays applied to the list.
        switch (v.getId()) {
            case R.id.manu:
                openDrawer();
                break;
            case R.id.search:
                manu.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.VISIBLE);
                break;
            case R.id.search2:
                manu.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.GONE);
                break;
        }
    }


    //get the user's ads, decrypt and list them
    private void getUserAds() {

        // Retrofit on Android delivers these callbacks on the main thread, so the handlers below
        // update views and show toasts directly.
        Api_Service.getPostservice()
                .getUserAds(user_id)
                .enqueue(new Callback<Pojo_Universal>() {
                    @Override
                    public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {

                        if (response.body() != null) {
                            Pojo_Universal pojo_universal = response.body();
                            if (pojo_universal != null)
                                if (pojo_universal.getStatus() != null) {

                                    // Only status "100" goes on to decryption; any other non-null
                                    // status is reported as having no ads.
                                    if (pojo_universal.getStatus().equalsIgnoreCase("100")) {
                                        try {
                                            JNCryptor cryptor = new AES256JNCryptor();
                                            // getData holds Base64 text; the decoded bytes are
                                            // decrypted by AES256JNCryptor with
                                            // Globals.decryption_key as the password, and the
                                            // result becomes a String in the platform default
                                            // charset.
                                            byte[] cipherData = Base64.decode(pojo_universal.getData(), Base64.DEFAULT);

                                            try {
                                                byte[] decryptedData = cryptor.decryptData(cipherData, Globals.decryption_key.toCharArray());
                                                decriptive = new String(decryptedData);

                                                // Decrypted text equal, ignoring case, to this exact
                                                // message object means the user has no ads; any
                                                // other text is parsed as an array of ad objects.
                                                if (decriptive.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(UsersAds.this, "You have no add yet", Toast.LENGTH_LONG).show();
                                                            loadingIndicator.smoothToHide();
                                                        }
                                                    });
                                                }

                                                else {

                                                    try {

                                                        // If the whole text fails to parse as an array, the
                                                        // catch below only prints it and the adapter is
                                                        // still built on ads, which is then empty.
                                                        JSONArray adsJsonArray = new JSONArray(decriptive);

                                                        for (int i = 0; i < adsJsonArray.length(); i++) {

                                                            // Each element has its own try, so an element that
                                                            // throws JSONException is skipped and the remaining
                                                            // ads still load.
                                                            try {

                                                                CategoryAds ad = new CategoryAds();
                                                                // A non-object element throws ClassCastException,
                                                                // which neither JSON catch takes; the outer catch
                                                                // (Exception) then ends the load with an error
                                                                // toast.
                                                                JSONObject adObject = (JSONObject) adsJsonArray.get(i);

                                                                // optString returns "" for a missing key, so absent
                                                                // text fields become empty strings rather than null.
                                                                ad.setAd_id(adObject.optString("id").toString());
                                                                ad.setTitle(adObject.optString("title").toString());
                                                                ad.setSellerCotact(adObject.optString("seller_contact").toString());
                                                                ad.setCategory_id(adObject.optString("category_id").toString());
                                                                ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                                ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                                ad.setPrice(adObject.optString("price").toString());

                                                                String imagesString = adObject.optString("images").toString();
                                                                // images is a comma-separated list of file names;
                                                                // "a.jpg,b.jpg" becomes [Globals.baseAddImageurl +
                                                                // "a.jpg", Globals.baseAddImageurl + "b.jpg"], and
                                                                // an empty value gives one entry equal to the base
                                                                // alone.
                                                                List<String> items = Arrays.asList(imagesString.split(","));

                                                                ArrayList<String> convertedImages= new ArrayList<>();

                                                                for (int j = 0; j < items.size(); j++) {
                                                                    convertedImages.add(Globals.baseAddImageurl + items.get(j));
                                                                }

                                                                ad.setImage(convertedImages);
                                                                ad.setDiscription(adObject.optString("description").toString());
                                                                ad.setProvince_id(adObject.optString("province_id").toString());
                                                                ad.setCity_id(adObject.optString("city_id").toString());
                                                                ad.setSellername(adObject.optString("seller_name").toString());
                                                                ad.setSellerCotact(adObject.optString("seller_contact").toString());
                                                                ad.setYear(adObject.optString("year").toString());
                                                                ad.setVideo_Url(adObject.optString("vedio_url").toString());
                                                                ad.setMain_cat_name(adObject.optString("category_name").toString());
                                                                ad.setSalleryPeriode(adObject.optString("salary_period").toString());
                                                                ad.setPosttype(adObject.optString("position_type").toString());
                                                                ad.setSallery1(adObject.optString("salary_range_1").toString());
                                                                ad.setSallery2(adObject.optString("salary_range_2").toString());
                                                                ad.setAge(adObject.optString("pet_color").toString());
                                                                ad.setBreed(adObject.optString("breed").toString());
                                                                ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                // These three fields are read as numbers; blank or
                                                                // missing text, as in non-vehicle ads, reads as 0.
                                                                ad.setKm_drive((float) adObject.optDouble("km_driven", 0));
                                                                ad.setSq_feet((float) adObject.optDouble("sq_feet", 0));
                                                                // optInt gives 0 when rooms is missing or not
                                                                // numeric.
                                                                ad.setNo_rooms(adObject.optInt("rooms"));
                                                                // getString throws JSONException when job_type is
                                                                // missing, so such an ad is skipped by the catch
                                                                // below.
                                                                ad.setJobtype(adObject.getString("job_type").toString());
                                                                ad.setNearest_area(adObject.optString("nearest_area").toString());
                                                                ad.setUser_id(adObject.optString("user_id").toString());
                                                                ad.setLatitude(adObject.optString("latitude"));
                                                                ad.setLongi(adObject.optString("longitude"));

                                                                // Ads are appended in array order, which is the
                                                                // order the list shows them.
                                                                ads.add(ad);

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Built only on the array branch, after the loop;
                                                    // from here the search box's TextWatcher filters
                                                    // through this adapter.
                                                    adapter = new CustomSearchListUser(
                                                            UsersAds.this, R.layout.user_adds_list, ads);

                                                    adsListView.setAdapter(adapter);

                                                    // Search is enabled only once there is an adapter to
                                                    // filter.
                                                    search.setClickable(true);
                                                    search.setEnabled(true);

                                                    loadingIndicator.smoothToHide();
                                                }

                                            } catch (CryptorException e) {
                                                // A decryption failure hides the spinner and shows a
                                                // retry toast; no adapter is set.
                                                e.printStackTrace();
                                                loadingIndicator.smoothToHide();
                                                Toast.makeText(UsersAds.this, "error, try again", Toast.LENGTH_LONG).show();
                                            }

                                        } catch (Exception e) {
                                            // Catches anything else thrown above, including the
                                            // IllegalArgumentException Base64.decode throws on
                                            // malformed input.
                                            e.printStackTrace();
                                            loadingIndicator.smoothToHide();
                                            Toast.makeText(UsersAds.this, "error, try again", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(UsersAds.this, "You have no add yet", Toast.LENGTH_LONG).show();
                                        loadingIndicator.smoothToHide();
                                    }
                                }
                        } else {
                            // Retrofit gives a null body for non-success HTTP responses, which
                            // lands here.
                            loadingIndicator.smoothToHide();
                            Toast.makeText(UsersAds.this, "data null", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                        // Network or conversion failure: hide the spinner and ask the user to
                        // retry.
                        loadingIndicator.smoothToHide();
                        Toast.makeText(UsersAds.this, "error, try again", Toast.LENGTH_LONG).show();
                    }
                });
    }


    @Override
    public boolean providesActivityToolbar() {
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //list adapter for the user's ads, searchable by title
    public class CustomSearchListUser extends ArrayAdapter implements Filterable {
        private ArrayList<CategoryAds> temp;// this is the backup of the original array list
        /**
         * Rows currently shown; it starts as the same object as temp and ads, and publishResults
         * replaces it with a new filtered list while temp keeps the full one.
         */
        private ArrayList<CategoryAds> arrayList;
        private ItemFilter mFilter;
        AdImageLoader imageLoader;
        private Context myContext;
        private LayoutInflater layoutInflater;
        /**
         * Position in Globals.allcities of the city for the row being built; overwritten on every
         * getView call.
         */
        int cityIndex;


        /**
         * The superclass also receives the list, but getCount and getItem below read arrayList, so
         * the filter's replacement list decides which rows exist.
         */
        public CustomSearchListUser(Context context, int resource, ArrayList<CategoryAds> adList) {
            super(context, resource, adList);
            myContext = context;
            arrayList = adList;
            // get a backup here
            temp = adList;
            imageLoader = new AdImageLoader(getContext());
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the visible, possibly filtered, list rather than the full one.
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, so the listeners set below are bound to
            // this call's position.
            View view = View.inflate(myContext, R.layout.user_adds_list, null);

            ImageButton deleteadd = view.findViewById(R.id.deleteadd);
            ImageView item_image = view.findViewById(R.id.item_image);
            TextView item_discription = view.findViewById(R.id.item_discription);
            TextView item_price = view.findViewById(R.id.item_price);
            TextView main_cat = view.findViewById(R.id.main_cat);
            TextView item_location = view.findViewById(R.id.item_location);


            // Both fonts are created from assets on every getView call and applied to the row's
            // four text views.
            Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Mosk+Bold+700.ttf");
            Typeface lightFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Mosk+Light+300.ttf");
            item_discription.setTypeface(boldFont);
            item_price.setTypeface(boldFont);
            item_location.setTypeface(lightFont);
            main_cat.setTypeface(boldFont);

            // cityIndexOf gives the position of the ad's city in Globals.allcities, or 0 when no
            // city matches.
            cityIndex = cityIndexOf(arrayList.get(position).getCity_id());

            // When Globals.allcities is null the lookup is skipped and cityName keeps its previous
            // value.
            if (Globals.allcities != null) {
                cityName = Globals.allcities.get(cityIndex).getName();
            }

            main_cat.setText(arrayList.get(position).getMain_cat_name());

            // A price of "0" hides the price view; any other value is parsed as a number, so
            // "1500000" is formatted with US grouping as "1,500,000" and shown as "Rs 1,500,000".
            if (arrayList.get(position).getPrice().equalsIgnoreCase("0"))
                item_price.setVisibility(View.GONE);

            else {
                double price = Double.parseDouble(arrayList.get(position).getPrice());
                String strFormatted = NumberFormat.getNumberInstance(Locale.US).format(price);
                item_price.setText("Rs " + strFormatted);
            }
            item_discription.setText(arrayList.get(position).getTitle());
            item_location.setText(cityName);

            // imgIndex is the last position in the image list; that entry is tested for emptiness,
            // but the first entry is the one loaded, and Picasso falls back to no_image if loading
            // fails.
            int imgIndex = arrayList.get(position).getImage().size() - 1;

            if (arrayList.get(position).getImage().get(imgIndex).isEmpty()) {
                item_image.setImageResource(R.mipmap.no_image);
            } else
                Picasso.get().load(arrayList.get(position).getImage().get(0))
                        .error(R.mipmap.no_image).into(item_image);

            //delete ad click listener
            deleteadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // setCancelable(false) means only Yes or No closes the dialog.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                    alertDialogBuilder.setTitle("Delete");

                    alertDialogBuilder
                            .setMessage("Are you sure to delete this?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // deleteadd_id must be set before removeAddurl, since removeAd
                                    // reads the field instead of taking the id; position is this
                                    // row's index in arrayList when the row was built.
                                    deleteadd_id = arrayList.get(position).getAd_id();
                                    removeAddurl(position);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // No just closes the dialog; nothing is sent.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            //ad item click listener opens the ad editor
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AdEdit.class);

                    // The image URL list is handed over through the shared
                    // Globals.stringArrayList, not as an intent extra.
                    Globals.stringArrayList=arrayList.get(position).getImage();

                    intent.putExtra("title", arrayList.get(position).getTitle());
                    intent.putExtra("dis", arrayList.get(position).getDiscription());
                    intent.putExtra("name", arrayList.get(position).getSellername());
                    intent.putExtra("contact", arrayList.get(position).getSellerCotact());
                    intent.putExtra("ad_id", arrayList.get(position).getAd_id());
                    intent.putExtra("video_url", arrayList.get(position).getVideo_Url());
                    intent.putExtra("user_id", arrayList.get(position).getUser_id());
                    intent.putExtra("city_id", arrayList.get(position).getCity_id());
                    intent.putExtra("pid", arrayList.get(position).getProvince_id());
                    intent.putExtra("year", arrayList.get(position).getYear());
                    intent.putExtra("longi", arrayList.get(position).getLongi());
                    intent.putExtra("jobType", arrayList.get(position).getJobtype());
                    intent.putExtra("lati", arrayList.get(position).getLatitude());
                    intent.putExtra("mainid", arrayList.get(position).getCategory_id());
                    intent.putExtra("near", arrayList.get(position).getNearest_area());
                    intent.putExtra("subid", arrayList.get(position).getSub_category_id());
                    intent.putExtra("subchildid", arrayList.get(position).getSub_childcategory_id());
                    intent.putExtra("price", arrayList.get(position).getPrice());
                    // Numeric fields travel as text, so 3 rooms becomes "3" and a km value of
                    // 1200.0f becomes "1200.0".
                    intent.putExtra("rooms", String.valueOf(arrayList.get(position).getNo_rooms()));
                    intent.putExtra("km", String.valueOf(arrayList.get(position).getKm_drive()));
                    intent.putExtra("job", arrayList.get(position).getJobtype());
                    intent.putExtra("mainName", arrayList.get(position).getMain_cat_name());
                    intent.putExtra("sq", String.valueOf(arrayList.get(position).getSq_feet()));
                    intent.putExtra("age", String.valueOf(arrayList.get(position).getAge()));
                    intent.putExtra("breed", String.valueOf(arrayList.get(position).getBreed()));
                    // A second put under "contact" replaces the earlier value; String.valueOf
                    // turns a null contact into "null".
                    intent.putExtra("contact", String.valueOf(arrayList.get(position).getSellerCotact()));
                    intent.putExtra("posttype", String.valueOf(arrayList.get(position).getPosttype()));
                    intent.putExtra("salleryp", String.valueOf(arrayList.get(position).getSalleryPeriode()));
                    intent.putExtra("sall1", String.valueOf(arrayList.get(position).getSallery1()));
                    intent.putExtra("sall2", String.valueOf(arrayList.get(position).getSallery2()));
                    startActivity(intent);
                    // Closes this list after starting the editor, so it is not left on the back
                    // stack behind AdEdit.
                    finish();
                }
            });
            return view;
        }


        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later filter call.
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }

        class ItemFilter extends Filter {
            private ItemFilter() {
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Runs off the main thread as Filter requires; the match is a case-insensitive
                // substring test of each title in temp, so "" keeps all ads and "car" matches
                // "Used Car".
                String filterString = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();

                final ArrayList<CategoryAds> nlist = new ArrayList<>();

                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(temp.get(i));
                    }
                }
                filterResults.values = nlist;
                filterResults.count = nlist.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches install the new list; an empty result invalidates the view, while
                // a non-empty one tells it the data changed.
                if ((results.count == 0)) {
                    arrayList = (ArrayList<CategoryAds>) results.values;
                    notifyDataSetInvalidated();
                } else {
                    arrayList = (ArrayList<CategoryAds>) results.values;
                    notifyDataSetChanged();
                }
            }
        }
    }


    //if internet is connected
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only nullness of the active network entry is tested; its connected state is not read.
        return activeNetworkInfo != null;
    }


    //remove added ads
    public void removeAddurl(int index) {
        // Same network gate as usrsAddurl; the spinner is shown only when a request is actually
        // sent.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            loadingIndicator.show();
            removeAd(index);
        }
    }


    //delete added ads called here
    private void removeAd(int index) {

        // Sends the id stored by the dialog together with the signed-in user's id.
        Api_Service.getPostservice()
                .removeAd(deleteadd_id, user_id)
                .enqueue(new Callback<Pojo_Universal>() {
                    @Override
                    public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {

                        if (response.body() != null) {
                            Pojo_Universal pojo_universal = response.body();
                            if (pojo_universal != null)
                                if (pojo_universal.getStatus() != null) {

                                    // Only status "100" removes the row from the list.
                                    if (pojo_universal.getStatus().equalsIgnoreCase("100")) {
                                        Toast.makeText(UsersAds.this, "Deleted!", Toast.LENGTH_SHORT).show();
                                        loadingIndicator.hide();
                                        // index is the row position from getView, in the shown
                                        // (possibly filtered) rows; the ad there is removed from
                                        // them and from ads, and the shown rows are updated.
                                        ads.remove(adapter.arrayList.remove(index));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        } else {
                            loadingIndicator.smoothToHide();
                            Toast.makeText(UsersAds.this, "data null", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                        // Hides the spinner by visibility rather than through its hide animation.
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(UsersAds.this, "error, try again", Toast.LENGTH_LONG).show();
                    }
                });
    }


    //Get city of id ad has been posted
    private int cityIndexOf(String city_id) {
        // Starts at 0, so no match and any exception both give position 0.
        int index = 0;

        try {
            for (int i = 0; i < Globals.allcities.size(); i++) {

                // The id is trimmed and compared case-insensitively, first match wins: " 12 "
                // matches a city whose id is "12" at position 4, returning 4.
                if (city_id.trim().equalsIgnoreCase(Globals.allcities.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            return index;

        } catch (Exception e) {
            // Catches, for example, a null Globals.allcities or a null city_id, and falls through
            // to return 0.
            e.printStackTrace();
        }
        return index;
    }
}
