/*
 * Static state that screens read and write directly, plus three helpers. getCities fetches,
 * decrypts and parses the city list and replaces allcities only once the whole list has parsed.
 * MakeHttpReqforData is a blocking GET for use off the main thread, and region picks a country
 * code. The static fields have no locking and stay alive only as long as the process.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App-wide state shared between screens. The server addresses point at the backend on this
 * machine (stubs/backend).
 */
public class Globals {

    public static final String baseUrl = "http://localhost/whatsad/";
    /**
     * The image and video folder URLs all build on baseUrl, so changing baseUrl moves every one of
     * them.
     */
    public static final String BaseImageUrl = baseUrl + "images/categories/";
    public static final String BaseSubcategoryImageUrl = baseUrl + "images/subcategories/";
    public static final String BaseSubcategoryChildImageUrl = baseUrl + "images/childcategories/";
    public static final String baseAddImageurl = baseUrl + "images/ads/";
    public static final String baseuserImageurl = baseUrl + "images/users/";
    public static final String basevideourl = baseUrl + "videos/";

    public static String decryption_key = "";
    public static String homeData = "";
    /**
     * getCities replaces this list's contents, keeping the same list object, so code that holds a
     * reference to it sees the update.
     */
    public static ArrayList<CitiesCustomClass> allcities = new ArrayList<>();

    public static boolean isHomeCity;
    public static String homeCity = "";
    public static String homegpscity = "";
    public static String sellingList = "";
    public static String buyingList = "";
    public static int intersitialcounter = 0;
    public static String fav = "";
    public static boolean isVisible;
    public static boolean isforgotpass;
    public static boolean ischangePhone;
    public static boolean isFirstCategory;
    /**
     * Read by FullSizeImage as the pages to show.
     */
    public static ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Index in stringArrayList that FullSizeImage opens on.
     */
    public static int imageposition;
    public static boolean isChatimage;
    public static boolean isChatopen;
    /**
     * Set by ChatFragment to the current user's uid when a chat opens.
     */
    public static String senderfirebaseid;
    /**
     * Set by ChatFragment from the receiver's presence node every time it sends a push.
     */
    public static String devicetype;

    /**
     * Loads the city list into allcities, "All" first, replacing what it held.
     */
    public static void getCities() {
        Api_Service.getPostservice().getCities().enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                Pojo_Universal data = response.body();
                // Returns without changes when the body is missing or the status is not "100", so
                // allcities keeps its old contents.
                if (data == null || data.getStatus() == null || !data.getStatus().equalsIgnoreCase("100")) {
                    return;
                }
                try {
                    // The data field is Base64 text. It is decoded to bytes and decrypted with
                    // AES256JNCryptor using decryption_key, and the result is JSON text for an
                    // array of cities.
                    byte[] plain = new AES256JNCryptor().decryptData(Base64.decode(data.getData(), Base64.DEFAULT),
                            decryption_key.toCharArray());
                    JSONArray jsonArray = new JSONArray(new String(plain));
                    ArrayList<CitiesCustomClass> cities = new ArrayList<>();
                    // The "All" entry is added first, so it is always at index 0 ahead of the
                    // server's cities.
                    CitiesCustomClass all = new CitiesCustomClass();
                    all.setName("All");
                    cities.add(all);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CitiesCustomClass city = new CitiesCustomClass();
                        city.setId(object.optString("id"));
                        city.setName(object.optString("name"));
                        city.setProvince_id(object.optString("province_id"));
                        // optString returns an empty string for a missing key, and parseInt then
                        // throws. The catch below abandons the whole load and leaves allcities as
                        // it was.
                        city.setStatus(Integer.parseInt(object.optString("status")));
                        cities.add(city);
                    }
                    // Clearing happens only after every entry has parsed, so a failure never
                    // leaves a half-filled list.
                    allcities.clear();
                    allcities.addAll(cities);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
            }
        });
    }

    /**
     * Blocking GET: the body, "RNA" when the server answers without one, null on failure.
     */
    public static String MakeHttpReqforData(String url) {
        try {
            // Blocking network I/O; Android throws NetworkOnMainThreadException if this runs on
            // the main thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            // Either the connect or the read taking more than 15 seconds throws, which the catch
            // turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, including redirects that were not followed, gives "RNA"
            // without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "RNA";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Util.CopyStream(in, out);
            in.close();
            String body = out.toString("UTF-8");
            // A body of only whitespace also counts as no answer, so callers see "RNA" instead of
            // blank text.
            return body.trim().isEmpty() ? "RNA" : body;
        } catch (Exception e) {
            e.printStackTrace();
            // Null means the request itself failed: a bad URL, a timeout or an I/O error.
            return null;
        }
    }

    /** The IP lookup's country, or the SIM's country until the lookup has given one. */
    public static String region(Context context, String countryCode) {
        // The SIM's ISO code is upper-cased with Locale.ROOT, so letters such as "i" do not change
        // under locale-specific case rules.
        return !TextUtils.isEmpty(countryCode) ? countryCode
                : ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase(Locale.ROOT);
    }
}
