/*
 * Shows the stored user's name and email with two actions. Switch user opens
 * SwitchUserDialogFragment under the "dialog" tag, replacing any dialog already shown under that
 * tag. Logout sends the user id and device token to the logout request. Only on success does it
 * drop the saved switch-user entry and the stored session, then restart at LoginActivity.
 */
package com.gallanix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gallanix.LoginActivity;
import com.gallanix.api.Auth;
import com.gallanix.dialog.SwitchUserDialogFragment;
import com.gallanix.model.Userdata;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Settings tab: the signed-in user's name and email, switch user, logout.
 */
public class SettingFragment extends Fragment {
    private UserShared userShared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        Utils.setBottomNavigationPostion((AppCompatActivity) getActivity(), R.id.navigation_setting);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Kept in a field because logout needs the uid and clears the session through it.
        userShared = new UserShared(getActivity());
        Userdata user = userShared.getUserData().getUserdata();
        ((TextView) view.findViewById(R.id.txt_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.txt_email)).setText(user.getEmail());
        view.findViewById(R.id.txt_switch_user).setOnClickListener(v -> {
            // As on the home screen: one "dialog" at a time, Back closes it.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            new SwitchUserDialogFragment().show(ft, "dialog");
        });
        view.findViewById(R.id.txt_logout).setOnClickListener(v -> logout());
        return view;
    }

    /** auth/logout, then forgets the user (and its saved account) and opens LoginActivity. */
    private void logout() {
        // The device token is read from the "ah_firebase" preferences under "regId". When none is
        // saved, "" is sent and the request still goes out. device_type is sent as given.
        JSONObject object = Reply.json("user_id", userShared.getUid(), "device_type", "01",
                "device_token", getActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", ""));
        ServiceGenerator.createService(Auth.class).logout(object).enqueue(new Reply<JsonObject>(this) {
            @Override
            public void ok(JsonObject body) {
                // Shows the server's "message" as-is, so a successful reply is expected to contain
                // it.
                Toast.makeText(getActivity(), body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                // Removes this uid's saved switch-user entry first, then clears the stored
                // session.
                new DataShared(getActivity()).deleteSwitchuser(userShared.getUid());
                userShared.logout();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts login in a fresh task with every
                // existing activity removed, so Back cannot return to signed-in screens. finish()
                // ends the current activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }.fail());
    }
}
