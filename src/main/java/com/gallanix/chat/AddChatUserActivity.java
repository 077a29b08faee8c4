/*
 * Shows the institute's students as a searchable list for starting a chat, with a button that
 * opens the group-creation screen. onCreate sets up the views and services and starts getChatList.
 * That call fetches the students, round-trips them through DataShared and installs a
 * ChatUserListAdapter in mode 1. After that, each search edit is passed to the adapter's filter.
 * This screen shares its layout with AddGroupChatUserActivity, so it hides the Next button,
 * select-all and the group name box that only the group flow uses.
 */
package com.gallanix.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallanix.adapter.ChatUserListAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter stays null until the student list has arrived, which is why the search listener
 * checks it first.
 */
public class AddChatUserActivity extends AppCompatActivity {
    private ChatUserListAdapter adapter;
    private RecyclerView rvChatList;
    private DataAPI dataAPI;
    private UserShared userShared;
    private ProgressDialog progressdialog;
    private AppCompatTextView actSelectAll, actCreateGroup, actNext;
    private List<Student> list = new ArrayList<>();
    private DataShared dataShared;
    private EditText edSearch, edGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat_user);

        // A single non-cancellable dialog is shown for the network call and dismissed in the
        // callback, in showErrorDialog and in onDestroy.
        progressdialog = new ProgressDialog(this);
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);

        rvChatList = findViewById(R.id.rvChatList);
        rvChatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvChatList.setHasFixedSize(true);

        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(this);
        dataShared = new DataShared(this);
        // The call runs asynchronously and its callback arrives later on the main thread, so the
        // view lookups below finish before the adapter is set.
        getChatList();

        actNext = findViewById(R.id.actNext);
        // Next, select-all and the group name box belong to the group flow in the shared layout,
        // so they are hidden here.
        actNext.setVisibility(View.GONE);
        actCreateGroup = findViewById(R.id.act_create_group);
        actSelectAll = findViewById(R.id.act_select_all);
        actSelectAll.setVisibility(View.GONE);
        actCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AddChatUserActivity.this,AddGroupChatUserActivity.class);
                startActivity(intent);
            }
        });

        edSearch = findViewById(R.id.edit_search_studentname);
        edGroupName = findViewById(R.id.edGroupName);
        edGroupName.setVisibility(View.GONE);
        edSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty search text is passed to the filter too, so clearing the box shows the
                // whole list again.
                if (adapter != null){
                    adapter.getFilter().filter(s.toString());
                }

            }
        });



    }



    /**
     * Posts the logged-in user's institute_id to student/getStudent. On HTTP 200 it stores the
     * "data" array in DataShared, reads it back as Student objects and shows them in a new
     * adapter.
     */
    private void getChatList() {
        progressdialog.show();
        JSONObject params = new JSONObject();
        try {
            // If building the params throws, the trace is printed and the request is still sent
            // with whatever params holds.
            params.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<JsonObject> call = dataAPI.getStudentList(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressdialog.dismiss();
                try {
                    // Only 200 counts as success; any other code takes the error branch, which
                    // looks for a "message" key in the JSON error body.
                    if (response.code() == 200) {
                        JsonObject jsondata = response.body();
                        // A body without "data", or one where "data" is not an array, throws here
                        // and ends in the generic message in the catch below.
                        JsonArray studentArray = jsondata.get("data").getAsJsonArray();
                        // The array goes into DataShared and is read back, so the list shown is
                        // DataShared's parsed copy and is also kept for other screens to read.
                        dataShared.setStudentList(studentArray);
                        list = dataShared.getStudentList();
                        // The last argument is 1 here and 0 on the group screen, so the same
                        // adapter behaves differently in the two screens.
                        adapter = new ChatUserListAdapter(AddChatUserActivity.this, list,1);
                        rvChatList.setAdapter(adapter);
                    } else {
                        String errorString = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorString);
                        if (jsonObject.has("message")) {
                            String errorMessage = jsonObject.getString("message");
                            showErrorDialog(getString(R.string.failed), errorMessage);
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    // A non-JSON error body, a missing error body or any parse failure all end up
                    // with the same generic "try again" message.
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressdialog.dismiss();
                // onFailure covers failures where no HTTP response arrived at all; it only shows a
                // short "Fail" toast.
                Toast.makeText(AddChatUserActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here stops a dialog that is still showing from leaking the
        // destroyed activity's window.
        progressdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Despite its name, this shows no dialog: it dismisses the progress dialog if needed and shows
     * a long Toast of the form "title, message".
     */
    private void showErrorDialog(String title, String message) {
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(AddChatUserActivity.this, title + ", " + message, Toast.LENGTH_LONG).show();
    }
}
