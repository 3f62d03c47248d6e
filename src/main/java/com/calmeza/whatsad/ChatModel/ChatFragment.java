package com.calmeza.whatsad.ChatModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestManager;
import com.calmeza.whatsad.R;

public class ChatFragment extends Fragment {

    public static Fragment newInstance(String receiver_uid, String sender_uid, String ad_room, boolean isbuyer,
                                       String title, RequestManager glide, String SenderName, String RecieverName) {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, false);
    }
}
