/*
 * Startup screen that gates entry to Home behind network steps run strictly in sequence. It reads
 * a key string from Firebase Realtime Database and trims it into Globals.decryption_key. It then
 * scrapes the Play Store listing on a background task to compare the published version with the
 * installed one. Unless the user chooses to update, the flow ends in getAllCateoriesString, which
 * fetches encrypted category data, decrypts it with that key and stores the plaintext in
 * Globals.homeData before opening Home. Each step starts from the previous step's callback, which
 * guarantees the key is set before decryption runs.
 */
package com.calmeza.whatsad.Splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calmeza.whatsad.Globals;
import com.calmeza.whatsad.Home;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.calmeza.whatsad.R;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {
    /**
     * Filled in onCreate from the application context and reused for the scrape URL and the market
     * links, so it must be set before GetLatestVersion runs.
     */
    public  String packageName = "";
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Holds the decrypted category text only long enough to copy it into Globals.homeData.
     */
    private String decriptive;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Window features must be requested before setContentView or Android throws. The
        // fullscreen flag hides the status bar while the splash shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);


            // Ad SDK initialization starts here and its completion is ignored; nothing in the
            // startup chain waits on it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        packageName= getApplicationContext().getPackageName();

        loadingIndicator = findViewById(R.id.avi);
        // Starts the chain; every later step is triggered from a callback rather than from here.
        getdecreptionkey();



    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that some active network exists; it does not test whether that network is
        // connected.
        return activeNetworkInfo != null;
    }



    //for dynamic dycreption key
    private void getdecreptionkey()
    {
        // Without a network the activity closes immediately, so none of the later steps run.
        if(isNetworkAvailable()) {
            DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
            // A single-value listener reads DecryptionKey_V1/key once and then detaches, so a
            // later change on the server does not rerun the chain.
            rootRef.child("DecryptionKey_V1").child("key").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The stored value may be a string or a number. If reading it as String fails,
                    // it is read as Long and converted; for example, a numeric node 12345 becomes
                    // "12345".
                    try {
                        Globals.decryption_key = dataSnapshot.getValue(String.class);
                    }
                    catch (Exception e)
                    {
                        Globals.decryption_key=String.valueOf(dataSnapshot.getValue(Long.class));
                    }
                    // An empty key stops here, and no version check or data fetch follows.
                    if (!Globals.decryption_key.equalsIgnoreCase("")) {

                        // Drops the first five characters, then keeps the next sixteen, so a
                        // 30-character value yields its characters 5 to 20 inclusive. The stored
                        // value needs at least 21 characters, or substring throws.
                        Globals.decryption_key = Globals.decryption_key.substring(5);
                        Globals.decryption_key = Globals.decryption_key.substring(0, 16);

                        // Started only after the key is set, which makes the key available to the
                        // later decryption.
                        new GetLatestVersion().execute();

                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read stops the spinner and leaves the user on the splash screen
                    // with a message.
                    loadingIndicator.hide();
                    Toast.makeText(Splash.this, "error, try again", Toast.LENGTH_LONG).show();
                }

            });


        }
        else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Returns the installed versionName from the package manager, which becomes the second
     * argument of versionCompare.
     */
    private String getCurrentVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo =  pm.getPackageInfo(this.getPackageName(),0);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return pInfo.versionName;
    }



    /**
     * Compares dot-separated versions numerically, segment by segment, and returns -1, 0 or 1. For
     * example, "1.2.10" against "1.2.9" skips two equal segments, then compares 10 with 9 and
     * returns 1, where plain string order would give the opposite.
     */
    public static int versionCompare(String version1, String version2) {
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;
        try {
            // Segments are matched as strings here, so the loop stops at the first textual
            // difference before any number parsing.
            while (i < vals1.length && i < vals2.length
                    && (vals1[i].equals(vals2[i]))) {
                i++;
            }
            // compare first non-equal ordinal number
            if (i < vals1.length && i < vals2.length) {
                int diff = Integer.valueOf(vals1[i]).compareTo(
                        Integer.valueOf(vals2[i]));
                return Integer.signum(diff);
            }
            else {
                // All shared segments matched, so the longer version wins: "1.2.1" against "1.2"
                // returns 1, and equal lengths return 0.
                return Integer.signum(vals1.length - vals2.length);
            }
        }
        catch (Exception e)
        {
            // A non-numeric segment makes Integer.valueOf throw, and the versions are then treated
            // as equal, so no update prompt appears.
            return 0;
        }
    }

    /**
     * Runs the Play Store scrape off the main thread. Back on the main thread afterwards, it
     * either shows the update dialog or goes straight to the category fetch.
     */
    class GetLatestVersion extends AsyncTask<String, String, String> {
        String latestVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Listing page for this package; the 3-second timeout bounds how long the splash
                // waits on it.
                String url = "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en";
                Document doc = Jsoup.connect(url).timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                // Takes the first element at this fixed position in the page and uses its own text
                // as the version. If nothing matches, latestVersion stays null.
                Element versionElement = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first();
                if (versionElement != null) {
                    latestVersion = versionElement.ownText();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null on a network error or a missing element, which onPostExecute treats as
            // no newer version.
            return latestVersion;
        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            String current_version = getCurrentVersion();
            // If either version is missing or empty, the dialog is skipped and the category fetch
            // runs directly.
            if (result != null && !result.equalsIgnoreCase("")&&current_version!=null&&!current_version.equalsIgnoreCase("")) {
                if (versionCompare(result,current_version)>0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                    builder.setTitle("Update App!");
                    builder.setMessage("Please update app to latest version to access all features.");
                    // The dialog is not cancelable, so back or an outside tap cannot dismiss it,
                    // and one of the two buttons must be pressed.
                    builder.setCancelable(false);

                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Tries the Play Store app URI first and falls back to the web
                                // listing when no activity handles market:. Both paths finish the
                                // splash without loading categories.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                finish();
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                finish();
                            }

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                           // Declining the update continues startup exactly as if no update
                           // existed.
                           getAllCateoriesString();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    getAllCateoriesString();
                }

            }
           else {
                getAllCateoriesString();
            }
        }
    }

    /**
     * Last step: requests the categories, Base64-decodes the data field and decrypts it with
     * Globals.decryption_key using AES256JNCryptor. On success it stores the plaintext and
     * replaces the splash with Home.
     */
    private void getAllCateoriesString()
    {
        Api_Service.getPostservice().getAllCategories().enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, final Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    Toast.makeText(Splash.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal data = response.body();
                    if (data == null || data.getStatus() == null) ;
                    else {
                        // Only status "100" proceeds; any other status, or a null status, ends the
                        // callback without feedback.
                        if (data.getStatus().equalsIgnoreCase("100")) {

                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                byte[] ciphertext = Base64.decode(data.getData(), Base64.DEFAULT);

                                try {
                                    // Decryption depends on the trimmed key from getdecreptionkey.
                                    // Any CryptorException, such as one from a mismatched key,
                                    // stops the spinner and shows the retry message.
                                    byte[] plaintext = cryptor.decryptData(ciphertext, Globals.decryption_key.toCharArray());


                                    // new String uses the platform default charset to turn the
                                    // plaintext bytes into text.
                                    decriptive = new String(plaintext);
                                    // Set before Home is started, so the global is already
                                    // populated when that activity launches.
                                    Globals.homeData=decriptive;

                                    Intent intent = new Intent(Splash.this, Home.class);
                                    startActivity(intent);
                                    finish();

                                }
                                catch (CryptorException e) {
                                    e.printStackTrace();
                                    loadingIndicator.hide();
                                    Toast.makeText(Splash.this, "error, try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingIndicator.hide();
                                Toast.makeText(Splash.this, "error, try again", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // On a transport failure only a message is shown, and the request is not retried.
                Toast.makeText(Splash.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });

    }


}
