package com.calmeza.whatsad.ChatModel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calmeza.whatsad.R;

public class BuyersList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyers_list);
    }
}
