/*
 * Builds one shared Retrofit client over Globals.baseUrl and exposes the server's PHP endpoints as
 * the Postservice interface. Callers go through getPostservice(), which creates the client on
 * first use and returns the same instance afterwards, then call an endpoint method and enqueue or
 * execute the returned Call. Every endpoint is a POST whose JSON reply Gson maps onto the single
 * Pojo_Universal type, so each screen reads its status and payload from that one shape. Arguments
 * become form fields whose wire names come from the @Field annotations, not from the Java
 * parameter names.
 */
package com.calmeza.whatsad.Pojo;

import com.calmeza.whatsad.Globals;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class Api_Service {
    /**
     * Cached client that stays null until the first getPostservice() call and is reused
     * afterwards, so a later change to Globals.baseUrl has no effect while this field is set.
     */
    public static Postservice postservice;

    public static Postservice getPostservice() {

        // The Retrofit builder, Gson converter and interface proxy are built only while nothing is
        // cached, so repeated calls return the same proxy.
        if (postservice == null) {
            postservice = new Retrofit.Builder()
                    .baseUrl(Globals.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Postservice.class);
        }
        return postservice;
    }

    /**
     * Each method maps to one script path relative to the base URL, and Retrofit generates the
     * implementation at runtime from these annotations. A method's path and field names are
     * therefore the whole contract with the server.
     */
    public interface Postservice {

        @FormUrlEncoded
        @POST("delImage.php")
        Call<Pojo_Universal> delImage(@Field("image_name") String image_name, @Field("ad_id") String ad_id);

        /**
         * The wire key is spelled vedio_name although the parameter is video_name. Only the
         * annotation string is sent, so it must match the server's spelling exactly.
         */
        @FormUrlEncoded
        @POST("delVideo.php")
        Call<Pojo_Universal> delVideo(@Field("vedio_name") String video_name, @Field("ad_id") String ad_id);

        /**
         * Four overloads post to the same getSearchResults.php and differ only in which fields
         * they send; this one carries the full filter set. Retrofit leaves a field out of the body
         * when its argument is null, so callers can skip a filter by passing null.
         */
        @FormUrlEncoded
        @POST("getSearchResults.php")
        Call<Pojo_Universal> getSearchResults(@Field("title") String title, @Field("category_id") String category_id, @Field("subcategory_id") String subcategory_id, @Field("subcategory_child_id") String subcategory_child_id, @Field("price_1") String price_1, @Field("price_2") String price_2, @Field("city_name") String city_name);

        @FormUrlEncoded
        @POST("getSearchResults.php")
        Call<Pojo_Universal> getSearchResults(@Field("category_id") String category_id, @Field("subcategory_id") String subcategory_id);

        @FormUrlEncoded
        @POST("getAdByCategoryName.php")
        Call<Pojo_Universal> getAdByCategoryName(@Field("category_name") String category_name, @Field("city_name") String city_name);

        @FormUrlEncoded
        @POST("getSearchResults.php")
        Call<Pojo_Universal> getSearchResults(@Field("category_id") String category_id, @Field("subcategory_id") String subcategory_id, @Field("subcategory_child_id") String subcategory_child_id);

        /**
         * City-only variant. Because every parameter is a String, Java tells the overloads apart
         * purely by parameter count.
         */
        @FormUrlEncoded
        @POST("getSearchResults.php")
        Call<Pojo_Universal> getSearchResults(@Field("city_name") String city_name);

        @FormUrlEncoded
        @POST("verifyac.php")
        Call<Pojo_Universal> verifyac(@Field("phone_email") String phone_email);

        @FormUrlEncoded
        @POST("deleteAccount.php")
        Call<Pojo_Universal> deleteAccount(@Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("getRating.php")
        Call<Pojo_Universal> getRating(@Field("user_id") String user_id);

        /**
         * rating is a float, so Retrofit sends its string form; for example, 4.5f goes out as
         * rating=4.5.
         */
        @FormUrlEncoded
        @POST("addRating.php")
        Call<Pojo_Universal> addRating(@Field("user_id") String user_id, @Field("rating") float rating, @Field("rater_id") String rater_id);

        @FormUrlEncoded
        @POST("addViewCount.php")
        Call<Pojo_Universal> addViewCount(@Field("ad_id") String ad_id);

        @FormUrlEncoded
        @POST("addReport.php")
        Call<Pojo_Universal> addReport(@Field("user_id") String user_id, @Field("ad_id") String ad_id, @Field("description") String description);

        @POST("getAdByTopCategories.php")
        Call<Pojo_Universal> getAdByTopCategories();

        @POST("getAllCategories.php")
        Call<Pojo_Universal> getAllCategories();

        @POST("getCities.php")
        Call<Pojo_Universal> getCities();

        /**
         * Sends the whole profile in one request, including pass, fbid and gmailid. A null
         * argument drops that field from the body instead of sending an empty value.
         */
        @FormUrlEncoded
        @POST("editProfile.php")
        Call<Pojo_Universal> editProfile(@Field("user_id") String user_id, @Field("name") String name, @Field("email") String email, @Field("phone") String phone, @Field("pass") String pass, @Field("fbid") String fbid, @Field("gmailid") String gmailid);

        @FormUrlEncoded
        @POST("hidephone.php")
        Call<Pojo_Universal> hidephone(@Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("showphone.php")
        Call<Pojo_Universal> showphone(@Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("favourites.php")
        Call<Pojo_Universal> favourites(@Field("user_id") String user_id, @Field("ad_id") String ad_id);

        @FormUrlEncoded
        @POST("contactUs.php")
        Call<Pojo_Universal> contactUs(@Field("name") String name, @Field("subject") String subject, @Field("sender_email") String sender_email, @Field("description") String description);

        /**
         * The three registration endpoints share name, firebase_id and email but differ in the
         * credential: phone and pass here, and fbid or gmailid plus profilelink in the social
         * variants.
         */
        @FormUrlEncoded
        @POST("registration.php")
        Call<Pojo_Universal> registration(@Field("name") String name, @Field("email") String email, @Field("phone") String phone, @Field("pass") String pass, @Field("firebase_id") String firebase_id);

        @FormUrlEncoded
        @POST("registration_fb.php")
        Call<Pojo_Universal> registration_fb(@Field("name") String name, @Field("fbid") String fbid, @Field("profilelink") String profilelink, @Field("firebase_id") String firebase_id, @Field("email") String email);

        @FormUrlEncoded
        @POST("registration_gmail.php")
        Call<Pojo_Universal> registration_gmail(@Field("name") String name, @Field("gmailid") String gmailid, @Field("profilelink") String profilelink, @Field("firebase_id") String firebase_id, @Field("email") String email);


        /**
         * phone_email is a single field that carries either identifier, and verifyac uses the same
         * key.
         */
        @FormUrlEncoded
        @POST("login.php")
        Call<Pojo_Universal> login(@Field("phone_email") String phone_email, @Field("pass") String pass);

        @FormUrlEncoded
        @POST("getSpecificAd.php")
        Call<Pojo_Universal> getSpecificAd(@Field("ad_id") String ad_id, @Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("getUserAds.php")
        Call<Pojo_Universal> getUserAds(@Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("removeAd.php")
        Call<Pojo_Universal> removeAd(@Field("ad_id") String ad_id, @Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("getfavourites.php")
        Call<Pojo_Universal> getfavourites(@Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("getchats.php")
        Call<Pojo_Universal> getchats(@Field("adids") String adids);


        /**
         * Thirty positional String fields have no type distinction, so swapping two arguments
         * still compiles and posts the values under the wrong keys. The order here must match
         * every call site.
         */
        @FormUrlEncoded
        @POST("postAd.php")
        Call<Pojo_Universal> postAd(@Field("platform") String platform, @Field("title") String title, @Field("category_id") String category_id, @Field("subcategory_id") String subcategory_id, @Field("subcategory_child_id") String subcategory_child_id, @Field("price") String price, @Field("vedio_url") String vedio_url, @Field("description") String description, @Field("seller_name") String seller_name, @Field("seller_contact") String seller_contact, @Field("province_id") String province_id, @Field("city_id") String city_id, @Field("year") String year, @Field("fuel") String fuel, @Field("km_driven") String km_driven, @Field("pet_color") String pet_color, @Field("breed") String breed, @Field("job_type") String job_type, @Field("salary_period") String salary_period, @Field("salary_range_1") String salary_range_1, @Field("salary_range_2") String salary_range_2, @Field("pos_type") String pos_type, @Field("furnished") String furnished, @Field("rooms") String rooms, @Field("sq_feet") String sq_feet, @Field("nearest_area") String nearest_area, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("user_id") String user_id, @Field("firebase_id") String firebase_id);

        /**
         * Mirrors postAd field for field, except that it adds ad_id first and omits platform and
         * firebase_id. Keep the two lists aligned when a field is added.
         */
        @FormUrlEncoded
        @POST("editAd.php")
        Call<Pojo_Universal> editAd(@Field("ad_id") String ad_id, @Field("title") String title, @Field("category_id") String category_id, @Field("subcategory_id") String subcategory_id, @Field("subcategory_child_id") String subcategory_child_id, @Field("price") String price, @Field("vedio_url") String vedio_url, @Field("description") String description, @Field("seller_name") String seller_name, @Field("seller_contact") String seller_contact, @Field("province_id") String province_id, @Field("city_id") String city_id, @Field("year") String year, @Field("fuel") String fuel, @Field("km_driven") String km_driven, @Field("pet_color") String pet_color, @Field("breed") String breed, @Field("job_type") String job_type, @Field("salary_period") String salary_period, @Field("salary_range_1") String salary_range_1, @Field("salary_range_2") String salary_range_2, @Field("pos_type") String pos_type, @Field("furnished") String furnished, @Field("rooms") String rooms, @Field("sq_feet") String sq_feet, @Field("nearest_area") String nearest_area, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("user_id") String user_id);


    }
}
