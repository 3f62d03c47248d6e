/*
 * Lists the ads whose ids come from Globals.sellingList and Globals.buyingList, fetched through
 * the service's getchats call. onCreateView sets up the list and a visible loading indicator,
 * reads the "Login" preferences and joins the two lists into one id string. Only a non-empty
 * string goes on through chaturlget's network check to getchats. On status "100", getchats
 * Base64-decodes the data, decrypts it with AES256JNCryptor and Globals.decryption_key, and turns
 * each JSON object into a CategoryAds in ads. It then sets a new ListItem_Adapter on the
 * RecyclerView. Both callbacks return early once the fragment has no activity.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class AllFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ArrayList<CategoryAds> ads;
    ListItem_Adapter adapter;
    /**
     * Holds the concatenation of Globals.sellingList and Globals.buyingList, which getchats sends
     * to the server as a single argument.
     */
    public String adids;
    public String decriptive;
    AVLoadingIndicatorView loadingIndicator;
    public String user_id;
    TextView noChatText;
    String firebaseId;
    SharedPreferences loginPrefs;
    String defaultText = "";

    public String stream = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_fragment, container, false);

        recyclerView = view.findViewById(R.id.my_recycler_view);
        noChatText =view.findViewById(R.id.nochatText);
        loadingIndicator = view.findViewById(R.id.avi);
       layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        loadingIndicator.setIndicator("LineSpinFadeLoaderIndicator");
        loadingIndicator.setIndicatorColor(Color.parseColor("#696969"));
        // Shown at once and brought above the list so it stays visible while the request runs.
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.bringToFront();
        ads = new ArrayList<>();

        // Both values fall back to defaultText when the preferences lack the key.
        loginPrefs = getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
        firebaseId = loginPrefs.getString("firebase_id", defaultText);
        user_id = loginPrefs.getString("id", defaultText);
        // If both lists are empty the joined string is empty. In that case no request is made and
        // noChatText is shown instead.
        adids = Globals.sellingList+Globals.buyingList;
          if(adids!=null&&!adids.equalsIgnoreCase("")) {
              chaturlget();
          }else{
              loadingIndicator.smoothToHide();
              noChatText.setVisibility(View.VISIBLE);
          }

        return view;
    }

    public void chaturlget() {
        // Without a network a toast is shown and the indicator made visible in onCreateView is
        // hidden.
        if (!isNetworkAvailable()) {
            Toast.makeText(getContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
            loadingIndicator.smoothToHide();
        } else {
            loadingIndicator.show();
            loadingIndicator.bringToFront();
            getchats();
        }
    }

    private void getchats() {
        // The ids travel as the one joined string built in onCreateView, with no separator added
        // between the two lists.
        Call<Pojo_Universal> call = Api_Service.getPostservice().getchats(adids);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // the toasts and adapter below need getActivity.
                if (getActivity() == null) return;
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(getActivity(), "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal resource = response.body();
                    // A null status matches neither branch, so nothing below runs and the
                    // indicator keeps its current state.
                    if (resource != null && resource.getStatus() != null) {
                        if ((resource.getStatus().equalsIgnoreCase("100"))) {
                            try {

                                // All below code is for decrypting json object data

                                JNCryptor cryptor = new AES256JNCryptor();

                                byte[] dataToDecrypt = Base64.decode(resource.getData(), Base64.DEFAULT);

                                try {

                                    byte[] decryptedData = cryptor.decryptData(dataToDecrypt, Globals.decryption_key.toCharArray());

                                    decriptive = new String(decryptedData);

                                    // This exact reply, compared ignoring case, hides the
                                    // indicator with no toast, and noChatText stays hidden.
                                    if (decriptive.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                                        loadingIndicator.smoothToHide();
                                    } else {
                                        try {
                                            // Elements here have no per-item catch. A
                                            // JSONException can only come from parsing the whole
                                            // text, and the catch below just logs it.
                                            JSONArray jsonArray = new JSONArray(decriptive);
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject adObject = (JSONObject) jsonArray.get(i);
                                                CategoryAds ad = new CategoryAds();
                                                ad.setAd_id((adObject.optString("id").toString()));
                                                ad.setTitle(adObject.optString("title").toString());
                                                ad.setCity_id(adObject.optString("city_id").toString());
                                                ad.setCreated(adObject.optString("created_date").toString());
                                                ad.setCategory_id(adObject.optString("category_id").toString());
                                                ad.setSub_category_id(adObject.optString("subcategory_id").toString());
                                                ad.setSub_childcategory_id(adObject.optString("subcategory_child_id").toString());
                                                ad.setPrice(adObject.optString("price").toString());

                                                String imagestring = adObject.optString("images").toString();
                                                // Example: "a.jpg,,b.jpg" gives the base URL plus
                                                // "a.jpg", then "", then the base URL plus "b.jpg".
                                                // "a.jpg," gives one URL because split drops
                                                // trailing empty strings, and a missing key gives a
                                                // single empty entry.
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
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Runs after both a successful parse and a parse failure,
                                        // so the list is replaced and the indicator hidden either
                                        // way; after a failure the list is empty.
                                        adapter = new ListItem_Adapter(getActivity(), ads);
                                        recyclerView.setAdapter(adapter);
                                        loadingIndicator.smoothToHide();
                                    }
                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                    loadingIndicator.smoothToHide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingIndicator.smoothToHide();
                            }
                        } else {
                            // Any status other than "100", ignoring case, is reported as having
                            // nothing to list.
                            Toast.makeText(getActivity(), "No chat available!", Toast.LENGTH_LONG).show();
                            loadingIndicator.smoothToHide();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Same guard as in onResponse: nothing happens once the fragment has no activity.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "error, try again", Toast.LENGTH_LONG).show();
                loadingIndicator.smoothToHide();
            }
        });
    }


    /**
     * True whenever an active network exists, even one that cannot reach the server. getContext
     * needs the fragment attached, which holds when this is called from onCreateView.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
