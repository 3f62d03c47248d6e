/*
 * Drives the sign-in screen, which offers three ways in: a phone number and password checked by
 * the app's backend, Facebook, and Google, the last two exchanged for a Firebase credential first.
 * Every path ends in a Retrofit call whose reply carries Base64, AES256JNCryptor-encrypted JSON;
 * on success the decoded user record is copied into the "Login" and "user_pass_save" preferences
 * before Home is started and this activity finishes. A background lookup fills countryCode at
 * startup, and that value is the default region used to read the numbers typed for login and
 * password recovery. Many String fields hold state between the click handlers, Firebase callbacks
 * and Retrofit callbacks, so several methods read values that an earlier step must have set.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the login button, sign-up link, forgot link and Google image, and
 * as the Google API connection-failure listener.
 */
public class Login extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.OnConnectionFailedListener{

    EditText emailField, passwordField;
    Button loginButton;
    TextView signupText, forgotText;
    CheckBox rememberCheck;
    String savedName;
    /**
     * Written by seconlinkdata on its background thread and read on the UI thread when a number is
     * parsed; volatile makes the write visible across threads. It stays null until that lookup
     * finishes, and it stays null if the lookup fails.
     */
    volatile String countryCode;
    String savedPassword;

    /**
     * savedPasswordPrefs ("user_pass_save") keeps the password returned by the server, and the
     * forgot link reads it back; loginPrefs ("Login") is opened only once a server reply has been
     * decoded.
     */
    SharedPreferences savedPasswordPrefs,loginPrefs;


    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the Facebook LoginButton is built further down, so the SDK has an
        // application id when that widget is created.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");

        setContentView(R.layout.login);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.loginBtn);
        signupText = (TextView) findViewById(R.id.signupBtn);
        forgotText = (TextView) findViewById(R.id.forgot);
        rememberCheck=(CheckBox) findViewById(R.id.remembercheck);
        googleLoginImage=(ImageView) findViewById(R.id.googlelogin);
        fblogin=(RelativeLayout)findViewById(R.id.fblogin);

        progressIndicator=findViewById(R.id.avi);

        loginButton.setOnClickListener(this);
        signupText.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        googleLoginImage.setOnClickListener(this);

        SpannableString content = new SpannableString(getResources().getString(R.string.signupString));
        // Spans the whole string, from index 0 to its length, so the entire sign-up label is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        signupText.setText(content);

        // "user_pass" holds the remembered name/password pair, the "on" flag for the remember box
        // and the one-shot "isStart" auto-login flag.
        userPrefs = getSharedPreferences("user_pass", MODE_PRIVATE);
        savedPasswordPrefs=getSharedPreferences("user_pass_save",MODE_PRIVATE);

        savedName = userPrefs.getString("chckname", "");
        isStart=userPrefs.getBoolean("isStart",false);

        // Fills the fields from the remembered pair first; the block below clears them again
        // unless "on" was saved as true.
        emailField.setText(userPrefs.getString("chckname", ""));

        passwordField.setText(userPrefs.getString("checkpass", ""));

        // Starts the country lookup in the background, so countryCode can still be null if the
        // user submits quickly.
        getcountrycode();


        if (userPrefs.getBoolean("on", false)) {
            rememberCheck.setChecked(true);
        } else {
            rememberCheck.setChecked(false);
            emailField.setText("");
            passwordField.setText("");
        }

        // A single CallbackManager serves both the Facebook button registration below and the
        // forwarding in onActivityResult; the two must share this instance.
        mCallbackManager = CallbackManager.Factory.create();
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
                .requestEmail()
                .build();
        // The ID token requested here is what firebaseAuthWithGoogle hands to GoogleAuthProvider,
        // so removing requestIdToken would break the Firebase exchange.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        //Initialize Facebook Login button
        facebookLoginButton = new LoginButton(this);
        // The "email" permission is what lets the Firebase user built from this login expose an
        // email, which facebookregisteration sends to the server.
        facebookLoginButton.setPermissions("email", "public_profile");
        // A successful login passes the Facebook token on to Firebase; cancel and error both end
        // with the same failure toast.
        facebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }


            @Override
            public void onCancel() {
                Toast.makeText(Login.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(Login.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
            }
        });

        firebaseAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

            }
        };


        // Setting the checkbox in code above happens before this listener is attached, so
        // restoring the saved state never fires it.
        rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (rememberCheck.isChecked()) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("chckname", emailField.getText().toString());
                    editor.putString("checkpass", passwordField.getText().toString());
                    editor.putBoolean("on", true);
                    // SharedPreferences applies clear() before any puts on the same editor,
                    // whatever order they were called in, so the file ends up holding only these
                    // three keys; isStart and everything else is dropped.
                    editor.clear();
                    editor.apply();
                }
                else{
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putBoolean("on", false);
                    // Same clear-first rule: the file is left holding only "on" = false, so the
                    // remembered name and password are gone.
                    editor.clear();
                    editor.apply();
                }
            }
        });
        // The Facebook LoginButton is built in code and never placed in the layout; this custom
        // view clicks it, so the SDK's own flow runs with the permissions and callback set above.
        fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLoginButton.performClick();
            }
        });

        // When another screen has set isStart, the remembered credentials are loaded straight into
        // user_phone and passwordtext and sent at once, without phone parsing.
        if(isStart){
            user_phone = userPrefs.getString("chckname", "");
            passwordtext = userPrefs.getString("checkpass", "");

            SharedPreferences.Editor editor = userPrefs.edit();
            // The flag is cleared before the request goes out, so the automatic login runs once
            // per time the flag is set.
            editor.putBoolean("isStart", false);
            editor.apply();

            loginurl();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(firebaseAuthListener);
    }


    /**
     * Dispatches on view id for the four views that registered this activity as their listener;
     * the Facebook view has its own listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginBtn:
                submitLogin();
                break;
            case R.id.signupBtn:
                Intent i = new Intent(this, SingUp.class);
                startActivity(i);
                // Finishing here removes the login screen from the back stack once sign-up opens.
                finish();
                break;
            case R.id.forgot:
                // The saved password is read before the dialog opens.
                savedPassword=savedPasswordPrefs.getString("password","");
                forgettDialogue();
                break;
            case R.id.googlelogin:
                // The spinner is shown before the Google intent starts, so every failure branch in
                // onActivityResult and firebaseAuthWithGoogle has to hide it again.
                showProgressDialog();
                signIn();
                break;

        }
    }
    /**
     * Trades the Facebook access token for a Firebase credential; on success it collects the
     * Facebook user id and picture URL that facebookregisteration sends.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    user = mAuth.getCurrentUser();

                    // Scans the linked providers for the "facebook.com" entry to get the
                    // Facebook-side uid; if none matches, facebookUserId keeps its earlier value.
                    for (UserInfo profile : user.getProviderData()) {
                        if ("facebook.com".equals(profile.getProviderId())) {
                            facebookUserId = profile.getUid();
                        }
                    }
                    // Builds the Graph API profile picture address for that uid, asking for a
                    // 500-pixel height.
                    photoUrl = "https://graph.facebook.com/" + facebookUserId + "/picture?height=500";

                        if (!isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();

                        } else {
                            // On this path the spinner first appears only here, after Firebase
                            // sign-in and the network check have both passed.
                            showProgressDialog();
                            facebookregisteration();

                        }

                } else {
                    // If sign in fails, display a message to the user.
                    Toast.makeText(Login.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // RC_SIGN_IN tags the request so onActivityResult can tell the Google result apart from
        // the Facebook one.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from
        // GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                dismissProgressDialog();
                Toast.makeText(this, "There was a trouble signing in-Please try again", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // Forwarding is how the hidden Facebook LoginButton's result reaches the
            // FacebookCallback registered in onCreate.
            mCallbackManager.onActivityResult(requestCode, resultCode,data);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Google sign-in supplies only an ID token here, so null is passed for the access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            user = mAuth.getCurrentUser();

                            for (UserInfo profile : user.getProviderData()) {
                                if ("google.com".equals(profile.getProviderId())) {
                                    gmailid = profile.getUid();
                                }
                            }
                            // The profile photo address is built from the Google uid and requests
                            // a 100-pixel size.
                            photoUrl="https://plus.google.com/s2/photos/profile/"+gmailid+"?sz=100";

                                if (!isNetworkAvailable()) {
                                    dismissProgressDialog();
                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();

                                } else {
                                    // The spinner started in onClick stays up; gmailregisteration
                                    // hides it once the server replies.
                                    gmailregisteration();
                                }
                        } else {
                            // If sign in fails, display a message to the user.
                            dismissProgressDialog();
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();

                        }
                    }
                });
    }


    /**
     * Opens a non-cancelable dialog that reads a phone number, normalises it the same way
     * submitLogin does and then starts the account check in verifyuser.
     */
    public void forgettDialogue() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Forgot Password");
        alert.setMessage("Please Enter your Phone number");

        final EditText numberInput = new EditText(this);
        alert.setCancelable(false);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are raw pixel values, so the inset changes with screen density.
        lp.setMargins(40, 5, 20, 5);
        numberInput.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(numberInput);

        alert.setView(layout);

        alert.setPositiveButton("VERIFY",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String numberString = numberInput.getText().toString();

                        Phonenumber.PhoneNumber parsedNumber = null;

                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

                        try {

                            // The default region from Globals.region is used only when the typed
                            // number has no leading "+" country prefix.
                            parsedNumber = phoneNumberUtil.parse(numberString, Globals.region(Login.this, countryCode));

                        } catch (NumberParseException e) {

                            e.printStackTrace();

                        }

                        try {
                            // E.164 output already starts with "+", e.g. "+14155550123";
                            // substring(1) gives "14155550123" and the check below puts the "+"
                            // back, so userphonenumber ends as "+14155550123". If parsing failed,
                            // parsedNumber is null and the resulting exception is caught below as
                            // an invalid number.
                            userphonenumber = phoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);

                            if(!userphonenumber.contains("+")){
                                userphonenumber="+".concat(userphonenumber);
                            }

                            verifyuser();
                        }
                        catch (Exception e){
                            Toast.makeText(Login.this, "Please enter a valid number", Toast.LENGTH_LONG).show();
                        }

                    }
                });

        alert.setNegativeButton("LATER",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.create().show();
    }

    /**
     * Checks both fields, normalises the typed number to "+" plus E.164 digits in user_phone,
     * saves the pair if remember is ticked, then hands off to loginurl.
     */
    public void submitLogin() {
        emailtext = emailField.getText().toString();
        passwordtext = passwordField.getText().toString();

        // The password is checked first, so with both fields empty only the password field shows
        // an error.
        if (passwordtext.equalsIgnoreCase("")) {

            passwordField.setError("Please Fill the require Field");
        }
        else  if (emailtext.equalsIgnoreCase("")) {

            emailField.setError("Please Fill the require Field");
        }
        else {

            Phonenumber.PhoneNumber parsedNumber = null;

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

            try {

                // The login field is read as a phone number, not an email, despite the field
                // names.
                parsedNumber = phoneNumberUtil.parse(emailtext, Globals.region(Login.this, countryCode));

            } catch (NumberParseException e) {

                e.printStackTrace();

            }

            try {
                user_phone = phoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);

                if(!user_phone.contains("+")){
                    user_phone="+".concat(user_phone);
                }
                if (rememberCheck.isChecked()) {
                    // Stores the raw typed text, not the normalised number, so a later auto-login
                    // sends the text as typed.
                    userPrefs.edit().putString("chckname", emailtext).putString("checkpass", passwordtext).apply();
                }
                loginurl();
            }
            catch (Exception e){
                Toast.makeText(Login.this, "Please enter a valid number", Toast.LENGTH_LONG).show();
            }


        }
    }


    /**
     * Gate for the recovery request: without a network it shows a toast and leaves the spinner
     * hidden.
     */
    public void verifyuser() {
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();

        } else {
            showProgressDialog();
            verifyaccount();
        }
    }

    /**
     * Shared entry for manual and automatic login; user_phone and passwordtext must already be
     * set.
     */
    public void loginurl() {
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();

        } else {
            showProgressDialog();
            // A Firebase session must exist before the backend login; if there is none, an
            // anonymous one is created first.
            if (mAuth.getCurrentUser() != null)
                loginUSer();
            else
                signinUSer();
        }
    }

    /**
     * Signs in anonymously and then logs in; the backend call happens whether or not the anonymous
     * sign-in succeeded.
     */
    private void signinUSer() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information

                            final FirebaseUser user = mAuth.getCurrentUser();

                            loginUSer();


                        } else {
                            // If sign in fails, display a message to the user.
                            loginUSer();


                        }
                    }
                });


    }

    /**
     * Treats any active network as available, so a connected network without real internet access
     * still passes and the request fails later in onFailure.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    // Looks up the country code of the device's IP address
    public class seconlinkdata extends AsyncTask<String, Void, String>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches the lookup response synchronously through Globals.MakeHttpReqforData; the String
         * result is always empty and only the countryCode field carries anything back.
         */
        @Override
        protected String doInBackground(String... urls) {
            String myOutput = Globals.MakeHttpReqforData(urls[0]);
            if (myOutput == null) {
                // doInBackground runs off the main thread, so the toast has to be posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this,"No data available/limited inernet access",Toast.LENGTH_LONG).show();
                    }
                });
                return "";
            } else if (myOutput.equalsIgnoreCase("RNA")) {
                // The "RNA" reply from the helper is handled by skipping parsing, which leaves
                // countryCode as it was.
                return "";
            } else {


                try {
                    JSONObject obj = new JSONObject(myOutput);
                    String status = obj.optString("status").toString();
                    String city = obj.optString("city").toString();
                    // Only countryCode is kept; the other values are locals that are discarded
                    // when the method returns. optString yields an empty string when the key is
                    // missing.
                    countryCode = obj.optString("countryCode").toString();
                    String country = obj.optString("country").toString();
                    String region = obj.optString("regionName").toString();
                    String latitude = obj.optString("lat").toString();
                    String longitude = obj.optString("lon").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }

        }
    }


    private void showProgressDialog() {
        progressIndicator.show();
        // Raises the indicator above its siblings in the same parent so the views drawn over it do
        // not hide it.
        progressIndicator.bringToFront();
    }

    private void dismissProgressDialog() {
         progressIndicator.hide();
    }


    /**
     * Callback required by GoogleApiClient.OnConnectionFailedListener; it only reports the error.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();

    }

    /**
     * With no network the lookup is skipped, so countryCode stays null for this activity's
     * lifetime.
     */
    public void getcountrycode() {
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();

        } else {
            String url = "http://ip-api.com/json";
            // A new AsyncTask instance is needed for each run, because one instance can execute
            // only once.
            seconlinkdata sd = new seconlinkdata();
            sd.execute(url);
        }
    }

    /**
     * Posts userphonenumber to the recovery endpoint; a status of "100" is taken as a match, and
     * the decrypted object's id and name are passed to PhoneAuth.
     */
    private void verifyaccount() {
        Api_Service.getPostservice().verifyac(userphonenumber).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // A null body covers both an empty reply and a non-2xx response, because Retrofit
                // leaves body() null on HTTP errors.
                if(response.body()==null){
                    Toast.makeText(Login.this, "data null", Toast.LENGTH_LONG).show();
                    dismissProgressDialog();

                }else {
                    Pojo_Universal reply = response.body();
                    if(reply!=null){
                        // Only status "100" leads on to decryption; any other value, and a null
                        // status as well, ends in the failure toast or the catch below.
                        if(reply.getStatus().equalsIgnoreCase("100")){
                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                // The payload is Base64 text; it is decoded to bytes before
                                // AES256JNCryptor decrypts it with the characters of
                                // Globals.decryption_key.
                                byte[] encryptedData= Base64.decode(reply.getData(),Base64.DEFAULT);
                                try {
                                    byte[] decryptedBytes = cryptor.decryptData(encryptedData,Globals.decryption_key.toCharArray());
                                    decryptedData = new String(decryptedBytes);
                                }
                                catch (CryptorException e)
                                {
                                    e.printStackTrace();
                                    dismissProgressDialog();

                                }
                                // Unlike the login replies, this one is parsed as a single JSON
                                // object rather than an array.
                                JSONObject obj = new JSONObject(decryptedData);
                                String userid = obj.optString("id").toString();
                                String username = obj.optString("name").toString();

                                Intent i = new Intent(Login.this, PhoneAuth.class);
                                // Sets the shared Globals.isforgotpass flag before PhoneAuth
                                // starts, together with the number, name and id extras.
                                Globals.isforgotpass=true;
                                i.putExtra("phone_email", userphonenumber);
                                i.putExtra("name", username);
                                i.putExtra("userid", userid);
                                startActivity(i);
                                finish();

                            }
                            catch (Exception e){
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(Login.this, "Email or password invalid", Toast.LENGTH_LONG).show();
                            }

                        } else{
                           dismissProgressDialog();
                            Toast.makeText(Login.this, "Email or password invalid", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(Login.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sends the Firebase user's name, uid and email along with the Facebook uid and picture URL;
     * the decrypted reply is a JSON array of user records that get stored before Home opens.
     */
    private void facebookregisteration() {

        // Reads the static user set by handleFacebookAccessToken, so it may only run after that
        // Firebase sign-in has succeeded.
        Api_Service.getPostservice().registration_fb(user.getDisplayName(),facebookUserId,photoUrl,user.getUid(),user.getEmail()).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if(response.body()==null){
                    Toast.makeText(Login.this, "data null", Toast.LENGTH_LONG).show();
                    dismissProgressDialog();

                }else {
                    Pojo_Universal reply = response.body();
                    if(reply!=null){
                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                byte[] encryptedData= Base64.decode(reply.getData(),Base64.DEFAULT);
                                try {
                                    byte[] decryptedBytes = cryptor.decryptData(encryptedData,Globals.decryption_key.toCharArray());
                                    decryptedData = new String(decryptedBytes);
                                }
                                catch (CryptorException e)
                                {
                                    e.printStackTrace();
                                    dismissProgressDialog();

                                }

                                // No status check is made here: any reply that decrypts to a JSON
                                // array counts as success. An empty array starts nothing and
                                // leaves the spinner on screen.
                                JSONArray arr = new JSONArray(decryptedData);

                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject obj = (JSONObject) arr.get(j);

                                    // The fields are overwritten on each pass, so if there are
                                    // several records the values of the last one remain in the
                                    // preferences.
                                    id = obj.optString("id").toString();
                                    email = obj.optString("email").toString();
                                    name = obj.optString("name").toString();
                                    password = obj.optString("pass").toString();
                                    phone = obj.optString("phone").toString();
                                    status = obj.optString("status").toString();
                                    online = obj.optString("online").toString();
                                    String firebase_id = obj.optString("firebase_id").toString();
                                    imge = obj.optString("profilelink").toString();


                                    // The "Login" file is what the rest of the app reads the
                                    // signed-in user from; this path stores the email under
                                    // "fmail".
                                    loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);

                                    SharedPreferences.Editor editor = loginPrefs.edit();
                                    SharedPreferences.Editor passwordeditor=savedPasswordPrefs.edit();
                                    passwordeditor.putString("password",password);

                                    editor.putString("id", id);
                                    editor.putString("firebase_id", firebase_id);
                                    // The Facebook path stores the email under "fmail", the Google
                                    // path under "gmail", and phone login writes both keys.
                                    editor.putString("fmail", email);
                                    editor.putString("name", name);
                                    editor.putString("phn", phone);
                                    editor.putString("pass", password);
                                    editor.putString("pass", password);
                                    editor.putString("img",imge );
                                    editor.putString("status", status);
                                    editor.putString("onlin", online);
                                    // apply() updates memory at once and writes to disk in the
                                    // background, so Home sees the values even before the write
                                    // ends.
                                    passwordeditor.apply();
                                    editor.apply();

                                    dismissProgressDialog();


                                    Toast.makeText(Login.this, "Login successfully", Toast.LENGTH_LONG).show();

                                    // Starts Home inside the loop, so it starts once for every
                                    // record in the array.
                                    Intent intent = new Intent(Login.this, Home.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(Login.this, "Email or password invalid", Toast.LENGTH_LONG).show();
                            }


                    }
                }
            }
            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(Login.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Google counterpart of facebookregisteration: it sends the Google uid and photo URL, stores
     * the email under "gmail" and reports failures with a different toast.
     */
    private void gmailregisteration() {

        // Depends on the static user set by firebaseAuthWithGoogle, so it may only run after that
        // sign-in has succeeded.
        Api_Service.getPostservice().registration_gmail(user.getDisplayName(),gmailid,photoUrl,user.getUid(),user.getEmail()).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if(response.body()==null){
                    Toast.makeText(Login.this, "data null", Toast.LENGTH_LONG).show();
                    dismissProgressDialog();

                }else {
                    Pojo_Universal reply = response.body();
                    if(reply!=null){
                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                byte[] encryptedData= Base64.decode(reply.getData(),Base64.DEFAULT);
                                try {
                                    byte[] decryptedBytes = cryptor.decryptData(encryptedData,Globals.decryption_key.toCharArray());
                                    decryptedData = new String(decryptedBytes);
                                }
                                catch (CryptorException e)
                                {
                                    e.printStackTrace();
                                    dismissProgressDialog();

                                }

                                JSONArray arr = new JSONArray(decryptedData);

                                for (int j = 0; j < arr.length(); j++) {

                                    JSONObject obj = (JSONObject) arr.get(j);

                                    id = obj.optString("id").toString();
                                    email = obj.optString("email").toString();
                                    name = obj.optString("name").toString();
                                    password = obj.optString("pass").toString();
                                    phone = obj.optString("phone").toString();
                                    status = obj.optString("status").toString();
                                    online = obj.optString("online").toString();
                                    String firebase_id = obj.optString("firebase_id").toString();
                                    imge = obj.optString("profilelink").toString();


                                    loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);

                                    SharedPreferences.Editor editor = loginPrefs.edit();
                                    SharedPreferences.Editor passwordeditor=savedPasswordPrefs.edit();
                                    passwordeditor.putString("password",password);

                                    editor.putString("id", id);
                                    editor.putString("firebase_id", firebase_id);
                                    // Only "gmail" is written here; a "fmail" value left by an
                                    // earlier login stays in the file.
                                    editor.putString("gmail", email);
                                    editor.putString("name", name);
                                    editor.putString("phn", phone);
                                    editor.putString("pass", password);
                                    editor.putString("pass", password);
                                    editor.putString("img",imge );
                                    editor.putString("status", status);
                                    editor.putString("onlin", online);
                                    passwordeditor.apply();
                                    editor.apply();

                                    dismissProgressDialog();


                                    Toast.makeText(Login.this, "Login successfully", Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(Login.this, Home.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(Login.this, "Error, please try again", Toast.LENGTH_LONG).show();
                            }


                    }
                }
            }
            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(Login.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the normalised phone and password; with status "100" it decrypts a JSON array of user
     * records, stores each in both preference files and opens Home.
     */
    private void loginUSer() {
        // Both arguments come from fields set earlier by submitLogin or by the isStart branch in
        // onCreate.
        Api_Service.getPostservice().login(user_phone,passwordtext).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if(response.body()==null){
                    Toast.makeText(Login.this, "data null", Toast.LENGTH_LONG).show();
                    dismissProgressDialog();

                }else {
                    Pojo_Universal reply = response.body();
                    if(reply!=null){
                       // Any status other than "100" is reported as invalid credentials, and so is
                       // any exception in decoding or parsing.
                       if(reply.getStatus().equalsIgnoreCase("100")){
                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                byte[] encryptedData= Base64.decode(reply.getData(),Base64.DEFAULT);
                                try {
                                    byte[] decryptedBytes = cryptor.decryptData(encryptedData,Globals.decryption_key.toCharArray());
                                    decryptedData = new String(decryptedBytes);
                                }
                                catch (CryptorException e)
                                {
                                    e.printStackTrace();
                                    dismissProgressDialog();

                                }
                                JSONArray arr = new JSONArray(decryptedData);

                                for (int j = 0; j < arr.length(); j++) {

                                    JSONObject obj = (JSONObject) arr.get(j);

                                    id = obj.optString("id").toString();
                                    email = obj.optString("email").toString();
                                    name = obj.optString("name").toString();
                                    password = obj.optString("pass").toString();
                                    phone = obj.optString("phone").toString();
                                    status = obj.optString("status").toString();
                                    online = obj.optString("online").toString();
                                    String firebase_id = obj.optString("firebase_id").toString();
                                    // Here the server sends a relative "image" value, so it is
                                    // prefixed with Globals.baseuserImageurl; the social paths
                                    // store "profilelink" unchanged.
                                    imge = Globals.baseuserImageurl+obj.optString("image").toString();


                                    loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);

                                    SharedPreferences.Editor editor = loginPrefs.edit();
                                    SharedPreferences.Editor passwordeditor=savedPasswordPrefs.edit();
                                    passwordeditor.putString("password",password);

                                    editor.putString("id", id);
                                    // Both email keys are written so that whichever key the
                                    // Google- or Facebook-flavoured readers use, it is filled.
                                    editor.putString("firebase_id", firebase_id);
                                    editor.putString("gmail", email);
                                    editor.putString("fmail", email);
                                    editor.putString("name", name);
                                    editor.putString("phn", phone);
                                    editor.putString("pass", password);
                                    editor.putString("pass", password);
                                    editor.putString("img",imge );
                                    editor.putString("status", status);
                                    editor.putString("onlin", online);
                                    // commit() writes synchronously on the main thread and returns
                                    // a success flag, which is ignored here, unlike the apply()
                                    // calls in the social paths.
                                    passwordeditor.commit();
                                    editor.commit();

                                    dismissProgressDialog();


                                    Toast.makeText(Login.this, "Login successfully", Toast.LENGTH_LONG).show();

                                    // Starts Home inside the loop, once for every record.
                                    Intent intent = new Intent(Login.this, Home.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(Login.this, "Email or password invalid", Toast.LENGTH_LONG).show();
                            }

                        } else{
                           dismissProgressDialog();
                            Toast.makeText(Login.this, "Email or password invalid", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(Login.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Shared state passed between steps: user_phone and passwordtext feed loginUSer,
     * userphonenumber feeds verifyaccount, and the rest are overwritten from each decrypted
     * record.
     */
    public String phone, name, email, password,userphonenumber;
    public String user_phone;
    public String emailtext, passwordtext,imge;
    public String image;
    /**
     * "user_pass" preferences, opened in onCreate and read or written by the remember box,
     * submitLogin and the isStart branch.
     */
    SharedPreferences userPrefs;
    public String id, status, online, facebookUserId,photoUrl,gmailid;
    /**
     * Request code matched in onActivityResult to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_FB_SIGN_IN = 9002;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    LoginButton facebookLoginButton;
    /**
     * Static, so it is shared by every Login instance; it is set in the Firebase completion
     * handlers and read by the two registration calls.
     */
    private static FirebaseUser user;
    public static String stream;
    private FirebaseAuth.AuthStateListener firebaseAuthListener;
    ImageView googleLoginImage;
    /**
     * Holds the last decrypted payload; if decryption throws, the parse that follows reads
     * whatever an earlier reply left here.
     */
    String decryptedData;
    private RelativeLayout fblogin;
    Boolean isStart=false;
    AVLoadingIndicatorView progressIndicator;

    String placeholder = "";
}
