/*
 * Loads one ad by its id, shows it, and wires its actions. onCreate reads the signed-in user from
 * the Login prefs, binds the views and requests the ad. Every server call goes through Reply,
 * which decrypts status-100 data and passes the JSON text to an onData override. showAd fills the
 * views and stores the images and favourite flag in Globals. Only then does it ask for the
 * seller's rating, because sellerId comes from the ad. onClick handles video and chat first, then
 * requires a signed-in user for favourite, report and rate.
 */
package com.calmeza.whatsad;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.calmeza.whatsad.ChatModel.BuyersList;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One ad's page: loads the ad by its id, shows its fields and images, plays its video, and lets a
 * signed-in user keep it as a favourite, report it, rate its seller and contact the seller.
 */
public class AdDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the signed-in user's id, firebase_id and name; all three default to "" when nobody is
     * signed in.
     */
    SharedPreferences loginPrefs;
    /**
     * Only written to: chatWithSeller stores the seller id under "created_by" before leaving.
     */
    SharedPreferences hidePrefs;
    /**
     * An empty userId means nobody is signed in; onClick and chatWithSeller both test for that.
     */
    String adId, userId, sender_firebase_id, currentloginname;
    /**
     * Filled by showAd, so these stay null until the ad reply arrives; chatWithSeller therefore
     * checks sellerFirebaseId for null.
     */
    String title, price, sellerName, sellerId, sellerFirebaseId, videoName;
    ViewPager viewPager;
    TextView titleText, priceText, descriptionText, sellerText, locationText, yearText, viewCountText, ratingText;
    RatingBar ratingBar;
    Button videoButton, favButton;
    AVLoadingIndicatorView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_details);
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        hidePrefs = getSharedPreferences("HIDE", MODE_PRIVATE);
        userId = loginPrefs.getString("id", "");
        sender_firebase_id = loginPrefs.getString("firebase_id", "");
        currentloginname = loginPrefs.getString("name", "");
        adId = getIntent().getStringExtra("ad_id");

        loader = findViewById(R.id.avi);
        viewPager = findViewById(R.id.viewPager);
        titleText = findViewById(R.id.title);
        priceText = findViewById(R.id.price);
        descriptionText = findViewById(R.id.description);
        sellerText = findViewById(R.id.seller_name);
        locationText = findViewById(R.id.location);
        yearText = findViewById(R.id.year);
        viewCountText = findViewById(R.id.view_count);
        ratingBar = findViewById(R.id.ratingBar);
        ratingText = findViewById(R.id.rating_text);
        videoButton = findViewById(R.id.play_video);
        favButton = findViewById(R.id.add_fav);
        videoButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
        findViewById(R.id.chat).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);

        // ImageAdapter opens FullSizeImage without extras; the page shown is kept here for it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change overwrites the shared position, so the full-size screen opens
                // on the image last shown here.
                Globals.imageposition = position;
            }
        });

        // The loader is hidden by this call's onData or by Reply's error paths.
        loader.show();
        Api_Service.getPostservice().getSpecificAd(adId, userId).enqueue(new Reply() {
            @Override
            void onData(String data) throws JSONException {
                loader.hide();
                // The whole reply text is compared, ignoring case, against the server's no-ad
                // answer; any other text is parsed as an array whose first element is the ad.
                if (data.equalsIgnoreCase("{\"message\":\"RNA\"}")) {
                    Toast.makeText(AdDetails.this, "No ad available!", Toast.LENGTH_LONG).show();
                } else {
                    // An empty array makes getJSONObject(0) throw; Reply's catch prints it and no
                    // fields are filled.
                    showAd(new JSONArray(data).getJSONObject(0));
                }
            }
        });
    }

    private void showAd(JSONObject ad) {
        // optString gives "" for a missing key, so after these lines none of these fields is null.
        title = ad.optString("title");
        price = ad.optString("price");
        sellerName = ad.optString("seller_name");
        sellerId = ad.optString("user_id");
        sellerFirebaseId = ad.optString("firebase_id");
        videoName = ad.optString("vedio_url");

        titleText.setText(title);
        // A price of "0" or "" hides the line. Otherwise the price is grouped with US separators,
        // for example "1500000" becomes "Rs 1,500,000".
        if (price.equalsIgnoreCase("0") || price.isEmpty()) {
            priceText.setVisibility(View.GONE);
        } else {
            priceText.setText("Rs" + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(price)));
        }
        descriptionText.setText(ad.optString("description"));
        sellerText.setText(sellerName);
        String city = "";
        // The loop never breaks, so the last city with a matching id wins; with no match, city
        // stays "".
        for (CitiesCustomClass c : Globals.allcities) {
            if (ad.optString("city_id").equals(c.getId())) {
                city = c.getName();
            }
        }
        // Shows "area, city", or just the area when no city matched.
        locationText.setText(ad.optString("nearest_area") + (city.isEmpty() ? "" : ", " + city));
        yearText.setText(ad.optString("year"));
        viewCountText.setText("Views " + ad.optString("view_count"));
        videoButton.setVisibility(videoName.isEmpty() ? View.GONE : View.VISIBLE);
        Globals.fav = ad.optString("is_fav");
        // A value of "1" means the ad is a favourite. The same Globals value is rewritten when the
        // favourite button answers.
        favButton.setText(Globals.fav.equals("1") ? "Remove from favourites" : "Add to favourites");

        ArrayList<String> images = new ArrayList<>();
        // "images" holds comma-separated file names, and each becomes an absolute URL under
        // Globals.baseAddImageurl. An empty value still yields one entry, the bare base URL.
        for (String name : ad.optString("images").split(",")) {
            images.add(Globals.baseAddImageurl + name);
        }
        // The list, start position and chat flag are set before the adapter, so FullSizeImage
        // reads this ad's images from Globals.
        Globals.stringArrayList = images;
        Globals.imageposition = 0;
        Globals.isChatimage = false;
        viewPager.setAdapter(new ImageAdapter(this, images));

        // Chained here rather than in onCreate because sellerId is only known once the ad is
        // parsed.
        Api_Service.getPostservice().getRating(sellerId).enqueue(new Reply() {
            @Override
            void onData(String data) throws JSONException {
                showRating(new JSONObject(data));
            }
        });
    }

    private void showRating(JSONObject rating) {
        // A missing rating falls back to "0"; a non-numeric one throws into Reply's catch.
        ratingBar.setRating(Float.parseFloat(rating.optString("rating", "0")));
        // For example, rating "4.5" and count "12" show as "4.5 (12)".
        ratingText.setText(rating.optString("rating") + " (" + rating.optString("count") + ")");
    }

    @Override
    public void onClick(View v) {
        // Video and chat are checked before the login test: video needs no login, and chat makes
        // its own check with its own message.
        if (v.getId() == R.id.play_video) {
            Intent intent = new Intent(this, PlayUrlVideo.class);
            intent.putExtra("vedio", videoName);
            startActivity(intent);
        } else if (v.getId() == R.id.chat) {
            chatWithSeller();
        } else if (userId.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.add_fav) {
            Api_Service.getPostservice().favourites(userId, adId).enqueue(new Reply() {
                @Override
                void onData(String data) throws JSONException {
                    // A message of "added" means the ad is now a favourite; any other message is
                    // taken as removed, so the button flips between its two labels.
                    boolean added = new JSONObject(data).optString("message").equalsIgnoreCase("added");
                    Globals.fav = added ? "1" : "0";
                    favButton.setText(added ? "Remove from favourites" : "Add to favourites");
                    Toast.makeText(AdDetails.this, added ? "Added to favourites" : "Removed from favourites", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (v.getId() == R.id.report) {
            // The reason is sent exactly as typed, even when empty.
            final EditText reason = new EditText(this);
            new AlertDialog.Builder(this).setTitle("Report this ad").setView(reason)
                    .setPositiveButton("REPORT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Api_Service.getPostservice().addReport(userId, adId, reason.getText().toString()).enqueue(new Reply() {
                                @Override
                                void onData(String data) {
                                    Toast.makeText(AdDetails.this, "Reported", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).setNegativeButton("LATER", null).show();
        } else if (v.getId() == R.id.rate) {
            // Allows whole stars from 1 to 5; if the user never touches it, getRating() returns 0,
            // and that value is sent.
            final RatingBar stars = new RatingBar(this);
            stars.setNumStars(5);
            stars.setStepSize(1);
            new AlertDialog.Builder(this).setTitle("Rate " + sellerName).setView(stars)
                    .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Api_Service.getPostservice().addRating(sellerId, stars.getRating(), userId).enqueue(new Reply() {
                                @Override
                                void onData(String data) throws JSONException {
                                    // The addRating reply is read with the same keys as
                                    // getRating's, so the shown rating and count refresh in place.
                                    showRating(new JSONObject(data));
                                }
                            });
                        }
                    }).setNegativeButton("LATER", null).show();
        }
    }

    /**
     * As the chat icon of CustomSearchList: the seller's own ad opens its buyers, any other ad a
     * chat with the seller as buyer.
     */
    private void chatWithSeller() {
        // This check repeats here because onClick routes chat before its own login test.
        if (userId.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please login first to chat", Toast.LENGTH_LONG).show();
            return;
        }
        // Both firebase ids are needed for a chat room; sellerFirebaseId is null until showAd has
        // run.
        if (sender_firebase_id.equalsIgnoreCase("") || sellerFirebaseId == null || sellerFirebaseId.equalsIgnoreCase("")) {
            Toast.makeText(this, "Sorry, you can not chat on this ad", Toast.LENGTH_SHORT).show();
            return;
        }
        // The ad is the user's own when the two firebase ids match, ignoring case. An own ad opens
        // BuyersList with isbuyer false; any other ad opens Chat as buyer.
        boolean own = sender_firebase_id.equalsIgnoreCase(sellerFirebaseId);
        Intent intent = new Intent(this, own ? BuyersList.class : Chat.class);
        intent.putExtra("RecieverName", sellerName);
        intent.putExtra("title", title);
        intent.putExtra("price", price);
        intent.putExtra("isbuyer", !own);
        intent.putExtra("SenderName", currentloginname);
        intent.putExtra("sender_uid", sender_firebase_id);
        // Globals.senderfirebaseid is set only on the buyer path.
        if (!own) {
            Globals.senderfirebaseid = sender_firebase_id;
        }
        intent.putExtra("receiver_uid", sellerFirebaseId);
        intent.putExtra("ad_room", adId);
        // commit, unlike apply, returns only after the write, so the value is stored before the
        // next screen starts.
        hidePrefs.edit().putString("created_by", sellerId).commit();
        startActivity(intent);
        // The ad page is closed, so Back from the chat does not return here.
        finish();
    }

    /** Status "100" hands on the decrypted data; other answers end with the code's usual toasts. */
    abstract class Reply implements Callback<Pojo_Universal> {

        /**
         * Runs on the main thread with the decrypted JSON text; a JSONException thrown here is
         * caught in onResponse.
         */
        abstract void onData(String data) throws JSONException;

        @Override
        public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
            // Retrofit gives a null body for a non-2xx answer, and this path reports it as "data
            // null".
            Pojo_Universal pojo = response.body();
            if (pojo == null) {
                loader.hide();
                Toast.makeText(AdDetails.this, "data null", Toast.LENGTH_LONG).show();
            } else if (pojo.getStatus() != null && pojo.getStatus().equalsIgnoreCase("100")) {
                try {
                    // The data field is Base64 text; once decoded, it is decrypted with
                    // AES256JNCryptor, using Globals.decryption_key as the password.
                    byte[] decrypted = new AES256JNCryptor().decryptData(Base64.decode(pojo.getData(), Base64.DEFAULT),
                            Globals.decryption_key.toCharArray());
                    onData(new String(decrypted));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loader.hide();
                Toast.makeText(AdDetails.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<Pojo_Universal> call, Throwable t) {
            // Network or conversion failures end the same way as a non-100 status.
            loader.hide();
            Toast.makeText(AdDetails.this, "error, try again", Toast.LENGTH_LONG).show();
        }
    }
}
