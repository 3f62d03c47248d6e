/*
 * Lets the user write a contact message and hands it to an email app picked from the system
 * chooser. The send button runs contact, which checks the name, subject and message fields in that
 * order. It then calls contacturl, which checks for a network and shows the loading spinner before
 * contactUs builds the mail from the values kept in the public static fields. The emailSent flag
 * ties sending to the lifecycle: once the chooser has been launched, coming back to this screen
 * closes it.
 */
package com.calmeza.whatsad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;

public class ContactUS extends BaseActivity implements View.OnClickListener {


    EditText nameInput;
    EditText emailInput;
    EditText subjectInput;
    EditText messageInput;
    Button sendButton;
    ImageButton menuButton;

    /**
     * Shared by every instance; contact overwrites all four before each send, and contactUs reads
     * them from here.
     */
    public static String name;
    public static String email;
    public static String subject;
    public static String discription;

    public static String stream;
    AVLoadingIndicatorView loadingIndicator;

    Boolean emailSent = false;
    String statusText = "";
    Toolbar toolbar = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_drawer);
        menuButton = findViewById(R.id.manu);
        menuButton.setOnClickListener(this);
        nameInput = findViewById(R.id.nameEdit);
        emailInput = findViewById(R.id.emailEdit);
        loadingIndicator = findViewById(R.id.avi);
        subjectInput = findViewById(R.id.subjectlEdit);
        messageInput = findViewById(R.id.mesageEdit);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is caught so that leaving goes through the confirmation in backDialogue.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            backDialogue();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    public void backDialogue() {



        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Back");

        builder.setMessage("Do you want to go back without saving?");
        // Not cancelable, so only Yes or No closes the dialog; Yes also finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manu:
                openDrawer();
                break;
            case R.id.send:
                contact();
                break;
        }
    }


    public void contacturl() {

        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(),"Please Connect to Internet",Toast.LENGTH_SHORT).show();

        } else {

            loadingIndicator.show();
            loadingIndicator.bringToFront();
            contactUs();

        }
    }

    public void contact(){
        name = nameInput.getText().toString();
        email = emailInput.getText().toString();
        subject = subjectInput.getText().toString();
        discription = messageInput.getText().toString();
        // Only the first empty field, tested in the order name, subject, message, gets an error,
        // so the user fixes them one at a time.
        if (nameInput.getText().toString().equalsIgnoreCase("")) {
            nameInput.setError("Please Fill the require Field");
        } else if (subjectInput.getText().toString().equalsIgnoreCase("")) {
            subjectInput.setError("Please Fill the require Field");
        } else if (messageInput.getText().toString().equalsIgnoreCase("")) {
            messageInput.setError("Please Fill the require Field");
        } else {
            contacturl();
        }
    }

    @Override
    public void onResume()  {

        super.onResume();
        // After contactUs has set emailSent, returning from the email app comes through here and
        // closes the screen instead of showing the filled form again.
        if(emailSent){

            finish();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever the system reports an active network.
        return activeNetworkInfo != null;
    }


    private void contactUs() {
        try {

            // Set before the chooser starts, so onResume finishes the activity when the user
            // returns, whether or not a mail was actually sent.
            emailSent = true;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The body is the name, a blank line, then the message text.
            emailIntent.putExtra(Intent.EXTRA_TEXT, name + "\n\n" + discription);

            //need this to prompts email client only
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            loadingIndicator.smoothToHide();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

}
