/*
 * Form that sends a new inquiry for the user's institute. The text fields sit in an array parallel
 * to KEYS, so each field's trimmed text is put under the key at the same index; a successful reply
 * shows the server's message and closes the hosting activity.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Validate;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/** New inquiry: name and phone required, email, standard and note optional -> inquiry/addInquiry. */
public class AddInquiryFragment extends Fragment {
    /**
     * Order matters: the ids array in onCreateView must list the fields in this same order, and
     * addInquiry reads index 0 as name and index 1 as phone.
     */
    private static final String[] KEYS = {"name", "phone", "email", "standard", "note"};
    private final EditText[] edit = new EditText[KEYS.length];

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AddInquiryFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_inquiry, container, false);
        ((AppCompatActivity) getActivity()).setSupportActionBar(view.findViewById(R.id.toolbar));
        int[] ids = {R.id.edit_name, R.id.edit_phone, R.id.edit_email, R.id.edit_standard, R.id.edit_note};
        for (int i = 0; i < ids.length; i++) edit[i] = view.findViewById(ids[i]);
        view.findViewById(R.id.txt_add).setOnClickListener(v -> addInquiry());
        return view;
    }

    private void addInquiry() {
        // Only name and phone are checked; email, standard and note may be sent as empty strings.
        if (Validate.isNull(edit[0].getText().toString()) || Validate.isNull(edit[1].getText().toString())) {
            Toast.makeText(getActivity(), R.string.inquiry_name_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("institute_id", new UserShared(getActivity()).getUserData().getUserdata().getInstituteId());
            // If a put throws, the keys after it are absent but the request still goes out.
            for (int i = 0; i < KEYS.length; i++) o.put(KEYS[i], edit[i].getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceGenerator.createService(DataAPI.class).addInquiry(o).enqueue(new Reply<JsonObject>(getActivity()) {
            public void ok(JsonObject body) {
                toast(body.get("message").getAsString());
                // The reply can arrive after the fragment has left its activity, so a null
                // activity is skipped rather than finished.
                if (getActivity() != null) getActivity().finish();
            }
        }.waiting());
    }
}
