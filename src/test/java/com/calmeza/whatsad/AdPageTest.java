/*
 * Drives the app from a fresh start to an ad's detail page and checks what the page shows and what
 * its buttons do. It also covers the favourites screen for both a signed-in user and a guest.
 * Tests reach the page from Home's vehicle strip, optionally after signing in through the drawer
 * and the Login screen. They then read the backend store, toasts, dialogs and the intents the page
 * starts. Screens write shared Globals state (the full-size image list, the decryption key), which
 * the tests read or change between steps. The helpers signIn, dialog and find are reused, while
 * pick, next, text, row and shown come from FindAdsTest.
 */
package com.calmeza.whatsad;

import static com.calmeza.whatsad.FindAdsTest.next;
import static com.calmeza.whatsad.FindAdsTest.pick;
import static com.calmeza.whatsad.FindAdsTest.row;
import static com.calmeza.whatsad.FindAdsTest.shown;
import static com.calmeza.whatsad.FindAdsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/** An ad's page and the favourites, from the app's start, signed in through the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class AdPageTest {

    /**
     * The tests depend on the fixture data this leaves behind: the favourites store holds one
     * entry, for user "1" and ad "10", before any test adds or removes one.
     */
    @Before
    public void setUp() {
        Harness.freshStart();
    }

    @Test
    public void adPageShowsTheAdAndKeepsReportsRatesAndContactsItsSeller() {
        // This account becomes user "2" in the store: the favourite added below is recorded as
        // user_id "2", ad_id "1", so the strip's first vehicle is ad 1.
        Home home = signIn("+923211234567", "pass4567");
        TwoWayView vehicles = home.findViewById(R.id.horizontal1);
        // The strip's adapter may still be null or empty right after sign-in, so picking a row
        // before this wait could find nothing to click.
        Harness.waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 0);
        pick(vehicles, 0);
        AdDetails page = next();
        // The title is filled in only after the ad's details arrive; asserting before this wait
        // would compare against an empty field.
        Harness.waitFor(() -> text(page, R.id.title).length() > 0);
        assertEquals("Sedan 2016 automatic, first owner", text(page, R.id.title));
        assertEquals("Rs 3,250,000", text(page, R.id.price));
        assertEquals("Ali Raza", text(page, R.id.seller_name));
        assertEquals("Model Town, Lahore", text(page, R.id.location));
        Harness.waitFor(() -> text(page, R.id.rating_text).length() > 0);
        // The rating line loads separately from the ad's details, hence its own wait above.
        assertEquals("4.25 (2)", text(page, R.id.rating_text));

        ViewPager images = page.findViewById(R.id.viewPager);
        assertEquals(2, images.getAdapter().getCount());
        // Both pages exist as children once the pager has laid out, so child 1 is the second
        // image; clicking it opens the full-size viewer at the same index.
        images.setCurrentItem(1);
        images.getChildAt(1).findViewById(R.id.sliding_image).performClick();
        FullSizeImage large = next();
        assertEquals(1, ((ViewPager) large.findViewById(R.id.pager)).getCurrentItem());
        // The full-size viewer indexes Globals.stringArrayList, which the page filled with its
        // image URLs in pager order.
        assertEquals(Globals.baseAddImageurl + "ad1_inside.png", Globals.stringArrayList.get(1));
        page.findViewById(R.id.play_video).performClick();
        // Robolectric's media player plays only the sources the host describes to it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Globals.basevideourl + "sample.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayUrlVideo video = next();
        assertEquals(Globals.basevideourl + "sample.mp4", video.videoUrl);

        page.findViewById(R.id.add_fav).performClick();
        Harness.waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The new favourite is appended after the fixture entry, so the whole list is compared as
        // JSON text with both entries in that order.
        assertEquals("[{\"user_id\":\"1\",\"ad_id\":\"10\"},{\"user_id\":\"2\",\"ad_id\":\"1\"}]",
                Backend.store().favourites().toString());
        page.findViewById(R.id.report).performClick();
        // The report dialog's text field is found by type with find, by walking the dialog
        // window's view tree.
        find(dialog(), EditText.class).setText("sold already");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reports store starts empty, so a size of 1 means exactly this report arrived.
        Harness.waitFor(() -> Backend.store().reports().size() == 1);
        assertEquals("sold already", Backend.store().reports().get(0).getAsJsonObject().get("description").getAsString());
        page.findViewById(R.id.rate).performClick();
        find(dialog(), RatingBar.class).setRating(3);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count stays at 2 while the figure drops from 4.25 to 3.5. Read as average and count,
        // this user's earlier rating was replaced, not added: 8.5 − 4.5 + 3 = 7, and 7 / 2 = 3.5.
        Harness.waitFor(() -> text(page, R.id.rating_text).equals("3.5 (2)"));

        page.findViewById(R.id.chat).performClick();
        Intent chat = Harness.nextStarted();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The receiver is the ad's seller and the sender is the signed-in user; isbuyer is true
        // because the user does not own ad 1.
        assertEquals("fbuid-ali-0001", chat.getStringExtra("receiver_uid"));
        assertEquals("fbuid-sara-0002", chat.getStringExtra("sender_uid"));
        // ad_room carries the ad's id, "1" here, which names the chat room.
        assertEquals("1", chat.getStringExtra("ad_room"));
        assertTrue(chat.getBooleanExtra("isbuyer", false));
    }

    @Test
    public void favouritesListTheUsersAdsAndRefreshOnReturn() {
        Home home = signIn("+923001234567", "secret123");
        // Drawer row 5 is the favourites entry; its intent is launched below through a controller,
        // not next(), so the test can pause and resume that screen itself.
        pick(home.findViewById(R.id.lst_menu_items), 5);
        ActivityController<UserFav> favs = Robolectric.buildActivity(UserFav.class, Harness.nextStarted()).setup();
        RecyclerView list = favs.get().findViewById(R.id.my_recycler_view);
        // User "1" has only the fixture favourite, ad 10, so the list shows exactly one title.
        assertEquals("[Labrador puppy]", shown(list).toString());
        row(list, 0).performClick();
        // Pausing the list before opening the page lets the resume below run the screen's
        // refresh-on-return path.
        favs.pause();
        AdDetails page = next();
        // The page has found the ad among the user's favourites once its button offers removal, so
        // clicking it now removes rather than adds.
        Harness.waitFor(() -> text(page, R.id.add_fav).equals("Remove from favourites"));
        page.findViewById(R.id.add_fav).performClick();
        Harness.waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        page.finish();
        favs.resume();
        // The reload on resume finds no favourites left, shows this toast and leaves the adapter
        // empty.
        Harness.waitFor(() -> "You have no ad".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aGuestIsAskedToSignInFirst() {
        Home home = Harness.startToHome();
        TwoWayView vehicles = home.findViewById(R.id.horizontal1);
        Harness.waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 0);
        pick(vehicles, 0);
        AdDetails page = next();
        Harness.waitFor(() -> text(page, R.id.rating_text).length() > 0);
        for (int button : new int[] {R.id.add_fav, R.id.report, R.id.rate}) {
            // Every button shows the same text, so the toast is reset each time to prove this
            // click produced it.
            ShadowToast.reset();
            page.findViewById(button).performClick();
            assertEquals("Please login first to do this task", ShadowToast.getTextOfLatestToast());
        }
        page.findViewById(R.id.chat).performClick();
        assertEquals("Please login first to chat", ShadowToast.getTextOfLatestToast());
        // The fixture entry is still the only favourite, and no dialog was ever opened: a guest
        // changes nothing.
        assertEquals(1, Backend.store().favourites().size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAdsImageOpensFullSizeAfterAnotherAdsPageSetItsOwn() {
        Home home = Harness.startToHome();
        TwoWayView vehicles = home.findViewById(R.id.horizontal1);
        // Two vehicles are needed, because the second ad's page overwrites the shared image list
        // before the first page's image is clicked.
        Harness.waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 1);
        pick(vehicles, 0);
        ViewPager images = ((AdDetails) next()).findViewById(R.id.viewPager);
        Harness.waitFor(() -> images.getAdapter() != null);
        pick(vehicles, 1);
        ViewPager other = ((AdDetails) next()).findViewById(R.id.viewPager);
        Harness.waitFor(() -> other.getAdapter() != null);
        images.getChildAt(0).findViewById(R.id.sliding_image).performClick();
        ViewPager large = ((FullSizeImage) next()).findViewById(R.id.pager);
        // The viewer must still show the first ad's front image, even though the other ad's page
        // set the shared list last.
        assertEquals(Globals.baseAddImageurl + "ad1_front.png", Globals.stringArrayList.get(large.getCurrentItem()));
    }

    @Test
    public void favouritesWithABlankViewCountAreListedAndSearchOpens() {
        // A blank view_count on the only favourite must not stop the list from showing it.
        Backend.store().ad("10").addProperty("view_count", "");
        pick(signIn("+923001234567", "secret123").findViewById(R.id.lst_menu_items), 5);
        UserFav favs = next();
        assertEquals("[Labrador puppy]", shown(favs.findViewById(R.id.my_recycler_view)).toString());
        ShadowView.clickOn(favs.findViewById(R.id.search));
        assertEquals(View.VISIBLE, favs.findViewById(R.id.searchEdit).getVisibility());
    }

    @Test
    public void favouritesThatFailToDecryptEndLoadingWithAMessage() {
        Home home = signIn("+923001234567", "secret123");
        // Changing the key after sign-in makes the favourites response fail to decrypt. The screen
        // must still hide its progress view (avi) and show the error toast.
        Globals.decryption_key = "another key";
        pick(home.findViewById(R.id.lst_menu_items), 5);
        UserFav favs = next();
        Harness.waitFor(() -> "error, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, favs.findViewById(R.id.avi).getVisibility());
    }

    /** From the app's start to Home again, signed in through the drawer's Sign In and the Login screen. */
    static Home signIn(String phone, String password) {
        Home guest = Harness.startToHome();
        // For a guest, drawer row 7 opens Login; the email field takes the phone number.
        pick(guest.findViewById(R.id.lst_menu_items), 7);
        Login login = next();
        ((EditText) login.findViewById(R.id.email)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Home home = next();
        // More than one city loaded is taken as the sign that the signed-in Home has finished
        // starting.
        Harness.waitFor(() -> Globals.allcities.size() > 1);
        return home;
    }

    static AlertDialog dialog() {
        // Dialogs are shown after the click is handled, so this waits for one before casting. Any
        // dialog that is not an AlertDialog would throw here.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static <V extends View> V find(Dialog dialog, Class<V> type) {
        // Searching from the decor view covers everything the dialog's window shows.
        return find(dialog.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first and parent before children, returning the first view of the type found. It
     * returns null when no view in the tree matches, so callers that dereference the result fail
     * on a missing view.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
