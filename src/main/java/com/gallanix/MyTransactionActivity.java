package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Skeleton: the order history screen is written in its own issue.
public class MyTransactionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
