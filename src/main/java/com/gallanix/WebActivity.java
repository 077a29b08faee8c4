package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Skeleton: the online exam web view is written in its own issue.
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
