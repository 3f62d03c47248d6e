/*
 * Shows and edits the signed-in user's profile kept in the "Login" preferences: name, phone,
 * password, phone visibility and picture, and it can delete the account. onCreate copies the
 * stored values into fields, sets labels and row visibility, and starts a background IP lookup
 * that fills countrycode for later phone parsing. Each click opens a dialog. A confirmed change
 * updates a field and starts a Retrofit call whose callback checks the status, decrypts the Base64
 * data with AES256JNCryptor and stores the result. A picked image is compressed and posted on a
 * worker thread by the nested multipart writer, and then the profile is sent again through
 * editProfile.
 */
package com.calmeza.whatsad;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.iceteck.silicompressorr.SiliCompressor;
import com.squareup.picasso.Picasso;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfile extends BaseActivity implements View.OnClickListener {
    /**
     * Written by the AsyncTask's background thread in fetchCountryCode and read on the main thread
     * when a phone number is parsed; volatile makes that write visible across threads. It stays
     * null until a lookup succeeds, and becomes "" if the reply has no countryCode key.
     */
    public volatile String countrycode;
    ImageButton manuButton;
    ImageButton signOutButton;
    ImageView profileImage;
    Toolbar toolbar = null;
    public String stream = null;
    AVLoadingIndicatorView loadingIndicator;
    LinearLayout changePasswordLayout;
    LinearLayout changePhoneLayout;
    LinearLayout changeContactLayout;
    LinearLayout deleteAccountLayout;
    SharedPreferences loginPrefs;
    LinearLayout showPhnLayout;
    LinearLayout hidePhnLayout;
    /**
     * Read once in onCreate from "hide_phn_layout"; true means the number is hidden now, so the
     * row offering to show it is the one displayed.
     */
    boolean phoneHidden;
    TextView changePhoneText;
    TextView changePassText;
    SharedPreferences userPassPrefs;
    SharedPreferences hidePrefs;
    public String password;
    public String email;
    public String phone;
    public String status;
    public String online;
    public String username;
    public String name;
    public String id;
    public String fmailid;
    public String gmailid;
    public String userNmber;
    public String user_id;
    /**
     * The stored password, or "" when none is stored; changecurrentPass replaces it, and
     * editProfile sends it with every profile update.
     */
    public String userpass;
    public String usernumberupdate;
    public String usernameupdate;
    public String userpassupdate;
    /**
     * Holds the most recent decrypted response text; the Retrofit callbacks for show, hide and
     * edit all overwrite it on the main thread.
     */
    public String decriptive;
    String imageUrl;
    String defaultText = "";
    /**
     * Set from the MediaStore lookup in onActivityResult; it is null when the picked entry has no
     * file path, and then nothing is compressed or uploaded.
     */
    String selectedImagePath;
    Bitmap selectedBitmap;
    /**
     * Path returned by SiliCompressor; upload reads it on the worker thread, so it must be set
     * before that thread starts.
     */
    String compressedImagePath;
    /**
     * Built once per instance from Globals.baseUrl; it is used both for the CSRF GET and for the
     * multipart POST.
     */
    private String UPLOAD_URL = Globals.baseUrl + "userImageUpload.php";

    public String imge;
    public String image;
    public String rating;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_drawer);

        manuButton = (ImageButton) findViewById(R.id.manu);
        manuButton.setOnClickListener(this);

        signOutButton = (ImageButton) findViewById(R.id.sign_out);
        changePhoneText = (TextView) findViewById(R.id.changephoneText);
        changePassText = (TextView) findViewById(R.id.changepassText);
        profileImage = (ImageView) findViewById(R.id.useruploadimage);
        changeContactLayout = (LinearLayout) findViewById(R.id.change_contact);
        deleteAccountLayout = (LinearLayout) findViewById(R.id.delete_account);
        showPhnLayout = (LinearLayout) findViewById(R.id.show_phn);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
        changePhoneLayout = (LinearLayout) findViewById(R.id.change_phn);
        hidePhnLayout = (LinearLayout) findViewById(R.id.hide_phn);

        // "Login" holds the profile fields and the hide flag, and signout and deleteAccount clear
        // it; "HIDE" is only cleared by deleteAccount; "user_pass_save" is opened but not read in
        // this activity.
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        hidePrefs = getSharedPreferences("HIDE", MODE_PRIVATE);
        userPassPrefs = getSharedPreferences("user_pass_save", MODE_PRIVATE);

        // Defaults to false when the key was never written, so a fresh login shows the "hide" row.
        phoneHidden = loginPrefs.getBoolean("hide_phn_layout", false);

        // Every key falls back to "" when absent, so these fields are never null after onCreate.
        username = loginPrefs.getString("name", "");
        fmailid = loginPrefs.getString("fmail", "");
        gmailid = loginPrefs.getString("gmail", "");
        userNmber = loginPrefs.getString("phn", "");
        user_id = loginPrefs.getString("id", "");
        userpass = loginPrefs.getString("pass", "");
        imageUrl = loginPrefs.getString("img", "");

        // A stored value can be the literal text "null"; it is folded to "" so the dialogs and the
        // editProfile request treat it like a missing value.
        if (userNmber.equalsIgnoreCase("null")) {
            userNmber = "";
        }
        if (userpass.equalsIgnoreCase("null")) {
            userpass = "";
        }
        if (fmailid.equalsIgnoreCase("null")) {
            fmailid = "";
        }
        if (gmailid.equalsIgnoreCase("null")) {
            gmailid = "";
        }

        signOutButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        changeContactLayout.setOnClickListener(this);
        showPhnLayout.setOnClickListener(this);
        changePhoneLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
        hidePhnLayout.setOnClickListener(this);

        // The two rows are always set opposite to each other: a hidden number offers show_phn, a
        // visible one offers hide_phn.
        if (phoneHidden == true) {
            showPhnLayout.setVisibility(View.VISIBLE);
            hidePhnLayout.setVisibility(View.GONE);
        } else {
            showPhnLayout.setVisibility(View.GONE);
            hidePhnLayout.setVisibility(View.VISIBLE);
        }


        // With no stored password the row reads "Add password"; changecurrentPass makes the same
        // test to hide its current-password field.
        if (userpass != null && userpass.equalsIgnoreCase("") || userpass.equalsIgnoreCase("null")) {
            changePassText.setText("Add password");
        }
        // Without a phone number neither row is shown, overriding the block above, since there is
        // nothing to show or hide.
        if (userNmber != null && userNmber.equalsIgnoreCase("") || userNmber.equalsIgnoreCase("null")) {
            changePhoneText.setText("Add phone number");
            showPhnLayout.setVisibility(View.GONE);
            hidePhnLayout.setVisibility(View.GONE);
        }

        // Picasso loads in the background and puts profile_default in place if the load fails;
        // with an empty URL the image from the layout stays.
        if (!imageUrl.equalsIgnoreCase("") && imageUrl != null) {
            Picasso.get().load(imageUrl).
                    error(R.mipmap.profile_default).
                    into(profileImage);
        }
        // The lookup runs on every onCreate; when offline only a toast appears and countrycode
        // stays null, so phone parsing falls back as Globals.region decides.
        getcountrycode();
    }

    @Override
    public void onClick(View mView) {
        // All views registered in onCreate share this listener, and the view id picks the action.
        switch (mView.getId()) {
            case R.id.manu:
                openDrawer();
                break;
            case R.id.delete_account:
                DeleteAcc();
                break;
            case R.id.sign_out:
                signout();
                break;
            case R.id.change_password:
                changecurrentPass();
                break;
            case R.id.change_contact:
                changecurrentName();
                break;
            case R.id.change_phn:
                changecurrentNumber();
                break;
            case R.id.show_phn:
                shownumberDialogue();
                break;
            case R.id.hide_phn:
                hidenumberDialogue();
                break;
            case R.id.useruploadimage:
                // Picking needs the storage permission; when it is missing the request is made and
                // the picker is opened later from onRequestPermissionsResult, matched by request
                // code 123.
                if (ContextCompat.checkSelfPermission(MyProfile.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                    return;
                } else {
                    // Request code 2 is the one onActivityResult checks before reading the picked
                    // image.
                    startActivityForResult(
                            new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            2
                    );
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 123 is handled; any other code falls through with no action.
        switch (requestCode) {
            case 123:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startActivityForResult(
                            new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            2
                    );
                } else {
                    Toast.makeText(MyProfile.this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a code other than RESULT_OK with no data, so it is ignored
        // here.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The content URI is turned into a file path through MediaStore, and the bitmap is
            // decoded from that path for the preview.
            selectedImagePath = getPath(data.getData());
            selectedBitmap = BitmapFactory.decodeFile(selectedImagePath);
            profileImage.setImageBitmap(selectedBitmap);
            // Compression runs here on the main thread, before the worker starts, so
            // compressedImagePath is already set when upload reads it.
            if (selectedImagePath != null) {
                compressedImagePath = SiliCompressor.with(getBaseContext()).compress(selectedImagePath);
                loadingIndicator.show();
                loadingIndicator.bringToFront();
                // upload does blocking network I/O and so must not run on the main thread; it
                // posts its own UI changes back through runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        // On success upload ends by calling updateurl, so the profile is sent
                        // again and the stored image link is refreshed from the reply.
                        upload();

                    }
                }).start();
            }

        }
    }
    /**
     * Decodes the file fitted to 900 by 1000 with ScalingUtilities; a bitmap no larger than 800 on
     * both sides gives back the original path unchanged. A larger one is scaled to fit 350 by 350,
     * saved under myTmpDir in external storage with the same file name, and that new path is
     * returned. Example: a decoded 900 by 600 bitmap has a width above 800 and is rescaled, while
     * a 700 by 500 one returns the path as is. Any throwable along the way also returns the
     * original path.
     */
    private String decodeFile(String path) {
        int desiredWidth = 900;
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        try {
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, desiredWidth, 1000, ScalingUtilities.ScalingLogic.FIT);

            // True unless both width and height are at most 800, so a bitmap that is too large on
            // only one side is still scaled.
            if (!(unscaledBitmap.getWidth() <= 800 && unscaledBitmap.getHeight() <= 800)) {
                // Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, 350, 350, ScalingUtilities.ScalingLogic.FIT);
            } else {
                // The bitmap is only needed to measure the image, so it is recycled before the
                // early return.
                unscaledBitmap.recycle();
                return path;
            }
            // Store to tmp file

            String extr = Environment.getExternalStorageDirectory().toString();


            // upload deletes this folder after a successful post, so the files written here are
            // temporary.
            File mFolder = new File(extr + "/" + "myTmpDir");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            // Keeps the text after the last slash; a path with no slash gives lastIndexOf -1, so
            // substring(0) keeps the whole path.
            String fileName = path.substring(path.lastIndexOf("/") + 1);

            File f = new File(mFolder.getAbsolutePath(), fileName);

            strMyImagePath = f.getAbsolutePath();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // PNG is lossless, so Bitmap.compress ignores the quality argument of 70.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        // strMyImagePath is still null when anything before its assignment threw, so the caller
        // then gets the original path.
        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }
    public void showphoneurl() {
        // Only with an active network is the request sent; otherwise the user gets a toast and
        // nothing more happens.
        final boolean isConnected = isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            showphone();
        }
    }
    public void hidephoneurl() {
        final boolean isConnected = isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            // The indicator is shown before the call, and hidephone's callback hides it on every
            // outcome it handles.
            loadingIndicator.show();
            loadingIndicator.bringToFront();
            hidephone();
        }
    }
    public void deleteaccounturl() {
        // Same connectivity gate as the other url methods; the indicator shown here is cleared by
        // deleteAccount's callback or by leaving the screen.
        final boolean isConnected = isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            loadingIndicator.show();
            loadingIndicator.bringToFront();
            deleteAccount();
        }
    }
    private void showphone() {
        // Posts user_id to the show-phone endpoint; the callback runs on the main thread, so it
        // can change views and show toasts directly.
        Api_Service.getPostservice().showphone(user_id).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Retrofit gives a null body for a non-2xx reply or an empty one, so this also
                // covers server errors.
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(MyProfile.this, "data null", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Pojo_Universal stat = response.body();

                    if (stat != null && stat.getStatus() != null &&
                            stat.getStatus().equalsIgnoreCase("100")) {
                        try {
                            JNCryptor cryptor = new AES256JNCryptor();
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // which the outer catch turns into phoneFlagFailed(true).
                            byte[] data = Base64.decode(stat.getData(), Base64.DEFAULT);
                            try {
                                // The key from Globals is turned into a char array for JNCryptor;
                                // a CryptorException from decryption goes to the inner catch and
                                // reverts the flag.
                                byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                decriptive = new String(plaintext);

                                // Only an exact match, ignoring case, of this JSON text gets the
                                // confirmation toast; any other plaintext under status "100" just
                                // hides the indicator.
                                if (decriptive.equalsIgnoreCase("{\"message\":\"success\"}")) {
                                    Toast.makeText(MyProfile.this, "Your phone number shown now", Toast.LENGTH_LONG).show();

                                }
                                loadingIndicator.smoothToHide();


                            } catch (CryptorException e) {
                                e.printStackTrace();
                                phoneFlagFailed(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            phoneFlagFailed(true);
                        }

                    } else {
                        // Any status other than "100", or a missing one, puts the UI and the
                        // stored flag back to hidden, undoing what shownumberDialogue set.
                        phoneFlagFailed(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                // On a transport failure only the indicator and a toast change; the layouts and
                // the stored flag keep the values the dialog set.
                loadingIndicator.smoothToHide();
                Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
            }

        });
    }
    private void deleteAccount() {
        // Posts user_id to the delete endpoint; only status "100" counts as success.
        Api_Service.getPostservice().deleteAccount(user_id).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(MyProfile.this, "data null", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Pojo_Universal stat = response.body();

                    if (stat != null && stat.getStatus() != null) {
                        if (stat.getStatus().equalsIgnoreCase("100")) {
                            // Both preference files are fetched again and cleared; clear followed
                            // by apply removes every key, including id and the hide flag.
                            loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
                            hidePrefs = getSharedPreferences("HIDE", MODE_PRIVATE);
                            SharedPreferences.Editor hide_pref = hidePrefs.edit();

                            SharedPreferences.Editor logindata = loginPrefs.edit();
                            logindata.clear();
                            logindata.apply();
                            hide_pref.clear();
                            hide_pref.apply();

                            Toast.makeText(MyProfile.this, "Account Deleted successfully", Toast.LENGTH_LONG).show();
                            // After the clear the user is sent to Login, and finish takes this
                            // screen off the back stack so Back cannot return to a deleted
                            // profile.
                            Intent mainIntent = new Intent(MyProfile.this, Login.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            // Any other status leaves every preference untouched and only reports
                            // the failure.
                            loadingIndicator.smoothToHide();
                            Toast.makeText(MyProfile.this, "Can't delete account!", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.smoothToHide();
                Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
            }

        });
    }
    private void hidephone() {
        // Mirror of showphone for hiding: the same status and decrypt steps, but every failure
        // path passes false so the UI returns to the visible-number state.
        Api_Service.getPostservice().hidephone(user_id).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(MyProfile.this, "data null", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Pojo_Universal stat = response.body();

                    if (stat != null && stat.getStatus() != null &&
                            stat.getStatus().equalsIgnoreCase("100")) {
                        try {
                            JNCryptor cryptor = new AES256JNCryptor();
                            byte[] data = Base64.decode(stat.getData(), Base64.DEFAULT);
                            try {
                                byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                decriptive = new String(plaintext);

                                if (decriptive.equalsIgnoreCase("{\"message\":\"success\"}")) {
                                    Toast.makeText(MyProfile.this, "Your phone number hidden now", Toast.LENGTH_LONG).show();

                                }
                                loadingIndicator.smoothToHide();


                            } catch (CryptorException e) {
                                e.printStackTrace();
                                phoneFlagFailed(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            phoneFlagFailed(false);
                        }

                    } else {
                        phoneFlagFailed(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.smoothToHide();
                Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
            }

        });
    }


    // A hide or show request that failed: the indicator goes, the user is told, and the layouts
    // and the stored flag go back to the phone being hidden or not, as before the request.
    private void phoneFlagFailed(boolean hidden) {
        // Example: a failed hidephone passes false, so the flag becomes false, show_phn is gone
        // and hide_phn is visible again.
        loadingIndicator.smoothToHide();
        Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a later read in this process sees the new value.
        loginPrefs.edit().putBoolean("hide_phn_layout", hidden).apply();
        showPhnLayout.setVisibility(hidden ? View.VISIBLE : View.GONE);
        hidePhnLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    // Null when the picked entry has no file path, e.g. a cloud image.
    public String getPath(Uri contentURI) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(contentURI, projection, null, null, null);
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        // getColumnIndex returns -1 when the column is absent, which gives null instead of a read
        // at a negative index.
        return column_index < 0 ? null : cursor.getString(column_index);
    }
    public void DeleteAcc() {
        // A non-cancelable dialog, so the user must press Yes or No; touching outside or pressing
        // Back does not dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Account Warning");
        builder.setMessage("If you delete this account your all ads and chats will also deleted are you sure to delete?");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes goes through deleteaccounturl, so the network check and the
                        // indicator happen before the request.
                        deleteaccounturl();
                        dialog.cancel();

                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public boolean providesActivityToolbar() {
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public void changecurrentName() {
        // Edits the display name in a custom dialog; the dialog stays open on empty input and
        // closes only after a name is accepted.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MyProfile.this);
        View mView = getLayoutInflater().inflate(R.layout.change_name_dialogue, null);
        mBuilder.setView(mView);
        final EditText editText = (EditText) mView.findViewById(R.id.changephnEdit);
        final TextView ok = (TextView) mView.findViewById(R.id.continu);

        final AlertDialog dialog = mBuilder.create();

        // username is never null after onCreate, so the field is always prefilled with the stored
        // name, possibly empty.
        if (username != null) editText.setText(username);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editText.getText().toString().equalsIgnoreCase("") || editText.getText().toString() == null) {
                    Toast.makeText(MyProfile.this, "please enter name", Toast.LENGTH_SHORT).show();

                } else {
                    // The field changes in memory before the network check; only a successful
                    // editProfile writes the new name to the preferences.
                    username = editText.getText().toString();
                    updateurl();
                    dialog.cancel();
                }

            }
        });


        dialog.show();
    }
    public void changecurrentNumber() {
        // Asks for a new phone number, turns it into E.164 form, and checks it with verifyaccount
        // before any change is made.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MyProfile.this);
        View mView = getLayoutInflater().inflate(R.layout.change_number_dialogue, null);
        mBuilder.setView(mView);
        final EditText editText = (EditText) mView.findViewById(R.id.changephnEdit);
        // Input is digits only and at most 15 characters, the longest number E.164 allows.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        final TextView ok = (TextView) mView.findViewById(R.id.continu);
        final TextView titleText = (TextView) mView.findViewById(R.id.change_namephn);

        final AlertDialog dialog = mBuilder.create();

        // With a stored number the field is prefilled; otherwise the hint and title switch to
        // adding a number.
        if (userNmber != null) {
            if (!userNmber.equalsIgnoreCase("") & !userNmber.equalsIgnoreCase("null")) {
                editText.setText(userNmber);
            } else {
                editText.setHint("Ennter phone number");
                titleText.setText("Add phone number");
            }
        } else {
            editText.setHint("Ennter phone number");
            titleText.setText("Add phone number");
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editText.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(MyProfile.this, "please enter mobile number", Toast.LENGTH_SHORT).show();

                } else {
                    userNmber = editText.getText().toString();

                    // PhoneNumberUtil.parse reads the digits relative to the region, and format
                    // gives the E.164 form; only input that parse rejects reaches the "not valid"
                    // toast.
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // Until the IP lookup has given a country, the SIM's country is the region.
                    String region = Globals.region(MyProfile.this, countrycode);
                    try {
                        // E.164 output always starts with "+", and substring(1) drops it. Example:
                        // with region "PK", input 3001234567 formats to +923001234567 and becomes
                        // 923001234567 here.
                        String formattedNumber = phoneUtil.format(phoneUtil.parse(userNmber, region), PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
                        // The plus is added back, since the stripped string has none, so
                        // verifyaccount receives +923001234567 in the example above.
                        String verifyNumber = !formattedNumber.contains("+") ? "+" + formattedNumber : formattedNumber;
                        dialog.cancel();
                        loadingIndicator.show();
                        loadingIndicator.bringToFront();
                        // The dialog is closed and the indicator shown only after parsing
                        // succeeded; verifyaccount's callback hides the indicator.
                        verifyaccount(verifyNumber);
                    } catch (NumberParseException e) {
                        // A parse failure keeps the dialog open so the number can be corrected.
                        Toast.makeText(MyProfile.this, "Phone number is not valid", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

            }
        });


        dialog.show();
    }
    public void getcountrycode() {
        try {
            // Looks up the country from the device's IP only when a network is active; without
            // one, countrycode keeps its previous value.
            final boolean isConnected = isNetworkAvailable();
            if (!isConnected) {
                Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
            } else {
                // The URL is passed as a String array; execute's varargs take that array itself as
                // the parameter array, so the cast in doInBackground succeeds.
                new MyProfile.seconlinkdata().execute(new String[]{"http://ip-api.com/json"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Raw AsyncTask that runs fetchCountryCode off the main thread; its only output is the
     * countrycode field of the enclosing activity.
     */
    public class seconlinkdata extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // The Object array is the String array given to execute, so the cast does not fail.
            return fetchCountryCode((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on the background thread: a null reply gives a toast posted to the UI thread, the
         * reply "RNA" is skipped, and any other reply is parsed as JSON. Only countryCode is
         * stored; optString returns "" for a missing key, so countrycode can become empty.
         */
        protected String fetchCountryCode(String... strings) {

            try {

                // Globals.MakeHttpReqforData performs the request and returns the body text, or
                // null or "RNA" as the branches below handle.
                String secondwebresponseStr = Globals.MakeHttpReqforData(strings[0]);
                if (secondwebresponseStr == null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MyProfile.this, "No data available/limited inernet access", Toast.LENGTH_LONG).show();

                        }
                    });

                } else if (!secondwebresponseStr.equalsIgnoreCase("RNA")) {
                    try {


                        // A reply that is not JSON throws JSONException, which is logged and
                        // leaves countrycode unchanged.
                        JSONObject jsonObject = new JSONObject(secondwebresponseStr);
                        jsonObject.optString("status").toString();
                        countrycode = jsonObject.optString("countryCode").toString();
                        jsonObject.optString("regionName").toString();
                        jsonObject.optString("lat").toString();
                        jsonObject.optString("lon").toString();


                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned text is not used, since onPostExecute is not overridden; the field
            // assignment above is the real result.
            return "";
        }

    }
    private void verifyaccount(final String usernumberupdate) {

        // Posts the E.164 number: status "106" moves on to PhoneAuth with the profile data, "100"
        // reports that the phone already exists, and anything else shows "invalid".
        Api_Service.getPostservice().verifyac(usernumberupdate).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    Toast.makeText(MyProfile.this, "data null", Toast.LENGTH_LONG).show();
                    loadingIndicator.hide();
                } else {
                    Pojo_Universal stat = response.body();

                    if (stat != null) {
                        if (stat.getStatus().equalsIgnoreCase("106")) {

                            Intent myPhoneIntent = new Intent(MyProfile.this, PhoneAuth.class);
                            // These are static flags on Globals and are set before startActivity,
                            // so they already hold these values when PhoneAuth starts.
                            Globals.isforgotpass = false;
                            Globals.ischangePhone = true;
                            myPhoneIntent.putExtra("phone_email", usernumberupdate);
                            myPhoneIntent.putExtra("name", username);
                            myPhoneIntent.putExtra("userid", user_id);
                            myPhoneIntent.putExtra("pass", userpass);
                            myPhoneIntent.putExtra("gmail", gmailid);
                            myPhoneIntent.putExtra("fmail", fmailid);
                            // The indicator is hidden before leaving, and finish removes this
                            // screen so PhoneAuth does not return to a stale profile.
                            loadingIndicator.hide();
                            startActivity(myPhoneIntent);
                            finish();

                        } else if (stat.getStatus().equalsIgnoreCase("100")) {

                            loadingIndicator.hide();
                            // The number is taken, so nothing is stored and the user stays on this
                            // screen.
                            Toast.makeText(MyProfile.this, "Phone already exist!", Toast.LENGTH_LONG).show();

                        } else {
                            loadingIndicator.hide();
                            Toast.makeText(MyProfile.this, "invalid", Toast.LENGTH_LONG).show();

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.hide();
                Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }
    public void changecurrentPass() {
        // Edits or adds a password; checks run in order: empty, shorter than 6, confirmation
        // mismatch. Example: "abc12" has length 5 and gets "password too short!" before the
        // confirmation is compared.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MyProfile.this);
        View mView = getLayoutInflater().inflate(R.layout.change_password_dialogue, null);
        mBuilder.setView(mView);
        final EditText currentPass = (EditText) mView.findViewById(R.id.currentpass);
        final EditText newPass = (EditText) mView.findViewById(R.id.newpass);
        final EditText conformPass = (EditText) mView.findViewById(R.id.newconfrmtpass);
        final TextView ok = (TextView) mView.findViewById(R.id.continu);
        final TextView titleText = (TextView) mView.findViewById(R.id.change_namephn);

        final AlertDialog dialog = mBuilder.create();


        // The current password is shown only when one is stored; it is prefilled but never
        // compared with what the user types.
        if (userpass != null && !userpass.equalsIgnoreCase("null") & !userpass.equalsIgnoreCase("")) {
            currentPass.setText(userpass);


        } else {
            titleText.setText("Add password");
            // With no stored password the current-password field is removed and the title becomes
            // "Add password".
            currentPass.setVisibility(View.GONE);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (newPass.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(MyProfile.this, "please enter password", Toast.LENGTH_SHORT).show();

                } else {
                    // length counts UTF-16 units, so six characters is the minimum; a 6-character
                    // password passes this check.
                    if (newPass.getText().toString().length() < 6) {

                        Toast.makeText(MyProfile.this, "password too short!", Toast.LENGTH_SHORT).show();

                    } else {
                        // equals is case-sensitive here, unlike the equalsIgnoreCase checks used
                        // elsewhere in this dialog.
                        if (!conformPass.getText().toString().equals(newPass.getText().toString())) {
                            Toast.makeText(MyProfile.this, "your password not mactch with current try again", Toast.LENGTH_SHORT).show();

                        } else {
                            // The new password replaces userpass in memory and is then sent, with
                            // every other profile field, by editProfile.
                            userpass = newPass.getText().toString();
                            updateurl();
                            dialog.cancel();
                        }
                    }
                }

            }
        });

        dialog.show();
    }
    public void updateurl() {
        // Shared entry point for name, password and picture updates: it checks the network, shows
        // the indicator and calls editProfile.
        final boolean isConnected = isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            loadingIndicator.show();
            loadingIndicator.bringToFront();
            editProfile();
        }
    }
    private boolean isNetworkAvailable() {
        // Any active network counts, even one without internet access, so requests can still fail
        // and reach onFailure.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    private void editProfile() {
        // Sends the whole profile at once from the fields: user_id, username, userNmber in two
        // parameters, userpass, fmailid and gmailid, so every edit dialog must update its field
        // before calling updateurl.
        Api_Service.getPostservice().editProfile(user_id, username, userNmber, userNmber, userpass, fmailid, gmailid).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(MyProfile.this, "data null", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Pojo_Universal stat = response.body();

                    if (stat != null && stat.getStatus() != null) {
                        // Only status "100" decrypts the data into the user's JSON and stores it;
                        // the branch below handles any other status.
                        if (stat.getStatus().equalsIgnoreCase("100")) {
                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                // Failures to decode, decrypt or parse are only logged in this
                                // branch, and the screen stays as it is.
                                byte[] data = Base64.decode(stat.getData(), Base64.DEFAULT);

                                try {
                                    byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                    decriptive = new String(plaintext);
                                    try {
                                        // The decrypted text is a JSON object whose keys are
                                        // copied into the fields; optString gives "" for any
                                        // missing key.
                                        JSONObject jsonObject = new JSONObject(decriptive);
                                        id = jsonObject.optString("id").toString();
                                        email = jsonObject.optString("email").toString();
                                        name = jsonObject.optString("name").toString();
                                        password = jsonObject.optString("pass").toString();
                                        phone = jsonObject.optString("phone").toString();
                                        status = jsonObject.optString("status").toString();
                                        online = jsonObject.optString("online").toString();
                                        imge = jsonObject.optString("image").toString();

                                        // An empty or "null" image name falls back to profilelink.
                                        // Example: image "abc.jpg" becomes
                                        // Globals.baseuserImageurl + "abc.jpg".
                                        if (imge.equalsIgnoreCase("") || imge.equalsIgnoreCase("null")) {
                                            imge = jsonObject.optString("profilelink").toString();
                                        } else {
                                            imge = Globals.baseuserImageurl + imge;
                                        }
                                        // Each key is overwritten with the server's value; fmail
                                        // and gmail are not written, so they keep what was stored
                                        // before.
                                        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
                                        SharedPreferences.Editor loginData = loginPrefs.edit();
                                        loginData.putString("id", id);
                                        loginData.putString("email", email);
                                        loginData.putString("name", name);
                                        loginData.putString("phn", phone);
                                        loginData.putString("pass", password);
                                        loginData.putString("img", imge);
                                        loginData.putString("status", status);
                                        // The key is spelled "onlin", and readers of the
                                        // preferences must use that exact spelling.
                                        loginData.putString("onlin", online);
                                        loginData.apply();
                                        loadingIndicator.smoothToHide();
                                        Toast.makeText(MyProfile.this, "updated successfully", Toast.LENGTH_LONG).show();

                                        // On success the user lands on Home, and finish keeps this
                                        // screen off the back stack.
                                        Intent mainIntent = new Intent(MyProfile.this, Home.class);
                                        startActivity(mainIntent);

                                        finish();

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        } else {
                            // The user is told first; the data is then decrypted into decriptive,
                            // but that text is not shown.
                            loadingIndicator.smoothToHide();
                            Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();

                            try {
                                JNCryptor cryptor = new AES256JNCryptor();
                                byte[] data = Base64.decode(stat.getData(), Base64.DEFAULT);

                                try {
                                    byte[] plaintext = cryptor.decryptData(data, Globals.decryption_key.toCharArray());
                                    decriptive = new String(plaintext);
                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.smoothToHide();
                Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
            }

        });
    }
    public void hidenumberDialogue() {
        // Confirms hiding: on Yes the flag is saved and the rows swapped before the request goes
        // out, and hidephone's failure paths undo both through phoneFlagFailed(false).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hide Phone Number");
        builder.setMessage("Are you sure you want to hide?");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag in "Login" is what onCreate reads next time to pick which row
                        // to show.
                        SharedPreferences.Editor editor = loginPrefs.edit();
                        editor.putBoolean("hide_phn_layout", true);
                        // commit writes synchronously, so the flag is on disk before the request
                        // starts.
                        editor.commit();
                        hidephoneurl();
                        // The rows change at once; hidephone's callback only touches them when the
                        // request fails.
                        showPhnLayout.setVisibility(View.VISIBLE);
                        hidePhnLayout.setVisibility(View.GONE);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    public void shownumberDialogue() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Show Phone Number");
        builder.setMessage("Are you sure you want to Show?");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same optimistic pattern for showing: flag false, request, rows swapped;
                        // showphone's failures restore the hidden state through
                        // phoneFlagFailed(true).
                        SharedPreferences.Editor editor = loginPrefs.edit();
                        editor.putBoolean("hide_phn_layout", false);
                        editor.commit();
                        showphoneurl();

                        // Matches the false flag: the hide row is offered again.
                        showPhnLayout.setVisibility(View.GONE);
                        hidePhnLayout.setVisibility(View.VISIBLE);
                        dialog.cancel();

                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    public void signout() {
        // Only "Login" is cleared here; "HIDE" keeps its contents, unlike in deleteAccount.
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor logindata = loginPrefs.edit();
        logindata.clear();
        // commit finishes the write before Login starts, so Login sees the emptied preferences.
        logindata.commit();
        Intent intent = new Intent(MyProfile.this, Login.class);
        startActivity(intent);
        finish();
    }
    public void upload() {
        // Runs on the worker thread from onActivityResult; IOException covers a failed connection,
        // and also a non-200 status, which finish throws.
        try {
            // Passing true makes the constructor first send a GET to UPLOAD_URL to collect a
            // csrftoken cookie and add it as the first form field.
            MultipartLargeUtility multipart = new MultipartLargeUtility(UPLOAD_URL, "UTF-8", true);
            // Parts are sent in the order they are added: the CSRF field if any, user_id, the
            // literal "uploaded_file" field, then the file.
            multipart.addFormField("user_id", user_id);
            multipart.addFormField("uploaded_file", "uploaded_file");
            // The file goes under the field name "uploaded_file[]" and is read from the compressed
            // copy, so compression must have succeeded.
            multipart.addFilePart("uploaded_file[]", new File(compressedImagePath));
            // finish blocks until the whole body is sent and the reply is read; it returns the
            // reply lines only for HTTP 200.
            List<String> response = multipart.finish();

            // The reply is only printed to standard output; success is judged by finish not
            // throwing.
            for (String line : response) {
                System.out.println(line);
            }


            // Views may only be changed on the main thread, so the indicator, the cleanup and the
            // follow-up request are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.smoothToHide();
                    // myTmpDir is the folder decodeFile writes scaled copies into;
                    // DirectoryCleaner empties it, and then the folder itself is deleted.
                    String dump = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "myTmpDir";
                    try {
                        File dumpfiles = new File(dump);
                        new DirectoryCleaner(dumpfiles).clean();
                        dumpfiles.delete();
                    } catch (Exception e) {
                        Log.e("App", "Exception while deleting file " + e.getMessage());
                    }

                    // The profile is sent again after the upload, and editProfile's reply stores
                    // the new image link and moves to Home.
                    updateurl();
                }
            });

        } catch (IOException ex) {
            ex.printStackTrace();
            // On failure the indicator is hidden and a toast shown from the main thread; no
            // follow-up request is made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(MyProfile.this, "error, try again", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Builds a multipart/form-data POST in two phases: addFormField and addFilePart only record
     * parts and sum their sizes, and finish opens the connection, streams every part and reads the
     * reply. The header text in the add methods mirrors what writeContent writes, so a change to
     * one must be copied to the other.
     */
    public static class MultipartLargeUtility {
        /**
         * Upper limit for the file read buffer; smaller files get a buffer of their own size.
         */
        private final int maxBufferSize = 4096;
        String boundary;
        private String charset;
        private URL url;
        private PrintWriter writer;
        private HttpURLConnection httpConn;
        private OutputStream outputStream;
        private List<FormField> fields;
        private List<FilePart> files;
        /**
         * Running byte total of every part header, file body and end boundary, added up as parts
         * are recorded; it is kept only in this field.
         */
        private long contentLength = 0;
        /**
         * Multipart headers and boundaries must end with CR LF, not a bare LF.
         */
        private static final String LINE_FEED = "\r\n";

        public MultipartLargeUtility(String requestURL, String charset, boolean createCSRF) throws IOException {
            this.charset = charset;

            // creates a unique boundary based on time stamp
            boundary = "===" + System.currentTimeMillis() + "===";

            url = new URL(requestURL);
            fields = new ArrayList<FormField>();
            files = new ArrayList<FilePart>();

            // The GET runs before any caller adds fields, so the CSRF field, when a token is
            // found, is always the first part.
            if (createCSRF) {
                getCSRF();
            }
        }

        /**
         * Records a text part and adds the byte size of its encoded form. Example: name "user_id"
         * and value "42" add the boundary line, two header lines, a blank line and "42" with CR
         * LF, all measured in the given charset.
         */
        public void addFormField(String name, String value)
                throws UnsupportedEncodingException {
            String formData = "--" + boundary + LINE_FEED;
            formData += "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED;
            formData += "Content-Type: text/plain; charset=" + charset + LINE_FEED;
            formData += LINE_FEED;
            formData += value + LINE_FEED;

            // getBytes uses the charset the writer will use, so multi-byte characters are counted
            // at their encoded size.
            contentLength += formData.getBytes(charset).length;

            fields.add(new FormField(name, value));
        }

        /**
         * Records a file part; its size is the header text plus file.length(), which is 0 for a
         * file that does not exist.
         */
        public void addFilePart(String field_name, File file)
                throws UnsupportedEncodingException {
            String fileName = file.getName();

            String filePart = "--" + boundary + LINE_FEED;
            filePart += "Content-Disposition: form-data; name=\"" + field_name + "\"; filename=\"" + fileName + "\"" + LINE_FEED;
            // URLConnection.guessContentTypeFromName looks only at the file name's extension to
            // choose the type.
            filePart += "Content-Type: " + URLConnection.guessContentTypeFromName(fileName) + LINE_FEED;
            filePart += "Content-Transfer-Encoding: binary" + LINE_FEED;
            filePart += LINE_FEED;
            // This second CR LF stands for the one writeContent writes after the file bytes, so
            // the counted total matches what is sent.
            filePart += LINE_FEED;

            contentLength += filePart.getBytes(charset).length;
            contentLength += file.length();

            files.add(new FilePart(field_name, file));

        }

        /**
         * Adds the end boundary to the total, opens the connection, writes all parts and reads the
         * reply line by line for HTTP 200; any other status throws IOException. Example: with a
         * 13-digit millisecond time the boundary has 19 characters, so the end boundary is 25
         * bytes.
         */
        public List<String> finish() throws IOException {
            List<String> response = new ArrayList<String>();

            String endBoundary = "--" + boundary + "--" + LINE_FEED;
            // The end boundary is counted only here, so the total is complete only after finish
            // has been called.
            contentLength += endBoundary.getBytes(charset).length;


            // openConnection either returns true or throws, so reaching writeContent means the
            // output stream is open.
            if (!openConnection()) {
                return response;
            }

            writeContent();

            // checks server's status code first
            int status = httpConn.getResponseCode();
            // getResponseCode waits for the server after the body has been closed by writeContent.
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
                reader.close();
                httpConn.disconnect();
            } else {
                // A non-200 reply is not read; the exception carries the status code to the
                // caller.
                throw new IOException("Server returned non-OK status: " + status);
            }

            return response;
        }

        /**
         * Sends a GET to the same URL and looks for a cookie named "csrftoken"; when found, its
         * value is added as the form field "csrfmiddlewaretoken" and true is returned, otherwise
         * false and no field is added.
         */
        private boolean getCSRF() throws IOException {
            CookieManager manager = new CookieManager();
            // setDefault replaces the process-wide cookie handler, so every later
            // HttpURLConnection in the app, including the multipart POST, shares this cookie
            // store.
            CookieHandler.setDefault(manager);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setRequestMethod("GET"); // setDoOutput swiches to POST by default
            connection.setRequestProperty("Connection", "Keep-Alive");
            // getContent forces the request to be sent and read, which is when the cookies are
            // stored.
            connection.getContent();
            connection.disconnect();
            //get the cookiemanager and fetch CSRF (:-
            String csrf = null;
            // Cookies from every host in the store are checked; the first one named exactly
            // "csrftoken" wins.
            for (HttpCookie cookie : manager.getCookieStore().getCookies()) {
                Log.d("cookie", cookie.getName() + "");
                if (cookie.getName().equals("csrftoken")) {
                    csrf = cookie.getValue();
                    break;
                }
            }
            if (csrf == null) {
                return false;
            } else {
                // add the csrf token as a form field
                addFormField("csrfmiddlewaretoken", csrf);
            }

            return true;
        }

        /**
         * Configures the POST and opens its body stream; getOutputStream connects, so a network
         * failure throws here.
         */
        private boolean openConnection() throws IOException {
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true); // indicates POST method
            httpConn.setDoInput(true);

            // "identity" asks the server not to compress the reply, so it can be read as plain
            // text lines.
            httpConn.setRequestProperty("Accept-Encoding", "identity");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            // writer and outputStream wrap the same connection stream; text goes through writer
            // and file bytes straight to outputStream.
            outputStream = new BufferedOutputStream(httpConn.getOutputStream());
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                    true);

            return true;
        }

        /**
         * Writes the recorded form fields, then the files, then the closing boundary; closing the
         * writer closes the connection's output stream, which ends the request body.
         */
        private void writeContent() throws IOException {
            // Send normal param.
            for (FormField field : fields) {
                writer.append("--" + boundary).append(LINE_FEED);
                writer.append("Content-Disposition: form-data; name=\"" + field.name + "\"")
                        .append(LINE_FEED);
                writer.append(
                        "Content-Type: text/plain; charset=" + charset)
                        .append(LINE_FEED);
                writer.append(LINE_FEED);
                writer.append(field.value).append(LINE_FEED);
                // Each field is flushed at once so its text is in the buffered stream before
                // anything else is written.
                writer.flush();
            }

            // Send File Data
            for (FilePart filePart : files) {
                String fileName = filePart.uploadFile.getName();

                writer.append("--" + boundary).append(LINE_FEED);
                writer.append("Content-Disposition: form-data; name=\"" + filePart.fieldName + "\"; filename=\"" + fileName + "\"")
                        .append(LINE_FEED);
                writer.append(
                        "Content-Type: "
                                + URLConnection.guessContentTypeFromName(fileName))
                        .append(LINE_FEED);
                writer.append("Content-Transfer-Encoding: binary").append(
                        LINE_FEED);
                writer.append(LINE_FEED);
                // The writer must be flushed before raw bytes go to outputStream; otherwise the
                // header text could land after the file data.
                writer.flush();

                // Each file is opened only now, so changes to it after addFilePart are what gets
                // sent.
                FileInputStream inputStream = new FileInputStream(filePart.uploadFile);
                int bytesRead = -1;
                // For a FileInputStream, available gives the bytes left to read. Example: a
                // 1500-byte file gets a 1500-byte buffer, and a 2 MB file gets 4096 bytes.
                int byteAvailable = inputStream.available();
                int bufferSize = Math.min(byteAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                // Copies chunk by chunk until read returns -1 at end of file, so large files never
                // sit in memory whole.
                while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                inputStream.close();
                // CR LF after the file bytes ends this part before the next boundary.
                writer.append(LINE_FEED);
                writer.flush();
            }

            // The trailing "--" after the boundary marks the end of the whole multipart body.
            writer.append("--" + boundary + "--").append(LINE_FEED);
            writer.close();


        }

        /**
         * A recorded text part whose name and value are written out by writeContent; it is an
         * inner class, tied to its enclosing utility instance.
         */
        class FormField {
            public String name;
            public String value;

            public FormField(String name, String value) {
                this.name = name;
                this.value = value;
            }
        }

        /**
         * A recorded file part holding the field name and the File; the bytes are read only when
         * writeContent runs.
         */
        class FilePart {
            public String fieldName;
            public File uploadFile;

            public FilePart(String fieldName, File uploadFile) {
                this.fieldName = fieldName;
                this.uploadFile = uploadFile;
            }
        }
    }
}
