/*
 * Builds a group chat: it loads the institute's students into a searchable, selectable
 * ChatUserListAdapter in mode 0. The user then enters a group name and selects students, and Next
 * creates the thread on the server. The Next handler stores the trimmed name in strGroupName and
 * checks it and the selection before calling addChatThread. addChatThread reads that field again
 * both for the request and for the ChatActivity extra. On success the screen opens ChatActivity
 * for the new thread and finishes itself.
 */
package com.gallanix.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.gallanix.api.request.RequestAddChatMessageThread;
import com.gallanix.api.response.ResponseAddChatThread;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.MessageUtils;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Validate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * It uses the same layout as AddChatUserActivity but shows the group-only controls and hides the
 * create-group button.
 */
public class AddGroupChatUserActivity extends AppCompatActivity {
    private ChatUserListAdapter adapter;
    private RecyclerView rvChatList;
    private DataAPI dataAPI;
    private UserShared userShared;
    private ProgressDialog progressdialog;
    private AppCompatTextView actTitle,actSelectAll, actCreateGroup, actNext;
    private List<Student> list = new ArrayList<>();
    private DataShared dataShared;
    private EditText edSearch,edGroupName;

    /**
     * This field is set only in the Next handler, before addChatThread runs, and addChatThread and
     * its callback read it from here.
     */
    private String strGroupName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat_user);

        progressdialog = new ProgressDialog(this);
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);

        rvChatList = findViewById(R.id.rvChatList);
        rvChatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvChatList.setHasFixedSize(true);

        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(this);
        dataShared = new DataShared(this);
        getChatList();

        actNext = findViewById(R.id.actNext);
        actTitle=findViewById(R.id.tvTitle);
        // The shared layout's title is replaced so this screen can be told apart from the
        // one-to-one picker.
        actTitle.setText("Create Group");
        actCreateGroup = findViewById(R.id.act_create_group);
        actSelectAll = findViewById(R.id.act_select_all);
        actSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the student list has loaded and the adapter is set.
                if (adapter != null) adapter.setSelectAll();
            }
        });
        // This listener would reopen this same screen, but the button is hidden right after it is
        // set, so it cannot be tapped.
        actCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AddGroupChatUserActivity.this, AddGroupChatUserActivity.class);
                startActivity(intent);
            }
        });
        actCreateGroup.setVisibility(View.GONE);
        edSearch = findViewById(R.id.edit_search_studentname);
        edGroupName=findViewById(R.id.edGroupName);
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
                // Every change is filtered here once the list has loaded, including an empty text.
                if (adapter != null) adapter.getFilter().filter(s.toString());

            }
        });
        // The checks run in order: the group name first, then the selection. For example, with an
        // empty name and no students picked, only the group name alert appears.
        actNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedUser returns a String; its emptiness is what decides whether anyone
                // is selected. Without a loaded list no one is.
                Log.d("Selecred User",adapter != null ? adapter.getSelectedUser() : "");

                // The name is trimmed first, so a name of only spaces counts as empty and is also
                // what gets sent and shown.
                strGroupName=edGroupName.getText().toString().trim();
                if (Validate.isNull(strGroupName)){
                    MessageUtils.showAlert(AddGroupChatUserActivity.this,"Please enter group name.");
                }else if (adapter == null || adapter.getSelectedUser().isEmpty()){
                    MessageUtils.showAlert(AddGroupChatUserActivity.this,"Please select students.");
                }else{
                    // The selected-user string goes to the server exactly as the adapter builds
                    // it; this screen does not parse it.
                    addChatThread(adapter.getSelectedUser());
                }
            }
        });



    }

    /**
     * Creates the thread through inbox/addThread and, on HTTP 200, opens ChatActivity with the new
     * thread's id and the group name. It also finishes this screen so that Back does not return to
     * the picker.
     */
    private void addChatThread(String selectedUser) {
        progressdialog.show();
        // The arguments are the user id as a string, the selected users, the group name, the fixed
        // platform value "android" and the institute id, in the order
        // RequestAddChatMessageThread's constructor takes them.
        RequestAddChatMessageThread params = new RequestAddChatMessageThread(String.valueOf(userShared.getUid()),
                selectedUser,strGroupName, "android", userShared.getUserData().getUserdata().getInstituteId());

        Call<ResponseAddChatThread> call = dataAPI.AddChatThread(params);
        call.enqueue(new Callback<ResponseAddChatThread>() {
            @Override
            public void onResponse(Call<ResponseAddChatThread> call, Response<ResponseAddChatThread> response) {
                progressdialog.dismiss();
                try {
                    if (response.code() == 200) {
                        Intent intent=new Intent(AddGroupChatUserActivity.this,ChatActivity.class);
                        // If the response has no body or no data, this line throws, so the catch
                        // shows the generic message and no chat opens.
                        intent.putExtra("ThreadId",String.valueOf(response.body().getData().getThread_id()));
                        intent.putExtra("ThreadName",strGroupName);
                        startActivity(intent);
                        finish();

                    } else {
                        // Error handling works as in getChatList: a "message" key in the JSON
                        // error body is shown, and anything else falls back to the generic text.
                        String errorString = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorString);
                        if (jsonObject.has("message")) {
                            showErrorDialog(getString(R.string.failed), jsonObject.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<ResponseAddChatThread> call, Throwable t) {
                progressdialog.dismiss();
                Toast.makeText(AddGroupChatUserActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This is the same student fetch as in AddChatUserActivity. It also overwrites DataShared's
     * stored list, but builds the adapter with mode 0 so students can be multi-selected.
     */
    private void getChatList() {
        progressdialog.show();
        JSONObject params = new JSONObject();
        try {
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
                    if (response.code() == 200) {
                        JsonObject jsondata = response.body();
                        JsonArray studentArray = jsondata.get("data").getAsJsonArray();
                        dataShared.setStudentList(studentArray);
                        list = dataShared.getStudentList();
                        // Once this adapter is set, select-all, search and Next start working,
                        // because all three check it for null first.
                        adapter = new ChatUserListAdapter(AddGroupChatUserActivity.this, list,0);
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
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressdialog.dismiss();
                Toast.makeText(AddGroupChatUserActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here stops it from leaking the window if the screen closes while a
        // request is still running.
        progressdialog.dismiss();
        super.onDestroy();
    }

    /**
     * It shows a long Toast rather than a dialog, and dismisses the progress dialog first so the
     * user is not left blocked.
     */
    private void showErrorDialog(String title, String message) {
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(AddGroupChatUserActivity.this, title + ", " + message, Toast.LENGTH_LONG).show();
    }
}
