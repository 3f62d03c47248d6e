/*
 * Lists the buyers who have written about one ad, so that the seller can pick one and open that
 * chat. onCreate reads the seller uid and ad id from its Intent and reads the ad's buyer node
 * once. It fills two parallel lists from that node and hands the chosen buyer's uid and name to
 * Chat. The list does not follow later changes; a new buyer appears only when the screen is opened
 * again.
 */
package com.calmeza.whatsad.ChatModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calmeza.whatsad.Chat;
import com.calmeza.whatsad.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The buyers who wrote to the seller about one of the seller's ads (users/<seller>/ad_room/<ad>);
 * a tap opens the chat with that buyer.
 */
public class BuyersList extends AppCompatActivity {

    /**
     * Kept in step with buyerNames: index i in both lists is the same buyer, and the click handler
     * depends on that pairing.
     */
    private final ArrayList<String> buyerIds = new ArrayList<>();
    /**
     * The adapter holds this list itself, so adding to it and then calling notifyDataSetChanged is
     * how rows appear.
     */
    private final ArrayList<String> buyerNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyers_list);
        final String title = getIntent().getStringExtra("title");
        final String SenderName = getIntent().getStringExtra("SenderName");
        final String sender_uid = getIntent().getStringExtra("sender_uid");
        final String ad_room = getIntent().getStringExtra("ad_room");

        ((TextView) findViewById(R.id.title)).setText(title);
        ListView buyers = findViewById(R.id.buyers);
        // The empty view shows while the one-time read is still pending and stays if the ad has no
        // buyers.
        buyers.setEmptyView(findViewById(R.id.empty));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, buyerNames);
        buyers.setAdapter(adapter);

        // ChatFragment.sendMessage writes each buyer here under its uid as the key, with the
        // buyer's name as the value.
        FirebaseDatabase.getInstance().getReference().child(Constants.ARG_USERS).child(sender_uid)
                .child(Constants.ARG_AD_ROOM).child(ad_room)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Children come in key order. Each key is the buyer uid and each value is
                        // the buyer name, and they are added in the same step so the two lists
                        // stay aligned.
                        for (DataSnapshot buyer : snapshot.getChildren()) {
                            buyerIds.add(buyer.getKey());
                            buyerNames.add(buyer.getValue(String.class));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // On a cancelled read the lists stay empty and the empty view remains.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });

        // Row position maps straight into both lists, because the adapter shows buyerNames in
        // order.
        buyers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BuyersList.this, Chat.class);
                intent.putExtra("RecieverName", buyerNames.get(position));
                intent.putExtra("title", title);
                // The user here is always the seller, so isbuyer is false and the tapped buyer
                // becomes the receiver.
                intent.putExtra("isbuyer", false);
                intent.putExtra("SenderName", SenderName);
                intent.putExtra("sender_uid", sender_uid);
                intent.putExtra("receiver_uid", buyerIds.get(position));
                intent.putExtra("ad_room", ad_room);
                startActivity(intent);
            }
        });
    }
}
