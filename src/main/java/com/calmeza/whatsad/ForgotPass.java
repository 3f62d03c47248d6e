/*
 * Lets a user who has passed the SMS check set a new password. onCreate shows the verified phone
 * from the Intent, and the save button runs changePassword. changePassword checks the two fields
 * and the network in a fixed order and stops at the first failure with a toast. Only when every
 * check passes does editProfile send the new password with the user's id, name and phone. A
 * success answer opens Login and closes this screen; any other answer or a failure keeps the user
 * here.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * New password after the SMS check of a forgotten password. Started by PhoneAuth with the verified
 * phone (phone_email), the account's name (username) and id (userid); the password is set through
 * editProfile, then Login opens.
 */
public class ForgotPass extends AppCompatActivity implements View.OnClickListener {

    TextView phoneText;
    EditText newPassField;
    EditText confirmPassField;
    Button saveButton;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * The same verified value fills both the phone and the email argument of editProfile.
     */
    String phoneOrEmail;
    String userName;
    String userId;
    /**
     * Set by changePassword before editProfile reads it, so the request always sends the text that
     * passed the checks.
     */
    String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);

        phoneText = findViewById(R.id.phone);
        newPassField = findViewById(R.id.newpass);
        confirmPassField = findViewById(R.id.confirmpass);
        saveButton = findViewById(R.id.save);
        loadingIndicator = findViewById(R.id.avi);

        Intent intent = getIntent();
        phoneOrEmail = intent.getStringExtra("phone_email");
        userName = intent.getStringExtra("username");
        userId = intent.getStringExtra("userid");

        phoneText.setText(phoneOrEmail);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.save:
                changePassword();
                break;
        }
    }

    // Same checks as MyProfile's change-password dialog.
    public void changePassword() {
        newPassword = newPassField.getText().toString();
        // Checks run in order: empty, shorter than 6 characters, a confirmation that does not
        // match, then no network. For example, "abc" stops at the length check and the
        // confirmation is never compared.
        if (newPassword.equalsIgnoreCase("")) {
            Toast.makeText(ForgotPass.this, "please enter password", Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 6) {
            Toast.makeText(ForgotPass.this, "password too short!", Toast.LENGTH_SHORT).show();
        } else if (!confirmPassField.getText().toString().equalsIgnoreCase(newPassword)) {
            Toast.makeText(ForgotPass.this, "your password not mactch with current try again", Toast.LENGTH_SHORT).show();
        } else if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            // The loader appears before the request starts, and both callbacks hide it so it never
            // stays on screen.
            loadingIndicator.show();
            loadingIndicator.bringToFront();
            editProfile();
        }
    }

    private void editProfile() {
        // The verified phone goes into two of the fields and the last two arguments are null.
        Api_Service.getPostservice().editProfile(userId, userName, phoneOrEmail, phoneOrEmail, newPassword, null, null).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                loadingIndicator.smoothToHide();
                // Retrofit gives a null body when the response could not be read into
                // Pojo_Universal, for example on an error status, so this is checked first.
                if (response.body() == null) {
                    Toast.makeText(ForgotPass.this, "data null", Toast.LENGTH_LONG).show();
                } else if (response.body().getStatus() != null && response.body().getStatus().equalsIgnoreCase("100")) {
                    Toast.makeText(ForgotPass.this, "updated successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ForgotPass.this, Login.class);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from Login does not return to the
                    // password form.
                    finish();
                } else {
                    Toast.makeText(ForgotPass.this, "error, try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.smoothToHide();
                Toast.makeText(ForgotPass.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when any active network exists, even one that is still connecting; it does not test
        // that the server can be reached.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
