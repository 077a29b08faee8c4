/*
 * Collects a friend's name, phone and optional email and sends them, with the stored user's id, in
 * one referral request when Send is tapped. The request body is built by Reply.json, and the reply
 * is handled by Reply.finish(this).waiting().
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;

/** A friend's name, phone and email -> auth/referToFreind. */
public class ReferFriendFragment extends Fragment {
    private EditText edit_name, edit_phone, edit_email;

    /**
     * Factory that passes the given bundle through as the fragment's arguments.
     */
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new ReferFriendFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        edit_name = view.findViewById(R.id.edit_name);
        edit_phone = view.findViewById(R.id.edit_phone);
        edit_email = view.findViewById(R.id.edit_email);
        view.findViewById(R.id.txt_send).setOnClickListener(v -> send());
        return view;
    }

    private void send() {
        // Both values are trimmed, so whitespace-only input counts as empty and blocks sending
        // with a toast. Email is never checked and may be sent as "".
        String name = edit_name.getText().toString().trim(), phone = edit_phone.getText().toString().trim();
        if (name.isEmpty() || phone.isEmpty()) {
            BulkSMSFragment.toast(this, R.string.bulk_enter_name_phone);
            return;
        }
        ServiceGenerator.createService(DataAPI.class).referToFreind(Reply.json(
                "user_id", new UserShared(getActivity()).getUid(), "name", name, "phone", phone,
                "email", edit_email.getText().toString().trim())).enqueue(Reply.finish(this).waiting());
    }
}
