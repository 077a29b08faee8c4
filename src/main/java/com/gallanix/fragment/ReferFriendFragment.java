package com.gallanix.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

// Skeleton: the screen is written in its own issue.
public class ReferFriendFragment extends Fragment {
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new ReferFriendFragment();
        fragment.setArguments(data);
        return fragment;
    }
}
