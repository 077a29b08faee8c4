/*
 * Screen listing an inquiry's comments and posting new ones. onCreateView reads the Inquiry from
 * the arguments, uses its name as the toolbar title and loads the comments; addComment posts the
 * trimmed text and, once the reply arrives, empties the box and reloads the whole list. Both calls
 * build their body through params and share the one DataAPI instance created with the fragment.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Inquiry;
import com.gallanix.progressreport124.R;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Validate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/** The comments of the `data` inquiry (newest first) and a box to add one. */
public class AddInquiryCommentFragment extends Fragment {
    private Inquiry inquiry;
    private EditText edit_comment;
    private ArrayAdapter<String> commentAdapter;
    private final DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AddInquiryCommentFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_inquiry_comment, container, false);
        // Arguments holding an Inquiry under "data" are required here; every call below reads
        // inquiry.
        inquiry = (Inquiry) getArguments().getSerializable("data");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(inquiry.getName());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        edit_comment = view.findViewById(R.id.edit_comment);
        commentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.list_comment)).setAdapter(commentAdapter);
        view.findViewById(R.id.img_send).setOnClickListener(v -> addComment());
        getComments();
        return view;
    }

    /**
     * org.json's put drops the key when the value is null, so params(null) sends only inquiry_id,
     * while a real comment adds the comment key as well.
     */
    private JSONObject params(String comment) {
        JSONObject o = new JSONObject();
        try {
            o.put("inquiry_id", inquiry.getInquiryId());
            o.put("comment", comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    private void getComments() {
        dataAPI.getInquiryComment(params(null)).enqueue(new Reply<JsonObject>(getActivity()) {
            public void ok(JsonObject body) {
                // Clearing before refilling keeps a reload after addComment from doubling the
                // rows.
                commentAdapter.clear();
                for (JsonElement e : body.getAsJsonArray("data")) {
                    JsonObject c = e.getAsJsonObject();
                    // Each row is the comment, a line break, then created_date, in the order the
                    // data array holds them.
                    commentAdapter.add(c.get("comment").getAsString() + "\n" + c.get("created_date").getAsString());
                }
            }
        });
    }

    private void addComment() {
        // The trimmed text is both what Validate.isNull checks and what is sent.
        String text = edit_comment.getText().toString().trim();
        if (Validate.isNull(text)) {
            Toast.makeText(getActivity(), R.string.inquiry_enter_comment, Toast.LENGTH_SHORT).show();
            return;
        }
        dataAPI.addInquiryComment(params(text)).enqueue(new Reply<JsonObject>(getActivity()) {
            public void ok(JsonObject body) {
                edit_comment.setText("");
                toast(body.get("message").getAsString());
                // The list is fetched again instead of the new comment being appended, so the rows
                // show the server's own order and dates.
                getComments();
            }
        });
    }
}
