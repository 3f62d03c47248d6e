/*
 * Tests chat between a buyer and a seller: rooms opened from the chat icon on Browse Ads rows,
 * text and image messages, the seller's buyers list, the three My Chat tabs, and push
 * notifications through MyFirebaseMessagingService. Results are checked through the UI, the
 * Firebase database and the backend store's recorded push messages. The helpers at the bottom
 * chain screens: signIn, loginAs and signOut move between Home and Login, tapChatIcon,
 * openAdChatIcon and openChat reach a row's chat icon, and send, row, text and onRight read the
 * message list. Harness.freshStart runs before each test. Screens write static Globals fields
 * (buyingList, sellingList, stringArrayList, imageposition) that the tests then read.
 */
package com.calmeza.whatsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.calmeza.whatsad.ChatModel.BuyersList;
import com.calmeza.whatsad.ChatModel.ChatModel;
import com.calmeza.whatsad.ChatModel.ChatRecyclerAdapter;
import com.calmeza.whatsad.ChatModel.DialogImageAdapter;
import com.calmeza.whatsad.ChatModel.FirebaseChatMainApp;
import com.calmeza.whatsad.fcm.MyFirebaseMessagingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Firebase uids of the two accounts. A room's messages live under Chats/<ad>/<buyer uid>, so
     * ALI is the room key whenever that account asks about SOFA.
     */
    static final String ALI = "fbuid-ali-0001";
    static final String SARA = "fbuid-sara-0002";
    static final String SOFA = "Five seater sofa set"; // Sara's ad 12, in Lahore

    @Before
    public void setUp() {
        Harness.freshStart();
    }

    @Test
    public void buyerStartsChatFromAdRowAndSellerAnswersThroughBuyersList() {
        // The buyer account opens the sofa's chat, so the intent names the ad's owner as receiver.
        Chat chat = openChat(signIn(Harness.startToHome(), "03001234567", "secret123"), SOFA);
        assertEquals(SARA, chat.getIntent().getStringExtra("receiver_uid"));
        send(chat, "Is the sofa still for sale?");
        chat.onBackPressed();

        // The chat was closed with back, so a new Home is launched, signed out, then signed in
        // again as the sofa's owner.
        Home home = signIn(signOut(Harness.launch(new Intent(RuntimeEnvironment.getApplication(), Home.class))),
                "03211234567", "pass4567");
        // For the ad's own owner, the row's chat icon opens BuyersList instead of a chat.
        BuyersList buyers = Harness.launch(openAdChatIcon(home, SOFA));
        ListView list = buyers.findViewById(R.id.buyers);
        Harness.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Ali Raza", list.getAdapter().getItem(0));
        // Clicking the only buyer starts a Chat for that buyer's room, which is then launched from
        // the recorded intent.
        list.performItemClick(null, 0, 0);
        Chat answer = Harness.launch(Harness.nextStarted());
        RecyclerView messages = messages(answer);
        Harness.waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("Is the sofa still for sale?", text(messages, 0));
        // The buyer's message sits on the left for the seller, and the seller's reply below sits
        // on the right.
        assertFalse(onRight(messages, 0));
        send(answer, "Yes, come and see it");
        assertTrue(onRight(messages, 1));
        // Both sides write into the same room, Chats/12/<buyer uid>, so it holds two messages
        // whichever side sent them.
        assertEquals(2, count(room("12", ALI)));
    }

    @Test
    public void chatSendsTextAndImageAndImageOpensFullSize() throws Exception {
        Chat chat = openChat(signIn(Harness.startToHome(), "03001234567", "secret123"), SOFA);
        send(chat, "Hello");
        RecyclerView messages = messages(chat);
        assertTrue(onRight(messages, 0));

        // createTempFile already creates the empty file, so the copy needs REPLACE_EXISTING or it
        // would fail because the file exists.
        File picture = File.createTempFile("picked", ".png");
        Files.copy(Paths.get("stubs/backend/media/ads/ad12_sofa.png"), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        chat.findViewById(R.id.send_image).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The chooser result is delivered by hand with the temp file's URI, as if the user had
        // picked it.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Harness.waitFor(() -> messages.getAdapter().getItemCount() == 2);

        // The uploaded image's URL is read back from the room's last message in Firebase.
        String url = lastImageUrl();
        assertTrue(url, url.startsWith("http://localhost/whatsad/storage/chat_images/12/"));
        try (InputStream in = new URL(url).openStream()) {
            // Downloading the URL and comparing byte for byte proves the upload stored exactly the
            // picked file.
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), in.readAllBytes()));
        }
        LinearLayout imageRow = row(messages, 1).findViewById(R.id.imagelayout);
        assertEquals(View.VISIBLE, imageRow.getVisibility());
        imageRow.getChildAt(0).performClick();
        assertEquals(FullSizeImage.class.getName(), Harness.nextStarted().getComponent().getClassName());
        // The image row opens FullSizeImage with Globals.imageposition pointing at this message's
        // URL in the shared list.
        assertEquals(url, Globals.stringArrayList.get(Globals.imageposition));
    }

    @Test
    public void sendPushesToReceiversInstallAsNotificationBadgeAndCounterThatMyChatClears() {
        // Sara signs in on this phone (presence: its token, "Android"), then signs out in her profile.
        Home sara = signIn(Harness.startToHome(), "03211234567", "pass4567");
        // The header opens MyProfile, whose sign-out leads to Login, where the buyer account signs
        // in.
        sara.findViewById(R.id.headerLay).performClick();
        MyProfile profile = Harness.launch(Harness.nextStarted());
        profile.findViewById(R.id.sign_out).performClick();
        Home ali = loginAs(Harness.launch(Harness.nextStarted()), "03001234567", "secret123");
        // A controller is used so the chat can be paused, stopped and destroyed. With no chat
        // open, the incoming push becomes a notification, not the toast seen in the open-chat
        // test.
        ActivityController<Chat> open = Robolectric.buildActivity(Chat.class, openAdChatIcon(ali, SOFA)).setup();
        Chat chat = open.get();
        ((EditText) chat.findViewById(R.id.edit_text_message)).setText("Hello");
        chat.findViewById(R.id.send_message).performClick();
        chat.onBackPressed();
        open.pause().stop().destroy();

        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // The seller's presence holds this device's token, so the push sent for the buyer's
        // message arrives here and is posted as one notification.
        Harness.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ali Raza", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        JsonObject sent = Backend.store().fcmMessages().get(0);
        assertEquals("12", sent.getAsJsonObject("data").get("adid").getAsString());
        Home home = Harness.launch(new Intent(chat, Home.class));
        // The unread counter on Home counts the one received message.
        assertEquals("1", ((TextView) home.findViewById(R.id.nmofmsg)).getText().toString());

        // The notification's saved intent opens the chat from the seller's side: sender is the
        // seller and isbuyer is false.
        Chat reply = Harness.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(SARA, reply.getIntent().getStringExtra("sender_uid"));
        assertFalse(reply.getIntent().getBooleanExtra("isbuyer", true));
        RecyclerView messages = messages(reply);
        Harness.waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertFalse(onRight(messages, 0));

        // Opening My Chat clears the counter, so a Home launched afterwards hides counterLayout.
        home.findViewById(R.id.list).performClick();
        Harness.launch(Harness.nextStarted());
        Home again = Harness.launch(new Intent(chat, Home.class));
        assertEquals(View.GONE, again.findViewById(R.id.counterLayout).getVisibility());
    }

    @Test
    public void myChatListsTheUsersRoomsAsTabsAndARowLeadsBackToTheChat() {
        Home home = signIn(Harness.startToHome(), "03001234567", "secret123");
        send(openChat(home, SOFA), "Hello");
        home.findViewById(R.id.list).performClick();
        MyChat myChat = Harness.launch(Harness.nextStarted());
        // The lists are comma-terminated ad ids: the buyer account is in one room, for ad 12, and
        // sells in none.
        Harness.waitFor(() -> "12,".equals(Globals.buyingList));
        assertEquals("", Globals.sellingList);
        // Tabs 0 and 2 both show the ad bought into, while tab 1 is the one left empty when
        // sellingList is empty.
        for (int tab : new int[] {0, 2}) {
            select(myChat, tab);
            RecyclerView rows = myChat.findViewById(R.id.my_recycler_view);
            Harness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
            assertEquals(SOFA, ((TextView) row(rows, 0).findViewById(R.id.item_discription)).getText().toString());
            assertEquals(View.GONE, myChat.findViewById(R.id.nochatText).getVisibility());
        }
        select(myChat, 1);
        TextView none = myChat.findViewById(R.id.nochatText);
        Harness.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No chats yet", none.getText().toString());
        assertEquals(View.GONE, myChat.findViewById(R.id.avi).getVisibility());

        select(myChat, 2);
        RecyclerView rows = myChat.findViewById(R.id.my_recycler_view);
        Harness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The row's cal icon reopens that room, whose only message is the one sent above.
        row(rows, 0).findViewById(R.id.cal).performClick();
        RecyclerView messages = messages(Harness.launch(Harness.nextStarted()));
        Harness.waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("Hello", text(messages, 0));
    }

    @Test
    public void noPushWithoutReceiverPresenceAndNoNotificationWhileAChatIsOpen() {
        Home sara = signIn(Harness.startToHome(), "03211234567", "pass4567");
        sara.findViewById(R.id.headerLay).performClick();
        ((MyProfile) Harness.launch(Harness.nextStarted())).findViewById(R.id.sign_out).performClick();
        Home ali = loginAs(Harness.launch(Harness.nextStarted()), "03001234567", "secret123");
        // This owner's account has no presence node, so no push is recorded for this message.
        send(openChat(ali, "Labrador puppy"), "Hi"); // Usman has never signed in: no presence
        Chat chat = openChat(ali, SOFA);
        send(chat, "Hello");
        // The receiving account's chat is open on this device, so the push arrives as a toast of
        // sender and text. No notification is posted and messagecount stays 0.
        Harness.waitFor(() -> "Ali Raza: Hello".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> sent = Backend.store().fcmMessages();
        // Only the sofa message produced a push, so exactly one is recorded, with adid 12.
        assertEquals(1, sent.size());
        assertEquals("12", sent.get(0).getAsJsonObject("data").get("adid").getAsString());
        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals(0, new com.calmeza.whatsad.ChatModel.SharedPrefUtil(chat).getInt("messagecount", 0));
    }

    @Test
    public void chatIconForGuestsAndOwnAdWithoutBuyersAndAFailedImageUpload() {
        Home guest = Harness.startToHome();
        // A guest tapping the chat icon gets only a toast; no screen is checked for.
        tapChatIcon(guest, SOFA);
        assertEquals("Please login first to chat", ShadowToast.getTextOfLatestToast());

        Home sara = signIn(guest, "03211234567", "pass4567");
        BuyersList buyers = Harness.launch(openAdChatIcon(sara, SOFA));
        // No one has asked about this owner's sofa, so BuyersList shows its empty view over a list
        // with no rows.
        Harness.waitFor(() -> buyers.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) buyers.findViewById(R.id.buyers)).getAdapter().getCount());

        // This account is a buyer of ad 1, so a plain chat opens, where the image attempt below is
        // made.
        Chat chat = openChat(sara, "Sedan 2016 automatic, first owner");
        chat.findViewById(R.id.send_image).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("target/no-such-picture.png"))));
        Harness.waitFor(() -> "Image not sent, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, messages(chat).getAdapter().getItemCount());
    }

    @Test
    public void myChatTabsListAdsThatHaveNoViewCount() {
        MyChat myChat = alisMyChat("");
        for (int tab = 0; tab < 3; tab++) {
            select(myChat, tab);
            RecyclerView rows = myChat.findViewById(R.id.my_recycler_view);
            // Tab 0 holds both of the buyer account's rooms, and tabs 1 and 2 hold one each, even
            // with a blank view_count.
            int ads = tab == 0 ? 2 : 1;
            Harness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == ads);
        }
    }

    @Test
    public void leavingMyChatTabsBeforeTheirRequestsFailKeepsTheAppRunning() {
        MyChat myChat = alisMyChat("7");
        // Once the server is down, every tab's request fails.
        Backend.stop(); // the server goes away: each tab's request fails
        // Selecting tabs 1, 2 and 0 in a row leaves the first two before their failures return.
        // The test passes if nothing throws and the error toast still appears.
        select(myChat, 1);
        select(myChat, 2);
        select(myChat, 0);
        Harness.waitFor(() -> "error, try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushesFromTwoChatsNotifyOnAChannelAndTheNotificationOpensTheLatestChat() {
        Context app = RuntimeEnvironment.getApplication();
        // Writing id "2" into the Login preferences stands in for a signed-in user without going
        // through the screens.
        app.getSharedPreferences("Login", 0).edit().putString("id", "2").commit();
        // With no chat marked open, each push must become a notification rather than a toast.
        FirebaseChatMainApp.setChatActivityOpen(false);
        for (String ad : new String[] {"12", "1"}) {
            Map<String, String> data = new HashMap<>();
            data.put("title", "Ali Raza");
            data.put("text", "Hello");
            data.put("adid", ad);
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(data, null));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        Notification latest = shown.get(shown.size() - 1);
        // Two pushes for different ads leave the latest notification opening room "1", the ad of
        // the last push.
        assertEquals("1", shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("ad_room"));
        assertNotNull(latest.getChannelId());
        // The notification carries a channel id, and the manager has a channel registered under
        // it.
        assertNotNull(manager.getNotificationChannel(latest.getChannelId()));
    }

    @Test
    public void pushGoesOutWhenTheReceiversPresenceHasATokenButNoDeviceType() {
        Home ali = signIn(Harness.startToHome(), "03001234567", "secret123");
        // The presence node gets a token but no device type; the push must still be sent.
        FirebaseDatabase.getInstance().getReference().child("presence").child(SARA).child("firebaseToken")
                .setValue("token-of-saras-phone");
        send(openChat(ali, SOFA), "Hello");
        Harness.waitFor(() -> Backend.store().fcmMessages().size() == 1);
        assertEquals("Hello", Backend.store().fcmMessages().get(0).getAsJsonObject("data").get("text").getAsString());
    }

    @Test
    public void anImageShownInAReusedRowOpensFullSize() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRecyclerAdapter adapter = new ChatRecyclerAdapter(new ArrayList<>(), ALI, Glide.with(chat), chat);
        ChatModel text = new ChatModel();
        text.message = "Hello";
        adapter.add(text);
        // The holder is created for position 0's view type (a text message), then bound to an
        // image message, which exercises a reused row. The click must still open the image's own
        // URL.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new LinearLayout(chat), adapter.getItemViewType(0));
        ChatModel image = new ChatModel();
        image.imageUrl = "http://localhost/whatsad/images/ads/ad12_sofa.png";
        adapter.add(image);
        adapter.onBindViewHolder(row, 1);
        ((LinearLayout) row.itemView.findViewById(R.id.imagelayout)).getChildAt(0).performClick();
        assertEquals(image.imageUrl, Globals.stringArrayList.get(Globals.imageposition));
    }

    @Test
    public void dialogImagePagerCountsItsImages() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        pager.setAdapter(new DialogImageAdapter(screen, new ArrayList<>(Arrays.asList("a.png", "b.png"))));
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem adds one page view to the pager, so its child count goes from 0 to 1.
        pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(1, pager.getChildCount());
    }

    // ---------------------------------------------------------------- through the app's screens

    // Ali asks about Sara's sofa and Sara about Ali's sedan (ad 1); both ads get this view count; My Chat.
    static MyChat alisMyChat(String viewCount) {
        Home home = signIn(Harness.startToHome(), "03001234567", "secret123");
        send(openChat(home, SOFA), "Hello");
        // Recording the other account under the buyer's own users/<uid>/ad_room/1 makes ad 1 one
        // of this account's selling rooms.
        FirebaseDatabase.getInstance().getReference().child("users").child(ALI).child("ad_room").child("1")
                .child(SARA).setValue("Sara Khan");
        Backend.store().ad("1").addProperty("view_count", viewCount);
        // The view counts are set before My Chat opens, so its tab requests see them.
        Backend.store().ad("12").addProperty("view_count", viewCount);
        home.findViewById(R.id.list).performClick();
        MyChat myChat = Harness.launch(Harness.nextStarted());
        // Waiting until sellingList is "1," means the rooms have been loaded before the screen is
        // returned.
        Harness.waitFor(() -> "1,".equals(Globals.sellingList));
        return myChat;
    }

    // Home (guest) → drawer "Sign In" → Login with phone and password → Home.
    static Home signIn(Home home, String phone, String password) {
        ((ListView) home.findViewById(R.id.lst_menu_items)).performItemClick(null, 7, 7);
        // Drawer row 7 is Sign In for a guest; the Login it starts is launched from the recorded
        // intent.
        return loginAs(Harness.launch(Harness.nextStarted()), phone, password);
    }

    static Home loginAs(Login login, String phone, String password) {
        // Login sets countryCode after it starts; the fields are filled only once it is set.
        Harness.waitFor(() -> login.countryCode != null);
        ((EditText) login.findViewById(R.id.email)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Home signedIn = Harness.launch(Harness.nextStarted());
        // A non-empty homegpscity is taken as the sign that the signed-in Home has finished
        // starting.
        Harness.waitFor(() -> !Globals.homegpscity.isEmpty());
        return signedIn;
    }

    // Home (signed in) → drawer "Sign out" → Login → back to a guest Home.
    static Home signOut(Home home) {
        ((ListView) home.findViewById(R.id.lst_menu_items)).performItemClick(null, 7, 7);
        // For a signed-in user, the same drawer row 7 signs out and starts Login. Only the intent
        // is checked, and a new guest Home is launched instead.
        assertEquals(Login.class.getName(), Harness.nextStarted().getComponent().getClassName());
        Home guest = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        Harness.waitFor(() -> !Globals.homegpscity.isEmpty());
        return guest;
    }

    // Home → drawer "Browse Ads" → the chat icon of the ad row with this title → the screen it opens.
    static Intent openAdChatIcon(Home home, String title) {
        tapChatIcon(home, title);
        return Harness.nextStarted();
    }

    static void tapChatIcon(Home home, String title) {
        ((ListView) home.findViewById(R.id.lst_menu_items)).performItemClick(null, 1, 1);
        BrowseAd browse = Harness.launch(Harness.nextStarted());
        RecyclerView rows = browse.findViewById(R.id.my_recycler_view);
        Harness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            if (title.equals(((TextView) row.findViewById(R.id.item_discription)).getText().toString())) {
                row.findViewById(R.id.cal).performClick();
                return;
            }
        }
        // Reached only when no row carries the title, so a misspelt title fails loudly instead of
        // clicking nothing.
        throw new AssertionError("no row " + title);
    }

    static Chat openChat(Home home, String title) {
        return Harness.launch(openAdChatIcon(home, title));
    }

    static void select(MyChat myChat, int tab) {
        ((TabLayout) myChat.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Running pending transactions attaches the selected tab's fragment before the caller
        // looks up its list.
        myChat.getSupportFragmentManager().executePendingTransactions();
    }

    static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.recycler_view_chat);
    }

    static void send(Activity chat, String text) {
        RecyclerView messages = messages(chat);
        // The count before sending is the index the new message must take, so the check below also
        // proves it was appended at the end.
        int before = messages.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.edit_text_message)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
        // Waits for exactly one new row: a duplicate or missing message keeps this from
        // completing.
        Harness.waitFor(() -> messages.getAdapter().getItemCount() == before + 1);
        assertEquals(text, text(messages, before));
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView creates holders only for rows it lays out, so the row is scrolled into view
        // and its holder waited for.
        list.scrollToPosition(position);
        Harness.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView messages, int position) {
        return ((TextView) row(messages, position).findViewById(R.id.txt_msg)).getText().toString();
    }

    // item_chat_right (the user's own messages) is aligned right.
    static boolean onRight(RecyclerView messages, int position) {
        // Only the horizontal gravity bits are compared, so any vertical gravity set on the row
        // does not affect the result.
        return (((LinearLayout) row(messages, position)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    // A copy of Chats/<ad>/<buyer>, the room's messages.
    static DataSnapshot room(String ad, String buyer) {
        // A one-slot array lets the anonymous listener store its result in a local. onCancelled
        // leaves the slot null, so the wait below keeps waiting on a failed read.
        DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("Chats").child(ad).child(buyer)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        found[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        Harness.waitFor(() -> found[0] != null);
        return found[0];
    }

    static int count(DataSnapshot node) {
        int n = 0;
        // Counts by iterating the snapshot's children, one per message.
        for (DataSnapshot ignored : node.getChildren()) {
            n++;
        }
        return n;
    }

    static String lastImageUrl() {
        String url = null;
        // Keeps the imageUrl of the room's last child in iteration order. The result is null when
        // the room is empty or that message has no image.
        for (DataSnapshot message : room("12", ALI).getChildren()) {
            url = message.child("imageUrl").getValue(String.class);
        }
        return url;
    }
}
