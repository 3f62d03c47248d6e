/*
 * Base for screens that share a navigation drawer and online presence. After creation,
 * onPostCreate builds the drawer from the Login preferences: a fixed list of eleven entries is cut
 * to ten by dropping either Sign In or Sign out, so list positions 0 to 9 line up with the
 * branches of goToNavDrawerItem. A list click closes the drawer and opens the chosen screen,
 * unless that position is the one getSelectedNavItem reports. When a firebase id is stored,
 * onResume and onPause set presence/<firebase id>/userstatus to true and false and mirror it in
 * Globals.isVisible. Subclasses can call loadHomeData to refill Globals.homeData, and must
 * implement providesActivityToolbar.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calmeza.whatsad.JNCryptor.AES256JNCryptor;
import com.calmeza.whatsad.Models.DrawerModel;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {

    DrawerAdapter drawerAdapter;
    /**
     * Backs menuListView; after setupNavDrawer it holds ten entries whose indexes are the
     * positions goToNavDrawerItem switches on.
     */
    ArrayList<DrawerModel> drawerModels;
    private String result_url = "";
    private Toolbar actionBarToolbar;
    private DrawerLayout drawerLayout;
    ListView menuListView;
    private static String stream;
    /**
     * Read from the Login preferences in setupNavDrawer; an empty string means nobody is signed
     * in, and goToNavDrawerItem gates most entries on user_id being non-empty.
     */
    public String nameofuser;
    public String user_id;
    Intent homeIntent;
    Intent adSubmitIntent;
    Intent browseAdIntent;
    Intent usersAdsIntent;
    Intent myChatIntent;
    Intent userFavIntent;
    Intent contactUsIntent;
    private SharedPreferences sharedPreferences;
    /**
     * Read from the check_it preferences, true when the key is absent.
     */
    boolean checkItEnabled;
    private SharedPreferences checkItPrefs;
    private DatabaseReference userRef;
    /**
     * Firebase id that keys the presence node; refreshed in onResume and read again in onPause,
     * which always follows an onResume, so onPause sees the value onResume loaded.
     */
    private String sender_firebase_id;
    private String imageurl;
    private String decriptive;

    private static final String TAG = BaseActivity.class.getSimpleName();
    boolean navDrawerEnabled = true;

    /**
     * Null until setupNavDrawer sets it; the Sign In/Sign out branch unboxes it, and that branch
     * is reached only through the drawer list that setupNavDrawer wires up.
     */
    Boolean guestMode;

    /**
     * Runs after onCreate, the subclass's included, has returned, so setContentView has already
     * been called and the drawer views can be found.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");

        setupNavDrawer();
    }

    private void setupNavDrawer() {

        drawerLayout = findViewById(R.id.drawer_layout);
        // Screens whose layout has no drawer_layout get no drawer: nothing below runs, and
        // openDrawer and closeDrawer return at once.
        if (drawerLayout == null) {
            return;
        }

        drawerModels = new ArrayList<>();

        String[] drawerName = {"Home", "Browse Ads", "Submit a free Ad", "My ads", "My Chat",
                "My Favourites", "Help", "Sign In","Sign out","Privacy Policy"," Terms And Conditions"};

        int[] drawerimages = {R.mipmap.home, R.mipmap.browse, R.mipmap.submit_free, R.mipmap.my_ad, R.mipmap.my_chat,
                R.mipmap.favrt, R.mipmap.help,R.mipmap.sign_out,R.mipmap.sign_out,R.mipmap.privacy,R.mipmap.terms};

        // Pairs names and icons by index; both arrays have eleven entries, the loop bound.
        for (int i = 0; i < 11; i++) {
            DrawerModel model = new DrawerModel();
            model.drawerImage = drawerimages[i];
            model.drawerName = drawerName[i];
            drawerModels.add(model);
        }


        NavigationView navigationView = findViewById(R.id.navigation_view);
        menuListView = findViewById(R.id.lst_menu_items);

        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        navigationMenuView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        if (navigationView != null) {
            sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);

            checkItPrefs = getSharedPreferences("check_it", Context.MODE_PRIVATE);
            checkItEnabled = checkItPrefs.getBoolean("check", true);

            // Each key defaults to an empty string, so a missing login reads as empty rather than
            // null.
            nameofuser = sharedPreferences.getString("name", "");
            sender_firebase_id = sharedPreferences.getString("firebase_id", "");
            user_id = sharedPreferences.getString("id", "");
            imageurl = sharedPreferences.getString("img", "");

            drawerAdapter = new DrawerAdapter(this, drawerModels);
            menuListView.setAdapter(drawerAdapter);

            // logged-in users get "Sign out", guests get "Sign In"
            if (nameofuser != null && !nameofuser.equalsIgnoreCase("")) {
                guestMode = false;
                // Example: signed in, removing index 7 drops "Sign In" and "Sign out" moves from 8
                // to 7; as a guest, removing index 8 drops "Sign out" and "Sign In" stays at 7.
                // Either way Privacy Policy and Terms land at 8 and 9.
                drawerModels.remove(7);
            } else {
                drawerModels.remove(8);
                guestMode = true;
            }

            RelativeLayout headerLAY = findViewById(R.id.headerLay);
            TextView textView = findViewById(R.id.name);
            ImageView imageView = findViewById(R.id.profile);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Mosk+Light+300.ttf");
            textView.setTypeface(typeface);
            // The picture is loaded only when a URL was stored; profile_default shows while Glide
            // fetches it.
            if (!imageurl.equalsIgnoreCase("") && imageurl!= null)
                Glide.with(this).load(imageurl).apply(new RequestOptions()
                        .placeholder(R.mipmap.profile_default).centerCrop()
                        .dontTransform()).into(imageView);


            if (nameofuser != null && !nameofuser.equalsIgnoreCase(""))
                textView.setText(nameofuser);
            else
                textView.setText("Welcome to whats Ad");

            // A header tap opens MyProfile when a name is stored, else Login; this keys on
            // nameofuser, while most drawer entries key on user_id.
            headerLAY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (nameofuser != null && !nameofuser.equalsIgnoreCase("")) {
                        Intent intent = new Intent(getApplicationContext(), MyProfile.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                    }
                }
            });

            setupDrawerSelectListener(navigationView);
            setSelectedItem(navigationView);
        }
    }

    /**
     * Passes the getSelectedNavItem value, -1 in this class, to NavigationView.setCheckedItem.
     */
    private void setSelectedItem(NavigationView navigationView) {
        int navMenuItem = getSelectedNavItem();
        navigationView.setCheckedItem(navMenuItem);
    }

    private void setupDrawerSelectListener(NavigationView navigationView) {

        // The drawer is closed before navigating, so it is already shut when the user comes back
        // to this screen.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                onNavigationItemClicked(position);
            }
        });

    }

    /**
     * position is a list position. Picking the entry of the current screen only closes the drawer
     * and starts nothing.
     */
    private void onNavigationItemClicked(int position) {
        if (position == getSelectedNavItem()) {
            closeDrawer();
            return;
        }
        goToNavDrawerItem(position);
    }

    private void goToNavDrawerItem(int item) {

        // Positions follow the ten-entry list built in setupNavDrawer; 0 and 1 open without a
        // login, and 8 and 9 show dialogs over this screen.
        if (item == 0) {
            homeIntent = new Intent(this, Home.class);
            startActivity(homeIntent);
        } else if (item == 1) {
            browseAdIntent = new Intent(this, BrowseAd.class);
            startActivity(browseAdIntent);
        } else if (item == 2) {
            // Entries 2, 3, 5 and 6 need a non-empty user_id; without one only a toast appears and
            // nothing starts.
            if (!user_id.equalsIgnoreCase("") && user_id != null) {
                if (user_id.equalsIgnoreCase("")) {
                    Toast.makeText(this, "please login first to post an ad", Toast.LENGTH_SHORT).show();
                } else {
                    adSubmitIntent = new Intent(this, com.calmeza.whatsad.AdSubmit.class);
                    startActivity(adSubmitIntent);
                }
            } else {
                Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
            }
        } else if (item == 3) {
            if (!user_id.equalsIgnoreCase("") && user_id != null) {
                usersAdsIntent = new Intent(this, UsersAds.class);
                startActivity(usersAdsIntent);
            } else {
                Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
            }
        } else if (item == 4) {
            // My Chat checks the stored name, not user_id, and finishes this activity, so this
            // screen leaves the back stack.
            if (!nameofuser.equalsIgnoreCase("") && nameofuser != null) {
                myChatIntent = new Intent(this, MyChat.class);
                startActivity(myChatIntent);
                this.finish();
            } else {
                Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
            }
        } else if (item == 5) {
            if (!user_id.equalsIgnoreCase("") && user_id != null) {
                userFavIntent = new Intent(this, UserFav.class);
                startActivity(userFavIntent);
            } else {
                Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
            }
        } else if (item == 6) {
            if (!user_id.equalsIgnoreCase("") && user_id != null) {
                contactUsIntent = new Intent(this, ContactUS.class);
                startActivity(contactUsIntent);
            } else {
                Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
            }
        } else if (item == 7) {
            // As a guest, position 7 is Sign In: it opens Login and finishes this screen.
            if (guestMode) {
                startActivity(new Intent(this, Login.class));
                this.finish();
            } else if (!user_id.equalsIgnoreCase("") && user_id != null) {

                // Sign-out order: overwrite the presence token, clear the Login preferences, log
                // out of Facebook and Firebase Auth, mark userstatus false, then restart at Login.
                // sender_firebase_id still holds the id read earlier, so the later presence write
                // addresses the same user's node after the preferences are cleared.
                if (!sender_firebase_id.equalsIgnoreCase("")) {
                    userRef = FirebaseDatabase.getInstance().getReference().child("presence")
                            .child(sender_firebase_id)
                            .child("firebaseToken");
                    userRef.setValue("0000");
                }

                sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

                LoginManager.getInstance().logOut();
                FirebaseAuth.getInstance().signOut();

                // Also only for a stored firebase id: an empty one would address presence itself.
                if (!sender_firebase_id.equalsIgnoreCase("")) {
                    userRef = FirebaseDatabase.getInstance().getReference().child("presence")
                            .child(sender_firebase_id)
                            .child("userstatus");
                    userRef.setValue(false);
                }

                Intent logout = new Intent(getApplicationContext(), com.calmeza.whatsad.Login.class);
                // NEW_TASK with CLEAR_TASK empties the task, so Back from Login cannot return to
                // the signed-out user's screens.
                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                this.finish();
            } else {
                Toast.makeText(this, "Please login first to do this task", Toast.LENGTH_LONG).show();
            }
        } else if (item == 8) {
            showPrivacyPolcy();
        } else if (item == 9) {
            showTermsandConditions();
        }

    }


    /**
     * Reads the id afresh on each resume, so a login made on another screen starts presence here;
     * with no stored id nothing is written and Globals.isVisible keeps its value.
     */
    @Override
    public void onResume() {
        super.onResume();

        sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        sender_firebase_id = sharedPreferences.getString("firebase_id", "");

        if (!sender_firebase_id.equalsIgnoreCase("")) {
            userRef = FirebaseDatabase.getInstance().getReference().child("presence")
                    .child(sender_firebase_id)
                    .child("userstatus");
            userRef.setValue(true);
            Globals.isVisible = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the id onResume loaded and mirrors it, writing false and clearing
        // Globals.isVisible.
        if (!sender_firebase_id.equalsIgnoreCase("")) {
            userRef = FirebaseDatabase.getInstance().getReference().child("presence")
                    .child(sender_firebase_id)
                    .child("userstatus");
            userRef.setValue(false);
            Globals.isVisible = false;
        }
    }

    /**
     * The base returns -1, which matches no list position, so every click navigates; a screen that
     * returns its own position makes its entry only close the drawer.
     */
    protected int getSelectedNavItem() {
        return -1;
    }

    public void openDrawer() {
        // Both drawer calls do nothing on screens built without a drawer_layout.
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.openDrawer(GravityCompat.START);
    }

    protected void closeDrawer() {
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Fetches the category list into Globals.homeData, as Splash does, then runs loaded. A failed
     * request or an unreadable reply says "error, try again".
     */
    protected void loadHomeData(final Runnable loaded) {
        Api_Service.getPostservice().getAllCategories().enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(Call<Pojo_Universal> call, Response<Pojo_Universal> response) {
                // A null body, bad Base64 or failed decryption throws inside this try;
                // Globals.homeData then keeps its previous value, and the check below judges that
                // value.
                try {
                    Globals.homeData = new String(new AES256JNCryptor().decryptData(Base64.decode(
                            response.body().getData(), Base64.DEFAULT), Globals.decryption_key.toCharArray()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Globals.homeData.isEmpty()) {
                    Toast.makeText(BaseActivity.this, "error, try again", Toast.LENGTH_LONG).show();
                } else {
                    loaded.run();
                }
            }

            @Override
            public void onFailure(Call<Pojo_Universal> call, Throwable t) {
                Toast.makeText(BaseActivity.this, "error, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    public abstract boolean providesActivityToolbar();

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Loads the URL in the same WebView and returns true, so links stay inside the dialog
         * instead of opening another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }


    }

    /**
     * Shows the terms page in a dialog built from termsndconitions; any exception while building
     * it is printed and no dialog appears.
     */
    private void showTermsandConditions() {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View customLayout = getLayoutInflater().inflate(R.layout.termsndconitions, null);
            final WebView webView = customLayout.findViewById(R.id.webview);
            final ImageView crossImage = customLayout.findViewById(R.id.crossimage);
            builder.setView(customLayout);

            // create and show the alert dialog
            final AlertDialog dialog = builder.create();

            // A transparent window background leaves only the custom layout visible.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            WebSettings settings = webView.getSettings();
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            webView.setWebViewClient(new myWebClient());

            webView.loadUrl("https://legal.example/tc.html");

            // The cross image is the dialog's close control; cancel dismisses it.
            crossImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showTermsandConditions, with the privacypolicy layout and the policy page.
     */
    private void showPrivacyPolcy() {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View customLayout = getLayoutInflater().inflate(R.layout.privacypolicy, null);
            final WebView webView = customLayout.findViewById(R.id.webview);
            final ImageView crossImage = customLayout.findViewById(R.id.crossimage);
            builder.setView(customLayout);

            // create and show the alert dialog
            final AlertDialog dialog = builder.create();

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            WebSettings settings = webView.getSettings();
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            webView.setWebViewClient(new myWebClient());

            webView.loadUrl("https://legal.example/pp.html");

            crossImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
