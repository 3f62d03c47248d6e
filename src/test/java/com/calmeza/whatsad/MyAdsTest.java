/*
 * Robolectric tests of a signed-in user's own ads. They post an ad with gallery images in
 * AdSubmit, find it in BrowseAd, AdDetails and UsersAds, edit and delete it, and cover guest,
 * empty-field and decryption failures. Each test starts from Harness.freshStart. signIn drives
 * Login through the drawer with seed credentials, and openMyAds builds on signIn. Results are
 * checked on screen and in the JSON ads of Backend.store(). Helpers read spinners, dialogs and
 * adapter rows directly.
 */
package com.calmeza.whatsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmeza.whatsad.Models.CategoryAds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {

    /**
     * Holds the PNG files made for gallery picks. JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        Harness.freshStart();
    }

    @Test
    public void signedInUserPostsAnAdWithPickedImagesThatBrowseTheAdPageAndMyAdsShow() throws IOException {
        Home home = signIn(Harness.startToHome());
        home.findViewById(R.id.post_ad).performClick();
        AdSubmit form = Harness.launch(Harness.nextStarted());
        // The seller fields are pre-filled from the signed-in user.
        assertEquals("Ali Raza", text(form, R.id.seller_name));
        assertEquals("+923001234567", text(form, R.id.seller_contact));
        form.findViewById(R.id.upload_video).performClick();
        // The video button starts YouTubeUpload. Taking that intent here keeps it from being read
        // as a later screen.
        assertEquals(YouTubeUpload.class.getName(), Harness.nextStarted().getComponent().getClassName());

        // Spinners are filled in order: each one fills only after the one above it has a
        // selection, and pick waits for that.
        pick(form, R.id.category, "Property");
        pick(form, R.id.subcategory, "Houses");
        pick(form, R.id.subcategory_child, "For Rent");
        pick(form, R.id.city, "Lahore");
        type(form, R.id.title, "Corner house near canal");
        type(form, R.id.price, "45000");
        type(form, R.id.description, "Three bed, new kitchen.");
        type(form, R.id.rooms, "3");
        type(form, R.id.sq_feet, "1800");
        // Storage permission is granted before the gallery picks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The widths differ so that the two files differ, which lets the byte checks below tell
        // them apart.
        List<File> picked = Arrays.asList(pickImage(form, "front.png", 40), pickImage(form, "kitchen.png", 30));
        GridView grid = form.findViewById(R.id.images_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        form.findViewById(R.id.submit).performClick();
        // The form finishes once the backend has accepted the ad.
        Harness.waitFor(form::isFinishing);
        assertEquals("Ad posted successfully", ShadowToast.getTextOfLatestToast());

        JsonArray ads = Backend.store().ads();
        // The new ad is the last one in the store.
        JsonObject ad = ads.get(ads.size() - 1).getAsJsonObject();
        // The chosen names are stored as ids (Property, Houses, For Rent as 2, 21, 212) alongside
        // the signed-in user's ids. km_driven is 0 and job_type is empty, which leaves the
        // trailing separator.
        assertEquals("Corner house near canal|2|21|212|1|1|1|fbuid-ali-0001|android|31.5497|74.3436|3|0|",
                String.join("|", field(ad, "title"), field(ad, "category_id"), field(ad, "subcategory_id"),
                        field(ad, "subcategory_child_id"), field(ad, "city_id"), field(ad, "province_id"),
                        field(ad, "user_id"), field(ad, "firebase_id"), field(ad, "platform"), field(ad, "latitude"),
                        field(ad, "longitude"), field(ad, "rooms"), field(ad, "km_driven"), field(ad, "job_type")));
        // Image names are stored comma-separated in pick order. Each is fetched from the image URL
        // and compared byte for byte with the picked file.
        String[] images = field(ad, "images").split(",");
        assertEquals(2, images.length);
        for (int i = 0; i < 2; i++) {
            try (InputStream served = new URL(Globals.baseAddImageurl + images[i]).openStream()) {
                assertTrue(Arrays.equals(Files.readAllBytes(picked.get(i).toPath()), served.readAllBytes()));
            }
        }

        drawer(home, 1);
        BrowseAd browse = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> titles(browse.ads).contains("Corner house near canal"));
        RecyclerView list = browse.findViewById(R.id.my_recycler_view);
        Harness.waitFor(() -> list.getAdapter() != null);
        // The ad's index in browse.ads is used as its row position in the list.
        FindAdsTest.row(list, titles(browse.ads).indexOf("Corner house near canal")).performClick();
        AdDetails page = Harness.launch(Harness.nextStarted());
        ViewPager slider = page.findViewById(R.id.viewPager);
        Harness.waitFor(() -> slider.getAdapter() != null);
        // Two stored images give the ad page's slider two pages.
        assertEquals(2, slider.getAdapter().getCount());

        // Drawer entry 3 opens UsersAds, the signed-in user's own ads.
        drawer(home, 3);
        UsersAds myAds = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> myAds.adapter != null);
        row(myAds, titles(rows(myAds)).indexOf("Corner house near canal")).performClick();
        AdEdit edit = Harness.launch(Harness.nextStarted());
        // AdEdit can be passed here because it is a kind of AdSubmit. Adding a third image and
        // submitting returns to UsersAds.
        pickImage(edit, "garden.png", 20);
        edit.findViewById(R.id.submit).performClick();
        UsersAds back = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> back.adapter != null);
        assertEquals(3, field(Backend.store().ad(field(ad, "id")), "images").split(",").length);
    }

    @Test
    public void myAdsListsFiltersByTitleAndDeletesTheFilteredAdAfterConfirmation() {
        UsersAds myAds = openMyAds();
        // The seed user owns these four ads.
        assertEquals("[Sedan 2016 automatic, first owner, 10 Marla house for sale, Sales officer, Smartphone 128GB]",
                titles(rows(myAds)).toString());
        myAds.findViewById(R.id.search).performClick();
        // An upper-case query matches "house", so the filter ignores case.
        type(myAds, R.id.searchEdit, "HOUSE");
        Harness.waitFor(() -> myAds.adapter.getCount() == 1);

        row(myAds, 0).findViewById(R.id.deleteadd).performClick();
        // The delete button only opens a confirmation dialog, so ad "4" stays in the store until
        // the positive button is clicked.
        assertNotNull(Backend.store().ad("4"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor(() -> "Deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.store().ad("4"));
        // The deleted ad leaves the filtered list too. Clearing the query then brings back the
        // other three.
        assertEquals(0, myAds.adapter.getCount());
        type(myAds, R.id.searchEdit, "");
        Harness.waitFor(() -> myAds.adapter.getCount() == 3);
        assertEquals("[Sedan 2016 automatic, first owner, Sales officer, Smartphone 128GB]", titles(rows(myAds)).toString());
    }

    @Test
    public void myAdsListAnAdWithBlankKmSquareFeetAndRoomsAndASearchMatchingNothingShowsNoRows() {
        // Blank numeric fields on ad 4 must not drop it from the list.
        for (String field : new String[] {"km_driven", "sq_feet", "rooms"}) {
            Backend.store().ad("4").addProperty(field, "");
        }
        UsersAds myAds = openMyAds();
        assertEquals(4, myAds.adapter.getCount());
        type(myAds, R.id.searchEdit, "no such title");
        Harness.waitFor(() -> myAds.adapter.getCount() == 0);
    }

    @Test
    public void myAdsThatFailToDecryptEndLoadingWithAMessage() {
        Home home = signIn(Harness.startToHome());
        // Replacing the key makes the user's ads fail to decrypt. The toast appears and the avi
        // loading indicator is hidden.
        Globals.decryption_key = "another key";
        drawer(home, 3);
        UsersAds myAds = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> "error, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, myAds.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void rowTapEditsTheAdInTheFormDeletesImageAndVideoAndMyAdsShowsTheChange() {
        UsersAds myAds = openMyAds();
        row(myAds, 0).performClick();
        AdEdit edit = Harness.launch(Harness.nextStarted());
        // The child spinner fills only after the category and subcategory are restored, so the
        // test waits for it.
        Harness.waitFor(() -> ((Spinner) edit.findViewById(R.id.subcategory_child)).getCount() > 0);
        // km_driven is shown as "85000.0".
        assertEquals("Sedan 2016 automatic, first owner|3250000|85000.0|Vehicles|Cars|Sedan|Lahore",
                String.join("|", text(edit, R.id.title), text(edit, R.id.price), text(edit, R.id.km_driven),
                        selected(edit, R.id.category), selected(edit, R.id.subcategory),
                        selected(edit, R.id.subcategory_child), selected(edit, R.id.city)));

        GridView images = edit.findViewById(R.id.images_grid);
        assertEquals(2, images.getAdapter().getCount());
        // Picking the second image with a null view asks for confirmation. Once confirmed, the
        // store keeps only the first image at once, before any submit.
        images.performItemClick(null, 1, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor(() -> images.getAdapter().getCount() == 1);
        assertEquals("ad1_front.png", field(Backend.store().ad("1"), "images"));
        // Deleting the video clears both the field and the stored vedio_url straight away.
        edit.findViewById(R.id.delete_video).performClick();
        Harness.waitFor(() -> text(edit, R.id.vedio_url).isEmpty());
        assertEquals("", field(Backend.store().ad("1"), "vedio_url"));

        type(edit, R.id.title, "Sedan 2016, price cut");
        type(edit, R.id.price, "3100000");
        edit.findViewById(R.id.submit).performClick();
        // Submit opens UsersAds and finishes the edit screen.
        UsersAds back = Harness.launch(Harness.nextStarted());
        assertTrue(edit.isFinishing());
        Harness.waitFor(() -> back.adapter != null);
        assertEquals("Sedan 2016, price cut", titles(rows(back)).get(0));
        JsonObject ad = Backend.store().ad("1");
        // Fields the edit did not touch keep their stored values, and the new price is saved.
        assertEquals("3100000|1|11|111|Petrol|85000.0", String.join("|", field(ad, "price"), field(ad, "category_id"),
                field(ad, "subcategory_id"), field(ad, "subcategory_child_id"), field(ad, "fuel"), field(ad, "km_driven")));
    }

    @Test
    public void guestsGetTheLoginToastAndAnEmptyRequiredFieldSendsNothing() {
        Home guest = Harness.startToHome();
        // As a guest, posting shows a toast. Drawer entry 2 also shows a toast and starts no
        // screen.
        guest.findViewById(R.id.post_ad).performClick();
        assertEquals("please login first to post an ad", ShadowToast.getTextOfLatestToast());
        drawer(guest, 2);
        assertEquals("Please login first to do this task", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Home home = signIn(guest);
        home.findViewById(R.id.post_ad).performClick();
        AdSubmit form = Harness.launch(Harness.nextStarted());
        int ads = Backend.store().ads().size();
        type(form, R.id.price, "1000");
        type(form, R.id.description, "No title given");
        form.findViewById(R.id.submit).performClick();
        // Waiting on the clock pumps the looper for a second, so any request the submit made would
        // have reached the store.
        long settled = System.currentTimeMillis() + 1000;
        Harness.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(ads, Backend.store().ads().size());
        // The empty title gets the required-field error, and the form stays open.
        assertEquals("Please Fill the require Field", String.valueOf(((EditText) form.findViewById(R.id.title)).getError()));
        assertFalse(form.isFinishing());
    }

    /** Adds a new PNG through the form's gallery pick, as the media store answers it; gives the file. */
    private File pickImage(AdSubmit form, String name, int width) throws IOException {
        // Clicking add images must start an ACTION_PICK intent.
        form.findViewById(R.id.add_images).performClick();
        Intent pick = Harness.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(temp.getRoot(), name);
        // Writes a real PNG that is width by 30 pixels, so the bytes can later be compared with
        // what is served.
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The content resolver answers a query for the file's Uri with a single row whose DATA
        // column holds the file path.
        RoboCursor media = new RoboCursor();
        media.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][]{{png.getAbsolutePath()}});
        shadowOf(form.getContentResolver()).setCursor(Uri.fromFile(png), media);
        // Delivers the pick result as the gallery would, with the file's Uri as its data.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    /** Signs the seed user Ali in through the Login screen, from the app's start. */
    private static Home signIn(Home guest) {
        // Drawer entry 7 opens Login.
        drawer(guest, 7);
        Login login = Harness.launch(Harness.nextStarted());
        // The test waits until Login has set countryCode before typing.
        Harness.waitFor(() -> login.countryCode != null);
        type(login, R.id.email, "03001234567");
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.loginBtn).performClick();
        // After login, the app starts a new Home, which is returned signed in.
        return Harness.launch(Harness.nextStarted());
    }

    private static UsersAds openMyAds() {
        drawer(signIn(Harness.startToHome()), 3);
        UsersAds myAds = Harness.launch(Harness.nextStarted());
        Harness.waitFor(() -> myAds.adapter != null);
        return myAds;
    }

    private static void drawer(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.lst_menu_items)).performItemClick(null, position, 0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void pick(Activity screen, int id, String name) {
        Spinner spinner = screen.findViewById(id);
        Harness.waitFor(() -> spinner.getCount() > 0);
        // Selects the entry whose text equals the name. If no entry matches, nothing is selected
        // and the wait below fails after its timeout.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(name)) {
                spinner.setSelection(i);
            }
        }
        Harness.waitFor(() -> name.equals(spinner.getSelectedItem()));
    }

    private static String selected(Activity screen, int id) {
        // Spinner items are read as strings.
        return (String) ((Spinner) screen.findViewById(id)).getSelectedItem();
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static android.view.View row(UsersAds myAds, int position) {
        ListView list = myAds.findViewById(R.id.listview);
        // A null convertView makes the adapter build a fresh row.
        return myAds.adapter.getView(position, null, list);
    }

    private static List<CategoryAds> rows(UsersAds myAds) {
        Adapter adapter = myAds.adapter;
        List<CategoryAds> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a CategoryAds.
            rows.add((CategoryAds) adapter.getItem(i));
        }
        return rows;
    }

    private static List<String> titles(List<CategoryAds> ads) {
        List<String> titles = new ArrayList<>();
        for (CategoryAds ad : ads) {
            titles.add(ad.getTitle());
        }
        return titles;
    }

    private static String field(JsonObject ad, String key) {
        // Gson returns null for an absent key, so a missing field ends in a NullPointerException
        // here.
        return ad.get(key).getAsString();
    }
}
