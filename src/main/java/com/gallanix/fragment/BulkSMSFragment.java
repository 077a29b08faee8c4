package com.gallanix.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

// Skeleton: the screen is written in its own issue.
public class BulkSMSFragment extends Fragment {
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new BulkSMSFragment();
        fragment.setArguments(data);
        return fragment;
    }
}
