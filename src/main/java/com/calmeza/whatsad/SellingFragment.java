/*
 * Shows the ads listed in Globals.sellingList as a vertical list, or a placeholder text when that
 * value is null or empty. When online, onCreateView starts one Retrofit call with that value. A
 * response with status "100" carries Base64 text that is decoded, decrypted with AES256JNCryptor
 * using Globals.decryption_key and parsed as a JSON array of ads. Each element becomes a
 * CategoryAds in ads, which is then handed to a new ListItem_Adapter on the recycler view, while
 * failures show as toasts.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SellingFragment extends Fragment{
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Filled once per view creation by the response handler and then passed to the adapter.
     */
    ArrayList<CategoryAds> ads;
    ListItem_Adapter adapter;
    public String adids;
    SharedPreferences preferences;
    public String user_id,decriptive;
   TextView noChatText;
    String blank="";
    public String stream=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.all_fragment, container,false);
        recyclerView =  rootView.findViewById(R.id.my_recycler_view);
        noChatText=rootView.findViewById(R.id.nochatText);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        ads = new ArrayList<>();
        preferences=getContext().getSharedPreferences("Login",Context.MODE_PRIVATE);
        user_id=preferences.getString("id","");
        adids=Globals.sellingList;
        // With nothing to fetch, the placeholder text is shown and no request is made, so the list
        // stays without an adapter.
        if(adids==null||adids.equalsIgnoreCase("")){
            noChatText.setVisibility(View.VISIBLE);

        }else {
            chaturlget();
        }

        return rootView;
    }
    public void chaturlget(){
        if(!isNetworkAvailable()){
            // Offline, only a toast appears and the list stays empty.
            Toast.makeText(getContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        }else{
           getchats();
        }
    }
    private void getchats() {

        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks back on the main thread, where the views can be touched.
        final Call<Pojo_Universal> responseCall = Api_Service.getPostservice().getchats(adids);
        responseCall.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // The fragment may have been detached before the reply arrives; returning here
                // avoids a null context for toasts and the adapter.
                if (getActivity() == null) return;
                // Retrofit gives a null body for unsuccessful HTTP codes as well as for an empty
                // body.
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal presponse = response.body();
                    if (presponse != null && presponse.getStatus() != null) {
                        // Any other status, or a null one, ends without a message and nothing is
                        // listed.
                        if (presponse.getStatus().equalsIgnoreCase("100")) {
                            try
                            {

                                JNCryptor cryptor = new AES256JNCryptor();

                                // Malformed Base64 makes decode throw IllegalArgumentException,
                                // which the outer catch turns into the same toast.
                                byte[] data = Base64.decode(presponse.getData(), Base64.DEFAULT);
                                try
                                {
                                    // A wrong key or altered data raises CryptorException here.
                                    byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                    // Uses the platform default charset, which is UTF-8 on
                                    // Android.
                                    decriptive = new String(plaintext);
                                    try {
                                        // If the text is not a JSON array, or an element is not an
                                        // object, the loop stops. The ads added before that point
                                        // are still shown, since the adapter is set after this
                                        // try.
                                        JSONArray jsonArray = new JSONArray(decriptive);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = (JSONObject) jsonArray.get(i);
                                            CategoryAds ad = new CategoryAds();
                                            // optString returns "" for a missing key, so absent
                                            // fields become empty strings rather than null.
                                            ad.setAd_id(obj.optString("id").toString());
                                            ad.setCreated(obj.optString("created_date").toString());
                                            ad.setTitle(obj.optString("title").toString());
                                            ad.setCity_id(obj.optString("city_id").toString());
                                            ad.setCategory_id(obj.optString("category_id").toString());
                                            ad.setSub_category_id(obj.optString("subcategory_id").toString());
                                            ad.setSub_childcategory_id(obj.optString("subcategory_child_id").toString());

                                            ad.setPrice(obj.optString("price").toString());
                                            // images is a comma-separated list of file names, and
                                            // each one gets the base URL prefixed. For example,
                                            // "a.jpg,b.jpg" gives two URLs. An empty value yields
                                            // one empty entry, because "".split(",") returns one
                                            // empty string.
                                            String imagesString=obj.optString("images").toString();
                                            ArrayList<String> imageNames = new ArrayList<String>(Arrays.asList(imagesString.split(",")));
                                            ArrayList<String>  imageUrls= new ArrayList<String>();
                                            for(int j=0;j<imageNames.size();j++){
                                                imageUrls.add(imageNames.get(j).isEmpty() ? "" : Globals.baseAddImageurl+imageNames.get(j));
                                            }
                                            ad.setImage(imageUrls);
                                            ad.setOnline(obj.optString("online").toString());
                                            ad.setDiscription(obj.optString("description").toString());
                                            ad.setSellername(obj.optString("seller_name").toString());
                                            ad.setSellerCotact(obj.optString("seller_contact").toString());
                                            ad.setYear(obj.optString("year").toString());
                                            ad.setNearest_area(obj.optString("nearest_area").toString());
                                            ad.setUser_id(obj.optString("user_id").toString());
                                            // Coordinates stay as strings, for example "" when
                                            // absent.
                                            ad.setLatitude(obj.optString("latitude"));
                                            ad.setLongi(obj.optString("longitude"));
                                            // A missing, empty or non-numeric view_count counts
                                            // as 0.
                                            ad.setView_count(obj.optInt("view_count"));
                                            ad.setSeller_Firebase_id(obj.optString("firebase_id").toString());

                                            ads.add(ad);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A new adapter is created for each response instead of
                                    // notifying an existing one.
                                    adapter = new ListItem_Adapter(getActivity(), ads);
                                    recyclerView.setAdapter(adapter);

                                }
                                catch (CryptorException e)
                                {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "error, try again", Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "error, try again", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

            }
            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // Called for network failures and for errors converting the body; a detached
                // fragment is skipped as in onResponse.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Only checks that an active network is reported, not that it is connected. getContext() must
     * be non-null here, so the fragment has to be attached when this runs.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }



}
