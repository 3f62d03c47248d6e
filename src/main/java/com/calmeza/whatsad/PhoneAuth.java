/*
 * Verifies a phone number with a Firebase SMS code, then finishes one of three flows: password
 * reset, phone-number change, or registration with the app's server. onCreate reads the user's
 * details from the launching intent, wires the buttons and builds the Firebase callbacks, and
 * onStart then asks Firebase to send a code to phoneOrEmail. Automatic verification and the code
 * the user types both reach signInWithPhoneAuthCredential. After Firebase sign-in succeeds, that
 * method uses Globals.isforgotpass and Globals.ischangePhone to pick the next screen or Retrofit
 * call. A java.util.Timer drives a resend countdown on the UI thread, and updateUI moves the
 * buttons, texts, timer and back-button lock between verification states.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.JNCryptor.CryptorException;
import com.calmeza.whatsad.JNCryptor.JNCryptor;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick handles both the verify and the resend buttons. The sign-in button has its own anonymous
 * listener.
 */
public class PhoneAuth extends AppCompatActivity implements
        View.OnClickListener {

    private static final String TAG = "PhoneAuthActivity";
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    /**
     * These values are only switch keys for updateUI and carry no order. INITIALIZED and
     * SIGNIN_FAILED are never passed by the calls shown here.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;
    String gmail;
    String facebookMail;
    /**
     * A boxed Boolean that stays null until onCreate sets it to false, and onBackPressed unboxes
     * it. Back presses stay blocked until updateUI reaches a verify or sign-in success or failure
     * state.
     */
    private Boolean isgoingback;
    private FirebaseAuth mAuth;
    private boolean mVerificationInProgress = false;
    /**
     * Stays null until onCodeSent runs, and the verify click does nothing while it is null.
     */
    private String mVerificationId;
    /**
     * Set by onCodeSent and passed to resendVerificationCode so that Firebase sends a fresh SMS
     * for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private ViewGroup mPhoneNumberViews;
    private ViewGroup mSignedInViews;
    private TextView mStatusText;
    private TextView mDetailText;
    private EditText mVerificationField;
    private Button mVerifyButton;
    private Button mResendButton;
    String userName;
    String password;
    String confirmPassword;
    SharedPreferences userPassSavePrefs;
    SharedPreferences userPassPrefs;
    String decryptedData;
    RelativeLayout signInLayout;
    ImageButton signInButton;
    SharedPreferences loginPrefs;
    AVLoadingIndicatorView loadingIndicator;
    String phoneOrEmail;
    String countryCode;
    String userId;
    private TextView timertext;
    Timer resendTimer;
    /**
     * Shared by every countdown tick and survives timer restarts. It is only read and written
     * inside runOnUiThread, so all access happens on the main thread.
     */
    public int seconds = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_in);
        setContentView(R.layout.activity_phone_auth);

        // Restore instance state
        if (savedInstanceState != null) {
            // Called by hand so the flag is restored before anything else runs. The framework
            // calls onRestoreInstanceState again after onStart, which sets the same value a second
            // time.
            onRestoreInstanceState(savedInstanceState);
        }
        isgoingback=false;
        Intent intent = getIntent();
        // Extras that are absent come back as null. phone_email is the number that Firebase
        // verifies and that both server calls send as the phone.
        userName = intent.getStringExtra("name");
        phoneOrEmail = intent.getStringExtra("phone_email");
        password = intent.getStringExtra("pass");
        confirmPassword = intent.getStringExtra("confirm_Pass");
        countryCode = intent.getStringExtra("countcode");
        userId = intent.getStringExtra("userid");
        gmail=intent.getStringExtra("gmail");
        facebookMail=intent.getStringExtra("fmail");
        userPassSavePrefs = getSharedPreferences("user_pass_save", Context.MODE_PRIVATE);
        userPassPrefs = getSharedPreferences("user_pass", Context.MODE_PRIVATE);
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);

        // Assign views
        mPhoneNumberViews = findViewById(R.id.phone_auth_fields);
        mStatusText = findViewById(R.id.status);
        mDetailText = findViewById(R.id.detail);

        mVerificationField = findViewById(R.id.field_verification_code);
        mVerifyButton = findViewById(R.id.button_verify_phone);
        mResendButton = findViewById(R.id.button_resend);
        signInLayout=findViewById(R.id.signinlayout);
        signInButton=findViewById(R.id.signinBtn);
        loadingIndicator=findViewById(R.id.avi);
        timertext=findViewById(R.id.timertext);

        // Assign click listeners
        mVerifyButton.setOnClickListener(this);
        mResendButton.setOnClickListener(this);
        mAuth = FirebaseAuth.getInstance();
        // Verify stays disabled until onCodeSent reports a sent code, and resend stays disabled
        // until the countdown first reaches zero.
        mVerifyButton.setEnabled(false);
        mVerifyButton.setClickable(false);
        mResendButton.setEnabled(false);
        mResendButton.setClickable(false);
        // The timer must exist before startResendCountdown schedules on it.
        resendTimer=new Timer();
        startResendCountdown();
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen, so back from Login does not return to a
                // half-finished verification.
                Intent intent = new Intent(PhoneAuth.this, Login.class);
                startActivity(intent);
                finish();
            }
        });

        // Initialize phone auth callbacks
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                String provider = credential.getProvider();

                mVerificationInProgress = false;

                // Update the UI and attempt sign in with the phone credential
                updateUI(STATE_VERIFY_SUCCESS, credential);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);
                mVerificationInProgress = false;

                // Only these two exception types get specific feedback. Every failure, including
                // these, then reaches the shared failed state, which cancels the countdown and
                // unlocks back.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    mVerificationField.setError("Invalid phone number.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                }

                // Show a message and update the UI
                updateUI(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verificationId);

                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                // The latest code sent replaces any earlier id and token, so verify and resend
                // always use the newest ones.
                mResendToken = token;

                // Update UI
                updateUI(STATE_CODE_SENT);
            }
        };
    }

    // Counts down once per second and enables the resend button when it reaches zero
    private void startResendCountdown(){
        // Delay 0 and period 1000 ms. The timer runs on its own background thread, so each tick
        // moves to the UI thread before it touches views. The countdown keeps running after resend
        // is enabled, until updateUI or onDestroy cancels the timer.
        resendTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PhoneAuth.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timertext.setText("Resend in: "+String.valueOf(seconds));
                        seconds--;
                        // Trace: the tick at 0 s shows 60 and leaves 59. The tick at 59 s shows 1
                        // and leaves 0, which enables resend and resets the count, so the next
                        // tick shows 60 again.
                        if(seconds==0){
                            mResendButton.setEnabled(true);
                            mResendButton.setClickable(true);
                            seconds=60;
                        }
                    }
                });
            }
        },0,1000);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs every time the activity becomes visible, so coming back from another app asks
        // Firebase for a new verification of the same number.
        startPhoneNumberVerification(phoneOrEmail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts ticks to a destroyed activity. Calling
        // cancel on a timer that updateUI already cancelled has no effect.
        resendTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    private void startPhoneNumberVerification(String phoneNumber) {
        // Passing the activity ties the callbacks to its lifecycle. The 60-second value is
        // Firebase's timeout for automatic SMS retrieval, separate from the resend countdown.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);

        mVerificationInProgress = true;
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // The credential is built locally from the id and the typed code. Only
        // signInWithCredential finds out whether the code is wrong.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // The token from onCodeSent forces a new SMS inside the timeout window. Resend is then
        // disabled until a countdown enables it again.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
        mResendButton.setEnabled(false);
        mResendButton.setClickable(false);
    }

    @Override
    public void onBackPressed() {
        // Consumes the back press while no verify or sign-in outcome has been reached.
        if(!isgoingback)
            return;
        else
            super.onBackPressed();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information

                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = task.getResult().getUser();
                            updateUI(STATE_SIGNIN_SUCCESS, user);
                            // Forgot-password is checked before phone change, so if both flags are
                            // set the user goes to ForgotPass.
                            if(Globals.isforgotpass){
                                Intent intent=new Intent(PhoneAuth.this, ForgotPass.class);
                                intent.putExtra("phone_email",phoneOrEmail);
                                intent.putExtra("username",userName);
                                intent.putExtra("userid",userId);
                                startActivity(intent);
                                finish();
                            }
                            else if(Globals.ischangePhone){
                                loadingIndicator.show();
                                loadingIndicator.bringToFront();
                                editProfile();
                            }
                            else {
                                loadingIndicator.show();
                                loadingIndicator.bringToFront();
                                // The Firebase user's uid is sent to the server with the
                                // registration.
                                registerUser(user.getUid());
                            }

                        } else {
                            // Sign in failed
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Other sign-in failures are only logged and leave the UI as it is, so
                            // the user can type another code.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                mVerificationField.setError("Invalid code.");
                            }
                        }
                    }
                });
    }

    /**
     * All three short forms end in the three-argument updateUI and fill the missing user or
     * credential with null. This one uses Firebase's current user.
     */
    private void updateUI(int uiState) {
        updateUI(uiState, mAuth.getCurrentUser(), null);
    }

    private void updateUI(int uiState, FirebaseUser user) {
        updateUI(uiState, user, null);
    }

    private void updateUI(int uiState, PhoneAuthCredential cred) {
        updateUI(uiState, null, cred);
    }

    private void updateUI(int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                // Initialized state, clear the detail text
                mDetailText.setText(null);
                break;
            case STATE_CODE_SENT:
                // Code sent state, enable the verify button
                mDetailText.setText(R.string.status_code_sent);
                mVerifyButton.setEnabled(true);
                mVerifyButton.setClickable(true);
                break;
            case STATE_VERIFY_FAILED:
                // Verification has failed
                isgoingback=true;
                // A cancelled Timer cannot take new tasks, which is why the resend click builds a
                // new Timer before counting again.
                resendTimer.cancel();
                timertext.setText("Resend Code");
                mVerifyButton.setEnabled(false);
                mVerifyButton.setClickable(false);
                mDetailText.setText(R.string.status_verification_failed);
                break;
            case STATE_VERIFY_SUCCESS:
                // Verification has succeeded, proceed to firebase sign in
                isgoingback=true;
                resendTimer.cancel();
                timertext.setText("");
                mVerifyButton.setEnabled(false);
                mVerifyButton.setClickable(false);
                mDetailText.setText(R.string.status_verification_succeeded);

                // Set the verification text based on the credential
                if (cred != null) {
                    // A null SMS code means Firebase verified the number without an SMS, so the
                    // field shows a notice in grey instead of a code.
                    if (cred.getSmsCode() != null) {
                        mVerificationField.setText(cred.getSmsCode());
                    } else {
                        mVerificationField.setTextColor(Color.parseColor("#696969"));
                        mVerificationField.setText(R.string.instant_validation);

                    }
                }

                break;
            case STATE_SIGNIN_FAILED:
                // Sign in has failed, stop the countdown
                isgoingback=true;
                resendTimer.cancel();
                timertext.setText("Resend Code");
                mDetailText.setText(R.string.status_sign_in_failed);
                break;
            case STATE_SIGNIN_SUCCESS:
                // Sign in has succeeded, stop the countdown
                isgoingback=true;
                resendTimer.cancel();
                timertext.setText("");
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_verify_phone:

                String code = mVerificationField.getText().toString();
                // TextUtils.isEmpty catches both null and an empty string, so the field error
                // appears before any Firebase call.
                if (TextUtils.isEmpty(code)) {
                    mVerificationField.setError("Cannot be empty.");
                    return;
                }
                else {
                    boolean hasCode = false;
                    boolean hasVerificationId = false;
                    if (code != null) {
                        hasCode = true;
                    }
                    // If no code has been sent yet, the click does nothing and shows no message.
                    if (mVerificationId != null) {
                        hasVerificationId = true;
                    }
                    if (hasCode & hasVerificationId) {
                        if (!code.isEmpty() & !mVerificationId.isEmpty()) {
                            verifyPhoneNumberWithCode(mVerificationId, code);
                        }
                    }
                }
                break;
            case R.id.button_resend:
                // Sends to the same number with the token saved by the latest onCodeSent.
                resendVerificationCode(phoneOrEmail, mResendToken);
                // A new timer: the old one may be cancelled or still counting down
                resendTimer.cancel();
                resendTimer=new Timer();
                // seconds is not reset here, so the new countdown continues from its current
                // value; for example, if it was 42 at the click, the display counts down from 42.
                startResendCountdown();
                break;

        }
    }
    private void registerUser(String uid) {
        Api_Service.Postservice postservice = Api_Service.getPostservice();
        // phoneOrEmail is sent in two argument positions, and the uid ties the server account to
        // the Firebase user.
        Call<Pojo_Universal> call = postservice.registration(userName, phoneOrEmail, phoneOrEmail, password, uid);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // Retrofit gives a null body for non-2xx HTTP responses as well as for empty ones,
                // and both cases land here.
                if (response.body() == null) {
                    Toast.makeText(PhoneAuth.this, "data null", Toast.LENGTH_LONG).show();
                    loadingIndicator.smoothToHide();
                } else {
                    Pojo_Universal pojo_universal;
                    pojo_universal = response.body();
                    if (pojo_universal != null) {
                        // Only status "100" takes the decrypt, save and go-to-Login path. Statuses
                        // "104" and "103" each get their own message, and anything else gets a
                        // generic one.
                        if (pojo_universal.getStatus().equalsIgnoreCase("100")) {
                            try {

                                JNCryptor cryptor = new AES256JNCryptor();
                                // Base64.decode throws IllegalArgumentException on malformed data,
                                // which the outer catch turns into an error message.
                                byte[] ciphertext = Base64.decode(pojo_universal.getData(), Base64.DEFAULT);

                                try {
                                    // The data is decrypted with AES256JNCryptor, using
                                    // Globals.decryption_key as the password.
                                    byte[] decryptedBytes = cryptor.decryptData(ciphertext, Globals.decryption_key.toCharArray());
                                    decryptedData=new String(decryptedBytes);
                                } catch (CryptorException e) {
                                    e.printStackTrace();
                                    loadingIndicator.smoothToHide();
                                }

                                loadingIndicator.smoothToHide();
                                // Stores phoneOrEmail under chckname and the password under
                                // checkpass, sets isStart to true, and writes in the background
                                // with apply().
                                SharedPreferences.Editor userDetails = userPassPrefs.edit();
                                userDetails.putString("chckname", phoneOrEmail);
                                userDetails.putString("checkpass", password);
                                userDetails.putBoolean("isStart", true);
                                userDetails.apply();
                                Toast.makeText(PhoneAuth.this, "You are registered successfully", Toast.LENGTH_LONG).show();

                                Intent intent=new Intent(PhoneAuth.this, Login.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingIndicator.smoothToHide();
                                Toast.makeText(PhoneAuth.this, "Email or password invalid", Toast.LENGTH_LONG).show();
                            }
                        }
                        else if(pojo_universal.getStatus().equalsIgnoreCase("104")){
                            loadingIndicator.smoothToHide();
                            Toast.makeText(PhoneAuth.this, "Email already exist", Toast.LENGTH_LONG).show();
                        }
                        else if(pojo_universal.getStatus().equalsIgnoreCase("103")){
                            loadingIndicator.smoothToHide();
                            Toast.makeText(PhoneAuth.this, "Phone already exist", Toast.LENGTH_LONG).show();
                        }
                        else {
                            loadingIndicator.smoothToHide();
                            Toast.makeText(PhoneAuth.this, "error, try again", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.smoothToHide();
                Toast.makeText(PhoneAuth.this, "error, try again", Toast.LENGTH_LONG).show();

            }
        });
    }
    private void editProfile() {

        Api_Service.Postservice postservice = Api_Service.getPostservice();
        // Sends the user id, name, new phone in two positions, password and both social mail
        // addresses taken from the launching intent.
        Call<Pojo_Universal> call = postservice.editProfile(userId,userName, phoneOrEmail,phoneOrEmail, password,facebookMail,gmail);
        call.enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                if (response.body() == null) {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(PhoneAuth.this, "data null", Toast.LENGTH_LONG).show();
                } else {
                    Pojo_Universal pojo_universal;
                    pojo_universal = response.body();
                    if (pojo_universal != null) {
                        // Unlike in registerUser, a null status is checked before it is compared
                        // here.
                        if(pojo_universal.getStatus()!=null) {
                            if (pojo_universal.getStatus().equalsIgnoreCase("100")) {
                                try {

                                    // Fetches the same Login preferences that onCreate already
                                    // opened, then stores the new phone under phn.
                                    loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = loginPrefs.edit();
                                    editor.putString("phn", phoneOrEmail);
                                    editor.apply();
                                    loadingIndicator.smoothToHide();
                                    Toast.makeText(PhoneAuth.this, "Phone number updated successfully", Toast.LENGTH_LONG).show();
                                    // On success the user goes to Home, not Login, and this screen
                                    // finishes.
                                    Intent intent = new Intent(PhoneAuth.this, Home.class);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loadingIndicator.smoothToHide();

                                }
                            } else {
                                loadingIndicator.smoothToHide();
                                Toast.makeText(PhoneAuth.this, "error, try again", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            loadingIndicator.smoothToHide();
                            Toast.makeText(PhoneAuth.this, "error, try again", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                loadingIndicator.smoothToHide();
                Toast.makeText(PhoneAuth.this, "error, try again", Toast.LENGTH_LONG).show();

            }
        });
    }
}
