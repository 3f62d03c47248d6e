package com.calmeza.whatsad;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MyChat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_chat);
    }
}
