/*
 * Shows, in a vertical list, the ads behind the user's buying chats, using the ad ids held in
 * Globals.buyingList. onCreateView reads those ids and either shows the empty-state text or calls
 * chaturlget, which checks for a network before getchats sends the ids to the server. The reply's
 * data field is Base64-decoded, decrypted with AES256JNCryptor using Globals.decryption_key as the
 * password, and parsed as a JSON array whose objects become CategoryAds in adsList. A
 * ListItem_Adapter over that list is then set on the RecyclerView.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyingFragment extends Fragment {
    private RecyclerView.LayoutManager layoutManager;
    ListItem_Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created fresh in onCreateView and filled only inside the getchats callback, so the adapter
     * built there sees every ad parsed from that one reply.
     */
    ArrayList<CategoryAds> adsList;
    SharedPreferences loginPrefs;
    public String user_id, adids;
    public String decriptive;
    public String stream = null;

    TextView noChatText;
    String emptyText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        noChatText = (TextView)view.findViewById(R.id.nochatText);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adsList = new ArrayList<>();
        loginPrefs = getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
        user_id = loginPrefs.getString("id", "");
        adids = Globals.buyingList;
        // A null or empty id string means there are no buying chats, so no request is made and
        // only the empty-state text is shown.
        if (adids== null || adids.equalsIgnoreCase("")){
            noChatText.setVisibility(View.VISIBLE);
        }else {
            chaturlget();
        }
        return view;
    }

    public void chaturlget() {
        // getActiveNetworkInfo returns null when no network is active, which isNetworkAvailable
        // turns into false; then only a short toast appears and no request is sent.
        if (!isNetworkAvailable()) {///for internet
            Toast.makeText(getContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
           getchats();
        }
    }

    private void getchats() {
        // The call is queued and answered later through this callback, so the fragment may already
        // be detached by the time a reply arrives.
        Api_Service.getPostservice().getchats(adids).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Without an attached activity there is no context for toasts or the adapter, so a
                // late reply is dropped here.
                if (getActivity() == null) return;
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojo = response.body();
                    if (pojo != null) {
                        if (pojo.getStatus() != null) {
                            // Only a status of "100" leads to decoding; any other status, or a
                            // null one, leaves the list as it is without a message.
                            if (pojo.getStatus().equalsIgnoreCase("100")) {
                                try {
                                    JNCryptor cryptor = new AES256JNCryptor();
                                    // Base64.decode throws IllegalArgumentException on malformed
                                    // input, which falls through to the outer catch for Exception
                                    // and is only logged.
                                    byte[] data = Base64.decode(pojo.getData(), Base64.DEFAULT);
                                    try {
                                        // The key string is passed as a char array password; a
                                        // wrong key or altered bytes raise CryptorException,
                                        // caught just below, and nothing is added to the list.
                                        byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                        decriptive = new String(plaintext);
                                        // The decrypted text is compared, ignoring case, with that
                                        // exact JSON object; on a match the user gets a toast and
                                        // no adapter is set.
                                        if (decriptive.equalsIgnoreCase("{\"message\":\"RNA\"}")){
                                            Toast.makeText(getActivity(), "You have no chat yet", Toast.LENGTH_LONG).show();
                                        }else {
                                            try {
                                                // The JSONException catch wraps the whole loop, so
                                                // an error in any element stops the loop there, yet
                                                // the adapter below is still built from the ads
                                                // already added.
                                                JSONArray jsonArray = new JSONArray(decriptive);
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // The cast expects each element to be a JSON object;
                                                    // any other kind throws ClassCastException, which
                                                    // skips the JSON catch and lands in the outer catch
                                                    // for Exception, so no adapter is set.
                                                    JSONObject childObj = (JSONObject) jsonArray.get(i);
                                                    CategoryAds ad = new CategoryAds();
                                                    // optString returns an empty string for a missing
                                                    // key, so an absent field leaves the model holding
                                                    // an empty string rather than null.
                                                    ad.setAd_id(childObj.optString("id").toString());
                                                    ad.setTitle(childObj.optString("title").toString());
                                                    ad.setCity_id(childObj.optString("city_id").toString());
                                                    ad.setCreated(childObj.optString("created_date").toString());
                                                    ad.setCategory_id(childObj.optString("category_id").toString());
                                                    ad.setSub_category_id(childObj.optString("subcategory_id").toString());
                                                    ad.setSub_childcategory_id(childObj.optString("subcategory_child_id").toString());
                                                    ad.setPrice(childObj.optString("price").toString());
                                                    String images = childObj.optString("images").toString();
                                                    // split on an empty string yields one empty element,
                                                    // so an ad with no images gets a list holding a
                                                    // single empty entry rather than an empty list;
                                                    // non-empty names get Globals.baseAddImageurl
                                                    // prefixed.
                                                    ArrayList<String> items = new ArrayList<String>(Arrays.asList(images.split(",")));
                                                    ArrayList<String> imageUrls = new ArrayList<>();
                                                    for (int j = 0; j < items.size(); j++) {
                                                        imageUrls.add(items.get(j).isEmpty() ? "" : Globals.baseAddImageurl+items.get(j));
                                                    }
                                                    ad.setImage(imageUrls);
                                                    ad.setOnline(childObj.optString("online").toString());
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
                                                    ad.setSeller_Firebase_id(childObj.optString("firebase_id").toString());
                                                    adsList.add(ad);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // A new adapter is made for this reply even when the
                                            // array is empty, in which case the list simply stays
                                            // blank.
                                            adapter = new ListItem_Adapter(getActivity(), adsList);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    } catch (CryptorException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                if (getActivity() == null) return;
                // Network errors and failures to convert the reply end here with a retry toast;
                // the list is left empty.
                Toast.makeText(getActivity(), "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null;
    }
}
