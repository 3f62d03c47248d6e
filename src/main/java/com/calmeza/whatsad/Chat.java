/*
 * Opens a chat screen by passing the launching intent's extras, receiver and sender ids, ad room,
 * buyer flag, ad title and both display names, along with a Glide RequestManager bound to this
 * activity, to a new ChatFragment placed in the content frame. While the activity is in the
 * foreground it marks the chat as open in both Globals.isChatopen and FirebaseChatMainApp, and it
 * clears both on pause.
 */
package com.calmeza.whatsad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calmeza.whatsad.ChatModel.ChatFragment;
import com.calmeza.whatsad.ChatModel.FirebaseChatMainApp;

public class Chat extends BaseActivity {

    Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        RequestManager glide= Glide.with(this);
        intent = getIntent();
        String receiver_uid = getIntent().getStringExtra("receiver_uid");
        String sender_uid = getIntent().getStringExtra("sender_uid");
        String ad_room = getIntent().getStringExtra("ad_room");
        String SenderName = getIntent().getStringExtra("SenderName");
        String RecieverName = getIntent().getStringExtra("RecieverName");
        // A missing isbuyer extra counts as true.
        boolean isbuyer = getIntent().getBooleanExtra("isbuyer", true);
        String title = getIntent().getStringExtra("title");
        init(receiver_uid, sender_uid, ad_room,isbuyer,title,glide,SenderName,RecieverName);
    }
    private void init(String receiver_uid, String sender_uid,String ad_room,boolean isbuyer,String title,RequestManager glide,String SenderName,String RecieverName) {

        // View Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = ChatFragment.newInstance(
                receiver_uid,
                sender_uid,
                ad_room,
                isbuyer,
                title,
                glide,
                SenderName,
                RecieverName
        );
        // replace removes whatever fragment the container already holds, and the tag is the
        // fragment's simple class name so it can be found again by that name.
        transaction.replace(R.id.frame_layout_content_chat, fragment, ChatFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back tears down the process-wide Glide instance and finishes without calling super, so
        // the activity closes directly instead of taking the default back handling.
        Glide.tearDown();
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is routed through onBackPressed here as well, and the event still goes on
        // to the default key handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so both flags are true only while this screen is in
        // the foreground.
        Globals.isChatopen = true;
        FirebaseChatMainApp.setChatActivityOpen(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Globals.isChatopen = false;
        FirebaseChatMainApp.setChatActivityOpen(false);
    }
}
