/*
 * Shows and sends the messages of one ad's room between a buyer and the seller. Both sides open
 * the same database node, which is keyed by the buyer's uid, and a child listener feeds every
 * existing and new message into ChatRecyclerAdapter. A send, of typed text or of an image's URL
 * after it is uploaded to Firebase Storage, writes the message and the room index of both users,
 * then reads the receiver's presence to push a notification. While the fragment is started it also
 * listens on EventBus for incoming pushes. The room listener is attached in onCreateView and
 * removed in onDestroyView.
 */
package com.calmeza.whatsad.ChatModel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.calmeza.whatsad.Globals;
import com.calmeza.whatsad.R;
import com.calmeza.whatsad.fcm.FcmNotificationBuilder;
import com.calmeza.whatsad.fcm.PushNotificationEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of one ad's room between its buyer and its seller: Chats/<ad>/<buyer uid>/<key>.
 * Each send also records the room for both users (users/<buyer>/buyer_room/<ad> and
 * users/<seller>/ad_room/<ad>/<buyer> = buyer name) and pushes it to the receiver.
 */
public class ChatFragment extends Fragment {

    /**
     * Request code for the image chooser; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_IMAGE = 1;

    private RecyclerView mRecyclerViewChat;
    private EditText mETxtMessage;
    private ChatRecyclerAdapter mChatRecyclerAdapter;
    /**
     * Kept together with roomListener so that onDestroyView can detach the same listener it
     * attached.
     */
    private DatabaseReference roomRef;
    private ChildEventListener roomListener;
    /**
     * Set directly by newInstance instead of through the arguments Bundle, because a
     * RequestManager cannot go into a Bundle.
     */
    private RequestManager glide;
    String receiver_uid, sender_uid, ad_room, title, SenderName, RecieverName;
    boolean isbuyer;

    /**
     * Packs the conversation keys into the arguments, where onCreateView reads them back.
     */
    public static Fragment newInstance(String receiver_uid, String sender_uid, String ad_room, boolean isbuyer,
                                       String title, RequestManager glide, String SenderName, String RecieverName) {
        Bundle args = new Bundle();
        args.putString(Constants.ARG_RECEIVER_UID, receiver_uid);
        args.putString(Constants.ARG_SENDER_UID, sender_uid);
        args.putString(Constants.ARG_AD_ROOM, ad_room);
        args.putBoolean(Constants.ARG_IS_BUYER, isbuyer);
        args.putString(Constants.ARG_AD_TITLE, title);
        args.putString(Constants.ARG_SENDER_NAME, SenderName);
        args.putString(Constants.ARG_RECEIVER_NAME, RecieverName);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        fragment.glide = glide;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        Bundle args = getArguments();
        receiver_uid = args.getString(Constants.ARG_RECEIVER_UID);
        sender_uid = args.getString(Constants.ARG_SENDER_UID);
        ad_room = args.getString(Constants.ARG_AD_ROOM);
        isbuyer = args.getBoolean(Constants.ARG_IS_BUYER);
        title = args.getString(Constants.ARG_AD_TITLE);
        SenderName = args.getString(Constants.ARG_SENDER_NAME);
        RecieverName = args.getString(Constants.ARG_RECEIVER_NAME);
        // ChatRecyclerAdapter puts the messages of this user on the right.
        Globals.senderfirebaseid = sender_uid;

        mRecyclerViewChat = view.findViewById(R.id.recycler_view_chat);
        mETxtMessage = view.findViewById(R.id.edit_text_message);
        mRecyclerViewChat.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; the room listener's onChildAdded calls fill it, first with history and
        // then with live messages.
        mChatRecyclerAdapter = new ChatRecyclerAdapter(new ArrayList<ChatModel>(), sender_uid, glide, getActivity());
        mRecyclerViewChat.setAdapter(mChatRecyclerAdapter);

        view.findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a message of only spaces is never sent, and the field is
                // cleared only after a real send.
                String message = mETxtMessage.getText().toString().trim();
                if (!message.isEmpty()) {
                    sendMessage(message, null);
                    mETxtMessage.setText("");
                }
            }
        });
        ((ImageButton) view.findViewById(R.id.send_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser's result comes back through onActivityResult under PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
        });

        // The node is always keyed by the buyer's uid. For example, buyer A and seller B on ad X
        // both open Chats/X/A: A has isbuyer true and uses sender_uid, and B has isbuyer false and
        // uses receiver_uid A.
        roomRef = FirebaseDatabase.getInstance().getReference().child(Constants.ARG_CHAT_ROOM)
                .child(ad_room).child(isbuyer ? sender_uid : receiver_uid);
        // onChildAdded fires once for every stored message and then for each new one. Push keys
        // sort by time, so the adapter receives them in the order they were sent.
        roomListener = roomRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                ChatModel chat = new ChatModel();
                chat.senderUid = snapshot.child("senderUid").getValue(String.class);
                chat.message = snapshot.child("message").getValue(String.class);
                // For a text message imageUrl is null, and for an image message message is null,
                // because sendMessage writes exactly one of the two.
                chat.imageUrl = snapshot.child("imageUrl").getValue(String.class);
                mChatRecyclerAdapter.add(chat);
                // Scrolls to the last item after each add, so the newest message stays in view.
                mRecyclerViewChat.smoothScrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick and any result that carries no content Uri.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Images are stored under chat_images/<ad>, and each file is named by the upload time
            // in milliseconds.
            final StorageReference imageRef = FirebaseStorage.getInstance().getReference().child("chat_images")
                    .child(ad_room).child(System.currentTimeMillis() + ".jpg");
            imageRef.putFile(uri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        // The download URL can be fetched only after the upload has finished. It
                        // becomes the message, sent with null text.
                        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                sendMessage(null, task.getResult().toString());
                            }
                        });
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Image not sent, try again", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void sendMessage(String message, String imageUrl) {
        // Roles come from isbuyer. The buyer is whichever side's uid also keys the room node in
        // onCreateView.
        String buyer = isbuyer ? sender_uid : receiver_uid;
        String seller = isbuyer ? receiver_uid : sender_uid;
        Map<String, Object> chat = new HashMap<>();
        chat.put("senderUid", sender_uid);
        chat.put("message", message);
        chat.put("imageUrl", imageUrl);
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // push() creates a unique key that sorts by time, which gives the order the room listener
        // relies on.
        root.child(Constants.ARG_CHAT_ROOM).child(ad_room).child(buyer).push().setValue(chat);
        // Indexes the room for the buyer, with the ad title as the label for the buyer's list.
        root.child(Constants.ARG_USERS).child(buyer).child(Constants.ARG_BUYER_ROOM).child(ad_room).setValue(title);
        // Indexes the room for the seller as ad_room/<ad>/<buyer uid> = buyer name, which
        // BuyersList reads. The buyer's name is SenderName when the buyer sends and RecieverName
        // when the seller sends.
        root.child(Constants.ARG_USERS).child(seller).child(Constants.ARG_AD_ROOM).child(ad_room).child(buyer)
                .setValue(isbuyer ? SenderName : RecieverName);
        // An image message has no text, so its notification says "Image".
        sendPushNotification(message != null ? message : "Image");
    }

    // The receiver's presence gives the token to push to and the device type (FCM payload key).
    private void sendPushNotification(final String message) {
        // One read of the receiver's presence node, taken fresh on every send.
        FirebaseDatabase.getInstance().getReference().child(Constants.ARG_PRESENCE).child(receiver_uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String token = snapshot.child(Constants.ARG_FIREBASE_TOKEN).getValue(String.class);
                        // Stored globally before the token check, so it updates even when no push
                        // goes out.
                        Globals.devicetype = snapshot.child("DeviceType").getValue(String.class);
                        // Without a token the message is still stored and only the push is
                        // skipped.
                        if (token != null) {
                            // Carries both tokens: this device's own token and the receiver's
                            // token from presence, together with the conversation keys that let
                            // the receiving side match the chat.
                            FcmNotificationBuilder.initialize()
                                    .title(SenderName)
                                    .recievername(RecieverName)
                                    .senderid(sender_uid)
                                    .recieverid(receiver_uid)
                                    .message(message)
                                    .isbuyer(isbuyer)
                                    .ad_id(ad_room)
                                    .ad_title(title)
                                    .sendername(SenderName)
                                    .firebaseToken(FirebaseInstanceId.getInstance().getToken())
                                    .receiverFirebaseToken(token)
                                    .send();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so push events reach this fragment only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // A push that arrives while this chat is open: one for this conversation is already shown by
    // the room listener; one for another conversation is announced.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationEvent(PushNotificationEvent event) {
        // The toast is skipped only when both the ad and the sender match this chat. For example,
        // a push from the same user about another ad fails the ad check and is announced.
        if (!TextUtils.equals(event.getAdid(), ad_room) || !TextUtils.equals(event.getSenderid(), receiver_uid)) {
            Toast.makeText(getActivity(), event.getSenderName() + ": " + event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener here stops later messages from being added to an adapter whose
        // view is gone.
        roomRef.removeEventListener(roomListener);
        super.onDestroyView();
    }
}
