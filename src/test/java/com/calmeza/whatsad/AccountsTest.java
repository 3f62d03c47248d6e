/*
 * Robolectric tests that drive the account flows through the real screens, the way a user would.
 * Each test starts signed out on a fresh app, taps views, and follows every started activity with
 * Harness.nextStarted and Harness.launch. It then checks the effects in Backend.store, the "Login"
 * preferences, toasts and the Firebase database. Server calls run asynchronously, so results that
 * arrive later are awaited with Harness.waitFor, and a toast is reset before an identical one is
 * expected. The private helpers at the end are the user's steps the tests are built from.
 */
package com.calmeza.whatsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.Request;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Holds the PNG files written for gallery picks and is emptied after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        Harness.freshStart();
        // Auth state lives for the whole JVM: start signed out, as a fresh install would.
        FirebaseAuth.getInstance().signOut();
        // These static flags outlive a single test in the same JVM, so they are cleared here so
        // that a forgotten-password or phone-change run cannot redirect the next test's PhoneAuth.
        Globals.isforgotpass = false;
        Globals.ischangePhone = false;
    }

    // Job 1
    @Test
    public void signUpVerifiesThePhoneBySmsRegistersAndSignsInByItself() {
        signsUp(guestOpensLogin(), "0345 1234567");
        // The registration is not saved until the SMS code is accepted on PhoneAuth.
        PhoneAuth phoneAuth = Harness.launch(Harness.nextStarted());
        enterSmsCode(phoneAuth, "+923451234567");
        // After the code is accepted, Login is started and the success toast is shown; launching
        // that Login is what signs the user in and opens Home.
        Intent login2 = Harness.nextStarted();
        assertEquals("You are registered successfully", ShadowToast.getTextOfLatestToast());
        Harness.launch(login2);
        Intent home = Harness.nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The spaced local number from the form is stored in international form, with the leading
        // zero dropped after the country code.
        JsonObject user = userWith("phone", "+923451234567");
        assertEquals("Nadia Aslam", user.get("name").getAsString());
        assertEquals("nadia2024", user.get("pass").getAsString());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.get("firebase_id").getAsString());
        assertEquals(user.get("id").getAsString(), loginPrefs().getString("id", ""));
        // Exactly one entry under the SMS log tag is expected for the whole sign-up.
        assertEquals(1, ShadowLog.getLogsForTag("SMS").size());
    }

    // Job 2
    @Test
    public void signInWithPhoneAndPasswordRemembersThem() {
        Login login = guestOpensLogin();
        type(login, R.id.email, "03001234567");
        type(login, R.id.password, "secret123");
        // Remember must be checked before the login, because it is read when the sign-in succeeds.
        login.rememberCheck.performClick();
        login.findViewById(R.id.loginBtn).performClick();

        Intent home = Harness.nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("Login successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Ali Raza", loginPrefs().getString("name", ""));
        assertEquals(Globals.baseuserImageurl + "ali.png", loginPrefs().getString("img", ""));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        Home signedIn = Harness.launch(home);
        signedIn.findViewById(R.id.menulayout).performClick();
        // When signed in, entry 7 signs out and opens Login, where the remembered phone and
        // password are expected back in the fields.
        clickDrawerEntry(signedIn, 7);
        Login again = Harness.launch(Harness.nextStarted());
        assertEquals("03001234567", again.emailField.getText().toString());
        assertEquals("secret123", again.passwordField.getText().toString());
        assertTrue(again.rememberCheck.isChecked());
    }

    // Job 3: the Google account picker can't run here; its answer comes back in the SDK's form.
    @Test
    public void googleSignInRegistersThroughFirebase() throws Exception {
        Login login = guestOpensLogin();
        login.findViewById(R.id.googlelogin).performClick();
        // Login's started intent is the one the picker's answer must be delivered against.
        Intent picker = Harness.nextStarted();
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1001\",\"tokenId\":"
                + "\"Nadia Aslam|nadia@mail.example|g-1001\",\"email\":\"nadia@mail.example\","
                + "\"displayName\":\"Nadia Aslam\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g-1001\"}");
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        Intent home = Harness.nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        JsonObject user = userWith("gmailid", "g-1001");
        assertEquals("Nadia Aslam", user.get("name").getAsString());
        // The profile image is built from the Google id rather than returned by the server.
        assertEquals("https://plus.google.com/s2/photos/profile/g-1001?sz=100", loginPrefs().getString("img", ""));
        assertEquals("nadia@mail.example", loginPrefs().getString("gmail", ""));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), loginPrefs().getString("firebase_id", ""));
    }

    // Job 3: Facebook's login screen can't run here; its result comes back as FacebookActivity gives it.
    @Test
    public void facebookSignInRegistersThroughFirebase() throws Exception {
        Login login = guestOpensLogin();
        login.findViewById(R.id.fblogin).performClick();
        Intent facebook = Harness.nextStarted();
        // The result must be built from the same request Login sent, so it is taken from the
        // started intent.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("Imran Shah|imran@mail.example|fb-2002", "YOUR_FACEBOOK_APP_ID", "fb-2002",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // LoginClient.Result.createTokenResult is how the SDK's FacebookActivity answers; it isn't public.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // createTokenResult is not public, so it is called through reflection.
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, answer);

        Intent home = Harness.nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        JsonObject user = userWith("fbid", "fb-2002");
        assertEquals("Imran Shah", user.get("name").getAsString());
        // The image is built from the Facebook id, while the prefs id is the backend's own user
        // id.
        assertEquals("https://graph.facebook.com/fb-2002/picture?height=500", loginPrefs().getString("img", ""));
        assertEquals(user.get("id").getAsString(), loginPrefs().getString("id", ""));
    }

    // Job 4
    @Test
    public void forgottenPasswordIsSetAgainAfterTheSmsCheck() {
        Login login = guestOpensLogin();
        login.findViewById(R.id.forgot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog field is found by walking the decor view and taking the first EditText.
        firstEditText(dialog.getWindow().getDecorView()).setText("0321 1234567");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PhoneAuth phoneAuth = Harness.launch(Harness.nextStarted());
        enterSmsCode(phoneAuth, "+923211234567");
        // PhoneAuth leads to ForgotPass, which shows the phone that was just verified.
        ForgotPass forgotPass = Harness.launch(Harness.nextStarted());
        assertEquals("+923211234567", ((TextView) forgotPass.findViewById(R.id.phone)).getText().toString());
        type(forgotPass, R.id.newpass, "sara7654");
        type(forgotPass, R.id.confirmpass, "sara7654");
        forgotPass.findViewById(R.id.save).performClick();

        Intent next = Harness.nextStarted();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Only the password changes: the name and phone of user 2 must stay as they were.
        assertEquals("sara7654", Backend.store().user("2").get("pass").getAsString());
        assertEquals("Sara Khan", Backend.store().user("2").get("name").getAsString());
        assertEquals("+923211234567", Backend.store().user("2").get("phone").getAsString());
    }

    // Job 5: name, password and phone (through PhoneAuth), then sign out.
    @Test
    public void profileChangesNamePasswordAndPhoneThenSignsOut() {
        MyProfile profile = opensProfile(signsIn("03001234567", "secret123"));
        profile.findViewById(R.id.change_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changephnEdit)).setText("Ali Raza Khan");
        dialog.findViewById(R.id.continu).performClick();
        // Saving the name returns to Home, so the profile is opened again from there.
        profile = opensProfile(Harness.launch(Harness.nextStarted()));
        assertEquals("updated successfully", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.change_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newpass)).setText("ali45678");
        ((EditText) dialog.findViewById(R.id.newconfrmtpass)).setText("ali45678");
        dialog.findViewById(R.id.continu).performClick();
        MyProfile profile2 = opensProfile(Harness.launch(Harness.nextStarted()));

        // The phone dialog is used only after the profile's country code lookup has finished.
        Harness.waitFor(() -> profile2.countrycode != null);
        profile2.findViewById(R.id.change_phn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changephnEdit)).setText("03451112223");
        dialog.findViewById(R.id.continu).performClick();
        // A phone change goes through PhoneAuth and then back to Home before the new number is
        // saved.
        enterSmsCode(Harness.launch(Harness.nextStarted()), "+923451112223");
        MyProfile profile3 = opensProfile(Harness.launch(Harness.nextStarted()));
        assertEquals("Phone number updated successfully", ShadowToast.getTextOfLatestToast());

        JsonObject user = Backend.store().user("1");
        assertEquals("Ali Raza Khan", user.get("name").getAsString());
        assertEquals("ali45678", user.get("pass").getAsString());
        assertEquals("+923451112223", user.get("phone").getAsString());
        // The number is updated both on the server and in the local "Login" preferences.
        assertEquals("+923451112223", loginPrefs().getString("phn", ""));

        profile3.findViewById(R.id.sign_out).performClick();
        assertEquals(Login.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertEquals("", loginPrefs().getString("id", ""));
    }

    // Job 5: a gallery pick is compressed, uploaded, then saved with editProfile.
    @Test
    public void profilePhotoIsCompressedUploadedAndSaved() throws Exception {
        MyProfile profile = opensProfile(signsIn("03001234567", "secret123"));
        // The permission is granted before the click, so the click is expected to start the
        // gallery pick checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.useruploadimage).performClick();
        Intent pick = Harness.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File png = new File(temp.getRoot(), "me.png");
        // A real image file is written because the profile compresses and uploads it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.fromFile(png);
        // The picked Uri resolves to a DATA column holding the file path, which the profile reads
        // to find the image.
        RoboCursor media = new RoboCursor();
        media.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][]{{png.getAbsolutePath()}});
        shadowOf(profile.getContentResolver()).setCursor(picked, media);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(Home.class.getName(), Harness.nextStarted().getComponent().getClassName());
        String image = Backend.store().user("1").get("image").getAsString();
        // The stored name starts with "user1_", user 1's prefix, and the file is checked in the
        // backend's upload folder.
        assertTrue(image, image.startsWith("user1_"));
        assertTrue(Backend.uploadDir().resolve("users").resolve(image).toFile().isFile());
        assertEquals(Globals.baseuserImageurl + image, loginPrefs().getString("img", ""));
    }

    // Job 5: hide and show the phone, then delete the account.
    @Test
    public void profileHidesAndShowsThePhoneThenDeletesTheAccount() {
        MyProfile profile = opensProfile(signsIn("03211234567", "pass4567"));
        profile.findViewById(R.id.hide_phn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hiding is an asynchronous request, so the test waits for its toast before reading the
        // store, where "1" means hidden and "0" means shown.
        Harness.waitFor(() -> "Your phone number hidden now".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Backend.store().user("2").get("hide_phone").getAsString());
        // After hiding, the show control takes the hide control's place.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.show_phn).getVisibility());

        profile.findViewById(R.id.show_phn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> "Your phone number shown now".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", Backend.store().user("2").get("hide_phone").getAsString());

        profile.findViewById(R.id.delete_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertEquals("Account Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.store().user("2"));
        assertEquals("", loginPrefs().getString("name", ""));
    }

    // Job 6: the signed-in drawer; AdSubmit, MyChat and the other screens are only seen starting.
    @Test
    public void drawerShowsTheUserOpensEachScreenAndSignsOut() {
        Home home = signsIn("03001234567", "secret123");
        home.findViewById(R.id.menulayout).performClick();
        assertEquals("Ali Raza", ((TextView) home.findViewById(R.id.name)).getText().toString());
        // Glide keeps its request on the view; complete once the user's photo is shown.
        ImageView photo = home.findViewById(R.id.profile);
        // Glide keeps its request as a view tag, and waiting for it keeps the photo load from
        // running on past the test.
        Request photoLoad = (Request) photo.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Harness.waitFor(photoLoad::isComplete);

        // Entries 8 and 9 open the two legal pages in a WebView dialog; the cross button closes
        // the first before the second opens.
        clickDrawerEntry(home, 8);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://legal.example/pp.html", shadowOf(page).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.crossimage).performClick();
        clickDrawerEntry(home, 9);
        page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://legal.example/tc.html", shadowOf(page).getLastLoadedUrl());

        // Entries 0 to 5 each start the screen at the same index in this array, Home included for
        // entry 0.
        Class<?>[] screens = {Home.class, BrowseAd.class, AdSubmit.class, UsersAds.class, MyChat.class, UserFav.class};
        for (int i = 0; i < screens.length; i++) {
            clickDrawerEntry(home, i);
            assertEquals(screens[i].getName(), Harness.nextStarted().getComponent().getClassName());
        }

        clickDrawerEntry(home, 6);
        ContactUS help = Harness.launch(Harness.nextStarted());
        type(help, R.id.nameEdit, "Ali Raza");
        type(help, R.id.subjectlEdit, "Account");
        type(help, R.id.mesageEdit, "How do I change my city?");
        help.findViewById(R.id.send).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent email = Harness.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Account", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Presence is read before sign-out so that the change to false below shows sign-out did
        // it.
        assertEquals(true, valueAt("presence/fbuid-ali-0001/userstatus"));
        clickDrawerEntry(help, 7);
        Intent login = Harness.nextStarted();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Sign-out clears the task, so Back cannot return to signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stored push token is replaced with the fixed value checked here.
        assertEquals("0000", valueAt("presence/fbuid-ali-0001/firebaseToken"));
        assertEquals(false, valueAt("presence/fbuid-ali-0001/userstatus"));
        assertEquals("", loginPrefs().getString("id", ""));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // ---- error paths the jobs rest on ----

    @Test
    public void loginAndSignUpGiveTheCodesMessagesForWhatTheServerRefuses() {
        Login login = guestOpensLogin();
        type(login, R.id.email, "03001234567");
        type(login, R.id.password, "not-his-password");
        login.findViewById(R.id.loginBtn).performClick();
        // The same message is expected for a wrong password here and for an unknown number in the
        // forgot dialog below.
        Harness.waitFor(() -> "Email or password invalid".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.forgot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText("0312 9876543");
        // Reset because the earlier toast had the same text; otherwise the wait would pass at
        // once.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> "Email or password invalid".equals(ShadowToast.getTextOfLatestToast()));
        // A refused number must not go on to PhoneAuth.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // This number belongs to an existing user, so registration is refused before any SMS.
        signsUp(login, "0300 1234567");
        Harness.waitFor(() -> "Phone already exist!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aWrongSmsCodeRegistersNobodyAndTheSentCodeStillDoes() {
        signsUp(guestOpensLogin(), "0345 1234567");
        PhoneAuth phoneAuth = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> phoneAuth.findViewById(R.id.button_verify_phone).isEnabled());
        // The code that was actually sent is read so that a different one can be typed.
        String sent = PhoneAuthProvider.lastCodeFor("+923451234567");
        // Chosen to always differ from the sent code: if 123456 was sent, 654321 is typed, and
        // otherwise 123456.
        type(phoneAuth, R.id.field_verification_code, sent.equals("123456") ? "654321" : "123456");
        phoneAuth.findViewById(R.id.button_verify_phone).performClick();
        // The condition is true at once, so this only gives the harness one pass before the error
        // is read.
        Harness.waitFor(() -> true);
        assertEquals("Invalid code.", String.valueOf(((EditText) phoneAuth.findViewById(R.id.field_verification_code)).getError()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(userWith("phone", "+923451234567"));

        // A failed try does not use up the sent code, so the right code still registers.
        enterSmsCode(phoneAuth, "+923451234567");
        assertEquals(Login.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertNotNull(userWith("phone", "+923451234567"));
    }

    @Test
    public void profileKeepsThePhoneShownOnNoAndRefusesATakenNumber() {
        MyProfile profile = opensProfile(signsIn("03001234567", "secret123"));
        profile.findViewById(R.id.hide_phn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The profile's own header opens a new MyProfile, which shows the saved state rather than
        // the old screen's views.
        profile.findViewById(R.id.headerLay).performClick();
        MyProfile again = Harness.launch(Harness.nextStarted());
        assertEquals(View.VISIBLE, again.findViewById(R.id.hide_phn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.show_phn).getVisibility());

        // The country code must be ready before a number is typed.
        Harness.waitFor(() -> again.countrycode != null);
        again.findViewById(R.id.change_phn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changephnEdit)).setText("03211234567");
        dialog.findViewById(R.id.continu).performClick();
        // This number belongs to user 2, so the change is refused without starting PhoneAuth.
        Harness.waitFor(() -> "Phone already exist!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // Opened offline; then a cloud image, and changes the server refuses for a user deleted elsewhere.
    @Test
    public void profileTellsOfRefusalsAndTakesALocalNumberAfterAnOfflineStart() throws Exception {
        Home home = signsIn("03001234567", "secret123");
        ConnectivityManager net = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The network is off only while the profile starts, so its start-up lookups fail and
        // countrycode stays null, as checked below.
        shadowOf(net).setActiveNetworkInfo(null);
        MyProfile profile = opensProfile(home);
        shadowOf(net).setActiveNetworkInfo(online);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An entry with only a display name gives no file path, so nothing is uploaded and the
        // indicator is hidden again.
        picksImage(profile, MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        assertEquals(View.GONE, profile.findViewById(R.id.avi).getVisibility());

        // User 1 is removed directly from the backend, so every change below is refused by the
        // server.
        Backend.store().users().remove(Backend.store().user("1"));
        profile.findViewById(R.id.change_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changephnEdit)).setText("Ali Raza Khan");
        dialog.findViewById(R.id.continu).performClick();
        refused(profile);
        profile.findViewById(R.id.hide_phn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        refused(profile);
        // A refused hide leaves the hide control showing.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.hide_phn).getVisibility());
        File png = new File(temp.getRoot(), "me.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        picksImage(profile, MediaStore.Images.Media.DATA, png.getAbsolutePath());
        refused(profile);

        assertNull(profile.countrycode);
        // With countrycode still null, a SIM country is set, and the phone change is still
        // expected to reach PhoneAuth.
        shadowOf(profile.getSystemService(TelephonyManager.class)).setSimCountryIso("pk");
        profile.findViewById(R.id.change_phn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changephnEdit)).setText("03451112223");
        dialog.findViewById(R.id.continu).performClick();
        assertEquals(PhoneAuth.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }

    // A phone change for a user deleted elsewhere: the server refuses it after the SMS check.
    @Test
    public void phoneAuthCountsDownOnceOffersResendAfterARefusalAndStopsWhenLeft() throws Exception {
        MyProfile profile = opensProfile(signsIn("03001234567", "secret123"));
        Harness.waitFor(() -> profile.countrycode != null);
        profile.findViewById(R.id.change_phn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changephnEdit)).setText("03451112223");
        dialog.findViewById(R.id.continu).performClick();
        // Built with a controller so the screen can later be paused, stopped and destroyed.
        ActivityController<PhoneAuth> screen = Robolectric.buildActivity(PhoneAuth.class, Harness.nextStarted()).setup();
        PhoneAuth phoneAuth = screen.get();
        View resend = phoneAuth.findViewById(R.id.button_resend);
        phoneAuth.seconds = 1; // the minute's wait before resend is offered
        Harness.waitFor(resend::isEnabled);
        // A resend restarts the countdown. Over 3 s the count may fall by at most 4, so for
        // example 60 to 56 passes, while a second timer running alongside would take off about
        // twice as much.
        resend.performClick();
        Harness.waitFor(() -> true);
        int before = phoneAuth.seconds;
        Thread.sleep(3000);
        Harness.waitFor(() -> true);
        assertTrue(before + " to " + phoneAuth.seconds, before - phoneAuth.seconds <= 4);

        phoneAuth.seconds = 1;
        Harness.waitFor(resend::isEnabled);
        // Removing the user makes the server refuse the change after a correct SMS code.
        Backend.store().users().remove(Backend.store().user("1"));
        enterSmsCode(phoneAuth, "+923451112223");
        refused(phoneAuth);
        // After the refusal, resend and sign-in are both tapped before the screen is torn down.
        resend.performClick();
        phoneAuth.findViewById(R.id.signinBtn).performClick();
        screen.pause().stop().destroy();
        Harness.waitFor(() -> true);
        int left = phoneAuth.seconds;
        Thread.sleep(1500);
        Harness.waitFor(() -> true);
        // Once the screen is destroyed the count must stop, so it stays the same over 1.5 s.
        assertEquals(left, phoneAuth.seconds);
    }

    @Test
    public void drawerOffersAGuestLoginAndAsksToLogInFirst() {
        Home home = Harness.startToHome();
        home.findViewById(R.id.menulayout).performClick();
        assertEquals("Welcome to whats Ad", ((TextView) home.findViewById(R.id.name)).getText().toString());
        // Entries 2 to 6 need an account; the toast is reset each time so that each entry must
        // raise its own.
        for (int i = 2; i <= 6; i++) {
            ShadowToast.reset();
            clickDrawerEntry(home, i);
            assertEquals("Please login first to do this task", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // For a guest, the drawer header leads to Login instead of the profile.
        home.findViewById(R.id.headerLay).performClick();
        assertEquals(Login.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }

    // ---- the user's steps ----

    private static Login guestOpensLogin() {
        // For a guest, entry 7 of the drawer opens Login.
        Home home = Harness.startToHome();
        home.findViewById(R.id.menulayout).performClick();
        clickDrawerEntry(home, 7);
        Login login = Harness.launch(Harness.nextStarted());
        // Typed phone numbers are only meaningful once Login knows its country code.
        Harness.waitFor(() -> login.countryCode != null);
        return login;
    }

    private static Home signsIn(String phone, String password) {
        Login login = guestOpensLogin();
        type(login, R.id.email, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginBtn).performClick();
        // A successful login starts Home, which is launched and returned for further steps.
        return Harness.launch(Harness.nextStarted());
    }

    private static void signsUp(Login login, String phone) {
        // Signup's own screen is launched first, and it waits for its country code before the form
        // is filled.
        login.findViewById(R.id.signupBtn).performClick();
        SingUp signUp = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> signUp.countrycode != null);
        type(signUp, R.id.name, "Nadia Aslam");
        type(signUp, R.id.email, phone);
        type(signUp, R.id.password, "nadia2024");
        type(signUp, R.id.confrmpassword, "nadia2024");
        signUp.findViewById(R.id.registerBtn).performClick();
    }

    // The drawer's header opens the signed-in user's profile.
    private static MyProfile opensProfile(Home home) {
        // The menu is opened first so that the drawer header can be tapped.
        home.findViewById(R.id.menulayout).performClick();
        home.findViewById(R.id.headerLay).performClick();
        return Harness.launch(Harness.nextStarted());
    }

    // A gallery pick whose content entry has the one column given.
    private static void picksImage(MyProfile profile, String column, String value) {
        profile.findViewById(R.id.useruploadimage).performClick();
        Intent pick = Harness.nextStarted();
        Uri picked = Uri.parse("content://photos.example/7");
        // A content entry with only the given column lets a test choose whether the profile gets a
        // file path or only a name.
        RoboCursor entry = new RoboCursor();
        entry.setColumnNames(Arrays.asList(column));
        entry.setResults(new Object[][]{{value}});
        shadowOf(profile.getContentResolver()).setCursor(picked, entry);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    // The server refused: the indicator is gone and the user is told.
    private static void refused(Activity screen) {
        Harness.waitFor(() -> "error, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.avi).getVisibility());
        // Reset so that the next refusal has to raise a fresh toast with the same text.
        ShadowToast.reset();
    }

    private static void clickDrawerEntry(Activity screen, int position) {
        ListView entries = screen.findViewById(R.id.lst_menu_items);
        // performItemClick needs a row view, so one is built from the adapter at that position,
        // and the position is also passed as the id.
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    // The SMS the stand-in "sent" to the phone, typed into PhoneAuth.
    private static void enterSmsCode(PhoneAuth phoneAuth, String phone) {
        // Verify is enabled only once a code has been sent, so the number's latest code is ready
        // to be typed.
        Harness.waitFor(() -> phoneAuth.findViewById(R.id.button_verify_phone).isEnabled());
        type(phoneAuth, R.id.field_verification_code, PhoneAuthProvider.lastCodeFor(phone));
        phoneAuth.findViewById(R.id.button_verify_phone).performClick();
    }

    private static EditText firstEditText(View view) {
        // Searches depth first in child order and returns the first EditText, or null if there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object valueAt(String path) {
        // One-element arrays let the listener write results that the outer method can read,
        // because captured locals must be effectively final.
        Object[] value = new Object[1];
        boolean[] read = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The read is asynchronous, so the value is returned only after onDataChange has run.
        Harness.waitFor(() -> read[0]);
        return value[0];
    }

    private static SharedPreferences loginPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    private static JsonObject userWith(String key, String value) {
        // The first user whose field equals the value wins; null means no user has it.
        for (int i = 0; i < Backend.store().users().size(); i++) {
            JsonObject user = Backend.store().users().get(i).getAsJsonObject();
            if (user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }
}
