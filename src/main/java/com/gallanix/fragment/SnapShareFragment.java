/*
 * Sends one chosen photo and a message for the stored user. Tapping the photo field opens the
 * photo picker limited to one image. Its result arrives in onActivityResult, which writes the
 * chosen file path into edit_photo. send later reads that path, loads the whole file into memory
 * and posts it base64-encoded with the trimmed message.
 */
package com.gallanix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;

import droidninja.filepicker.FilePickerBuilder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** A picked photo and a message -> auth/snapShare (the photo travels as base64). */
public class SnapShareFragment extends Fragment {
    private EditText edit_photo, edit_message;

    /**
     * Factory that passes the given bundle through as the fragment's arguments.
     */
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new SnapShareFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snap_share, container, false);
        edit_photo = view.findViewById(R.id.edit_photo);
        edit_message = view.findViewById(R.id.edit_message);
        // setMaxCount(1) limits the picker to a single photo, so only the first entry of its
        // result is ever read.
        edit_photo.setOnClickListener(v -> FilePickerBuilder.getInstance().setMaxCount(1)
                .setActivityTheme(R.style.LibAppTheme).pickPhoto(this));
        view.findViewById(R.id.txt_send).setOnClickListener(v -> send());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with this request code and non-null data is used, so a
        // cancelled pick keeps the previous path. The path shown is the first entry of
        // "SELECTED_PHOTOS".
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null)
            edit_photo.setText(data.getStringArrayListExtra("SELECTED_PHOTOS").get(0));
    }

    private void send() {
        String path = edit_photo.getText().toString();
        if (path.isEmpty()) {
            BulkSMSFragment.toast(this, R.string.bulk_select_photo);
            return;
        }
        File file = new File(path);
        // The buffer is sized from the file length, and readFully must fill it exactly. If the
        // file cannot be opened or delivers fewer bytes, an IOException ends the send.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            // A read failure shows the same message as having no photo selected, and nothing is
            // sent.
            BulkSMSFragment.toast(this, R.string.bulk_select_photo);
            return;
        }
        // NO_WRAP keeps the encoded photo on one line, with no line breaks inside the JSON value.
        ServiceGenerator.createService(DataAPI.class).snapShare(Reply.json(
                "user_id", new UserShared(getActivity()).getUid(), "message", edit_message.getText().toString().trim(),
                "file", Base64.encodeToString(bytes, Base64.NO_WRAP))).enqueue(Reply.finish(this).waiting());
    }
}
