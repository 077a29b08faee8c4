/*
 * Lists the signed-in user's chat threads: on create it requests them for the user and institute,
 * saves the returned JSON array through DataShared, reads it back as ChatThread objects and shows
 * them in a RecyclerView. Typing in the search box filters the adapter once one exists, and an
 * IS_STUDENT extra of 1 hides both the search box and the add button. The add button opens
 * AddChatUserActivity and the FAQ icon opens FAQActivity.
 */
package com.gallanix.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallanix.adapter.ChatListAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.api.request.RequestChatThread;
import com.gallanix.model.ChatThread;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatListActivity extends AppCompatActivity {

    private DataAPI dataAPI;
    private UserShared userShared;
    private DataShared dataShared;
    private ProgressDialog progressdialog;
    private EditText edSearch;
    private RecyclerView rvChatList;
    /**
     * Each successful fetch replaces this reference with the list DataShared returns; it is not
     * filled in place.
     */
    private List<ChatThread> list = new ArrayList<>();
    private FloatingActionButton fabAddChatUser;
    /**
     * Stays null until the first fetch succeeds, which is why the search watcher checks it before
     * filtering.
     */
    private ChatListAdapter adapter;
    private ImageView ivFAQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        progressdialog = new ProgressDialog(ChatListActivity.this);
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);

        fabAddChatUser = findViewById(R.id.fbAddChatUser);
        rvChatList = findViewById(R.id.rvChatList);
        rvChatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list's size does not depend on its items, so the RecyclerView can skip some layout
        // passes when items change.
        rvChatList.setHasFixedSize(true);

        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(ChatListActivity.this);
        dataShared = new DataShared(ChatListActivity.this);

        edSearch = findViewById(R.id.edit_search_studentname);
        ivFAQ = findViewById(R.id.faq);

        ivFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent faq = new Intent(ChatListActivity.this, FAQActivity.class);
                startActivity(faq);
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the list arrives is not applied later, since the adapter built
                // on success starts unfiltered.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
        // The request starts before the IS_STUDENT check, which only changes which views are
        // visible.
        getChatList();

        // Without the extra the layout's own visibility stays; a value of 1 hides search and the
        // add button, and any other value shows both.
        if (getIntent().hasExtra("IS_STUDENT")) {
            if (getIntent().getIntExtra("IS_STUDENT", 0) == 1) {
                fabAddChatUser.setVisibility(View.GONE);
                edSearch.setVisibility(View.GONE);

            } else {
                fabAddChatUser.setVisibility(View.VISIBLE);
                edSearch.setVisibility(View.VISIBLE);
            }
        }

        fabAddChatUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatListActivity.this, AddChatUserActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Fetches the thread list for the user id and institute id with the "android" tag, and on
     * status 200 rebuilds the adapter from it.
     */
    private void getChatList() {

        progressdialog.show();

        dataAPI.getChatThreadList(new RequestChatThread(userShared.getUid(), userShared.getUserData().getUserdata().getInstituteId(), "android")).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressdialog.dismiss();

                try {

                    if (response.code() == 200) {

                        // A missing "data" key or a value that is not an array throws here and
                        // ends in the generic error toast.
                        JsonArray array = response.body().get("data").getAsJsonArray();
                        // The array makes a round trip through DataShared, so the screen shows
                        // exactly what DataShared parses back as ChatThread objects.
                        dataShared.setChatThread(array);
                        list = dataShared.getChatThread();
                        adapter = new ChatListAdapter(ChatListActivity.this, list, 1);
                        rvChatList.setAdapter(adapter);


                    } else {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        // The server's own "message" text is shown to the user when present.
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
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport failure shows only a short toast and leaves the previous list, if
                // any, in place.
                progressdialog.dismiss();
                Toast.makeText(ChatListActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog still open at destruction does not leak its window.
        progressdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Shows a long toast of the title and message joined by ", ", after hiding the progress dialog
     * if it is visible.
     */
    private void showErrorDialog(String title, String msg) {

        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(ChatListActivity.this, title + ", " + msg, Toast.LENGTH_LONG).show();
    }
}
