/*
 * Registration screen: it checks the form, normalises the phone number to E.164 with
 * libphonenumber, asks the backend through Retrofit whether the number is free, and on a "106"
 * status opens PhoneAuth with the form values and the country code. At creation it starts a
 * background request to ip-api.com, and the JSON's countryCode fills the volatile countrycode
 * field. registerUser uses that field as the parse region and the Retrofit callback forwards it,
 * so a form sent before the lookup ends uses whatever the field holds then. The sign-in button
 * switches to Login.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingUp extends AppCompatActivity implements View.OnClickListener {

    Button registerButton;
    EditText nameField, phoneField, passwordField, confirmPasswordField;
    AVLoadingIndicatorView loadingIndicator;
    ImageButton signInButton;

    /**
     * Static, so every instance shares it; gethttprequest stores and returns it, so after a failed
     * request it returns what an earlier call stored, or null if none did.
     */
    public static String stream;
    String emptyText = "";
    private String nameString;
    private String phnString;
    private String passwordString;
    private String confirString;
    /**
     * The lookup's worker thread writes it and the main thread reads it; volatile makes that write
     * visible. It stays null when offline at startup or when the body is not JSON, and becomes an
     * empty string when countryCode is absent, since optString returns "" for a missing key.
     */
    public volatile String countrycode;
    private String user_phone;

    SharedPreferences loginPrefs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);


        //EditText
        nameField = findViewById(R.id.name);
        phoneField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.confrmpassword);


        //button
        registerButton = findViewById(R.id.registerBtn);
        loadingIndicator = findViewById(R.id.avi);
        signInButton = findViewById(R.id.signinBtn);

        registerButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        //SharedPreferences
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);

        // The call returns at once; the country code arrives later, ideally before the user
        // submits.
        getcountrycode();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.registerBtn:
                registerUser();
                break;
            case R.id.signinBtn:
                // Finishing removes this screen, so Back from Login does not return to the form.
                startActivity(new Intent(SingUp.this, Login.class));
                finish();
                break;
        }
    }

    public void registrationurl(String name, String phone_email, String pass, String confirm_Pass) {
        boolean isNetwork = isNetworkAvailable();

        if (isNetwork==false) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(SingUp.this, PhoneAuth.class);
            Globals.isforgotpass = false;
            Globals.ischangePhone =false;
            intent.putExtra("name", name);
            intent.putExtra("countcode", countrycode);
            intent.putExtra("phone_email", phone_email);
            intent.putExtra("pass", pass);
            intent.putExtra("confirm_Pass", confirm_Pass);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Checks run in order (match, each required field, length) and only the first failure is
     * reported, so at most one error shows per tap; the spinner and parsing start only when all
     * pass.
     */
    public void registerUser() {
        nameString = nameField.getText().toString();
        phnString = phoneField.getText().toString();
        passwordString = passwordField.getText().toString();
        confirString = confirmPasswordField.getText().toString();

        // The comparison is case-sensitive. Two empty fields match and fall through to the empty
        // check below.
        if (!passwordString.equals(confirString)) {
            Toast.makeText(SingUp.this, "Password not match", Toast.LENGTH_LONG).show();

        } else if (passwordString.equalsIgnoreCase(emptyText)) {
            passwordField.setError("Please Fill the require Field");

        } else if (nameString.equalsIgnoreCase(emptyText)) {
            nameField.setError("Please Fill the require Field");
        } else if (phnString.equalsIgnoreCase(emptyText)) {
            phoneField.setError("Please Fill the require Field");
        } else if (confirString.equalsIgnoreCase(emptyText)) {
            confirmPasswordField.setError("Please Fill the require Field");
        } else if (passwordString.length() <= 6) {
            confirmPasswordField.setError("Too short password!");
            Toast.makeText(SingUp.this, "Password must be greater than 6 characters", Toast.LENGTH_LONG).show();
        } else {

            // Every failure path below hides the spinner again; on success it stays up because the
            // activity finishes.
            loadingIndicator.show();
            loadingIndicator.bringToFront();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number = null;
            try {
                // The region is only used when the input has no leading "+"; until the lookup has
                // given a country, the SIM's country is the region. If parsing fails, the error is
                // only logged and number stays null.
                number = phoneUtil.parse(phnString, Globals.region(this, countrycode));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            try {
                // E164 output starts with "+": "(415) 555-0100" with region US gives
                // "+14155550100", substring(1) gives "14155550100", and the check below restores
                // "+14155550100". A null number from a failed parse makes format throw into the
                // catch below.
                user_phone = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
                if (!user_phone.contains("+")) {
                    user_phone = "+" + user_phone;
                }
                verifyaccount(nameString, user_phone, passwordString, confirString);

            } catch (Exception e) {
                loadingIndicator.hide();
                Toast.makeText(SingUp.this, "Please enter a valid number", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Retrofit on Android delivers the callback on the main thread, so it can touch views and
     * start activities directly.
     */
    private void verifyaccount(String nameString, String phone, String passwordString, String confirString) {
        Call<Pojo_Universal> call = Api_Service.getPostservice().verifyac(phone);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    Toast.makeText(SingUp.this, "data null", Toast.LENGTH_LONG).show();
                    loadingIndicator.hide();
                } else {
                    Pojo_Universal status = response.body();
                    if (status != null) {
                        if (status.getStatus().equalsIgnoreCase("106")) {

                            Intent intent = new Intent(SingUp.this, PhoneAuth.class);
                            Globals.isforgotpass = false;
                            Globals.ischangePhone =false;
                            intent.putExtra("name", nameString);
                            // countrycode is read when the reply arrives, not when the form was
                            // submitted.
                            intent.putExtra("countcode", countrycode);
                            intent.putExtra("phone_email", phone);
                            intent.putExtra("pass", passwordString);
                            intent.putExtra("confirm_Pass", confirString);
                            startActivity(intent);
                            finish();

                        } else if (status.getStatus().equalsIgnoreCase("100")) {
                            loadingIndicator.hide();
                            Toast.makeText(SingUp.this, "Phone already exist!", Toast.LENGTH_LONG).show();
                        } else {
                            loadingIndicator.hide();
                            Toast.makeText(SingUp.this, "invalid", Toast.LENGTH_LONG).show();
                        }
                    }

                }

            }

            // Network and conversion errors come here; an HTTP error status reaches onResponse
            // with a null body instead.
            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.hide();
                Toast.makeText(SingUp.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * True whenever an active network is reported, connected or not; reachability of the internet
     * is not tested.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public void getcountrycode() {

        boolean isNetwork = isNetworkAvailable();

        if (isNetwork==false) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            String url = " http://ip-api.com/json";

            seconlinkdata seconlinkdata = new seconlinkdata();
            seconlinkdata.execute(new String[]{url});
        }
    }

    /**
     * Blocks, so it must run off the main thread, as in seconlinkdata. Lines are joined with no
     * separator, so newlines are dropped. An IOException, including an error status raised by
     * getInputStream, is printed and the static stream is returned unchanged.
     */
    public String gethttprequest(String myurl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(myurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            conn.setDoOutput(true);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            stream = sb.toString();
            in.close();
            conn.disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Also after an error status or a failed read, which skip the close above
            if (conn != null) {
                conn.disconnect();
            }
        }

        return stream;
    }

    /**
     * execute passes the String[] through as its varargs array, so the cast in doInBackground
     * succeeds.
     */
    public class seconlinkdata extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchLocation((String[]) objects);
        }

        /**
         * The local stream shadows the static field. A null result shows a toast, "RNA" is
         * skipped, and anything else is parsed as JSON.
         */
        protected String fetchLocation(String... param) {
            String stream = null;
            String urlString = param[0];
            stream = gethttprequest(urlString);
            if (stream == null) {

                // Toasts need the main thread; this method runs on the AsyncTask worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SingUp.this, "No data available/limited inernet access", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (!stream.equalsIgnoreCase("RNA")) {
                    try {
                        JSONObject reader = new JSONObject(stream);
                        String status = reader.optString("status").toString();
                        String city = reader.optString("city").toString();
                        // A malformed body throws in the JSONObject constructor before this line,
                        // leaving the field unchanged.
                        countrycode = reader.optString("countryCode").toString();
                        String country = reader.optString("country").toString();
                        String region = reader.optString("regionName").toString();
                        String latitude = reader.optString("lat").toString();
                        String longitude = reader.optString("lon").toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            return "";
        }
    }

}
