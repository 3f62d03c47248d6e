/*
 * Shows the user's chats in three tabs and chooses which list fragment fills the chat frame.
 * onCreate clears the unread counter, builds the tabs and empties the shared ad-id lists. It then
 * reads the user's node from Firebase once; the reply fills the lists and shows the selected tab.
 * Tab clicks and the reply both go through showTab, which swaps in a new fragment, so a tab chosen
 * before the reply arrives is replaced when the lists come in.
 */
package com.calmeza.whatsad;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calmeza.whatsad.ChatModel.Constants;
import com.calmeza.whatsad.ChatModel.SharedPrefUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The user's chats as tabs: all, the ads the user sells and the ads the user asked about. The ad
 * ids come from the user's rooms (users/<firebase_id>/ad_room and buyer_room) as comma-terminated
 * lists in Globals.sellingList and buyingList, which the tab fragments read.
 */
public class MyChat extends AppCompatActivity {

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_chat);
        // Opening My Chat reads the unread messages, so Home's counter starts again from 0.
        new SharedPrefUtil(getApplicationContext()).saveInt("messagecount", 0);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("All"));
        tabLayout.addTab(tabLayout.newTab().setText("Selling"));
        tabLayout.addTab(tabLayout.newTab().setText("Buying"));
        // The listener is attached only after the three tabs exist, so adding them fires no
        // selection and the first fragment comes from a showTab call. Positions 0, 1 and 2 are
        // All, Selling and Buying.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Emptied before the read, so fragments made before the reply, or made with no Firebase
        // id, never see lists left from an earlier visit.
        Globals.sellingList = "";
        Globals.buyingList = "";
        SharedPreferences loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        String firebaseId = loginPrefs.getString("firebase_id", "");
        // With no Firebase id there are no rooms to read, so the All tab is shown at once with
        // both lists empty.
        if (firebaseId.equalsIgnoreCase("")) {
            showTab(0);
            return;
        }
        FirebaseDatabase.getInstance().getReference().child(Constants.ARG_USERS).child(firebaseId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each room child's key is an ad id followed by a comma; for example,
                        // children 12 and 40 give "12,40,", and no rooms give "".
                        StringBuilder selling = new StringBuilder();
                        for (DataSnapshot ad : snapshot.child(Constants.ARG_AD_ROOM).getChildren()) {
                            selling.append(ad.getKey()).append(",");
                        }
                        StringBuilder buying = new StringBuilder();
                        for (DataSnapshot ad : snapshot.child(Constants.ARG_BUYER_ROOM).getChildren()) {
                            buying.append(ad.getKey()).append(",");
                        }
                        Globals.sellingList = selling.toString();
                        Globals.buyingList = buying.toString();
                        // The single read can answer after the user has left, so no fragment is
                        // committed into an activity that is finishing.
                        if (!isFinishing()) {
                            showTab(tabLayout.getSelectedTabPosition());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    private void showTab(int position) {
        // Any position other than 1 or 2, including -1 when no tab is selected, falls back to All.
        Fragment fragment = position == 1 ? new SellingFragment() : position == 2 ? new BuyingFragment() : new AllFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_frame, fragment).commit();
    }
}
