/*
 * Runs one chat conversation: it reads a Student or thread details from the launching Intent,
 * fills the toolbar, and loads and posts messages through DataAPI calls that Retrofit runs
 * asynchronously. ThreadId decides the send path: while it is "0" or empty, tapping send goes
 * through addChatThread, which stores the returned id and then fetches and sends; once set, send
 * goes straight to sendChat, whose success reloads the whole list with getChat. The counter
 * fetches lets getChat apply only the newest reply. Tapping a message requests its read times and
 * shows them in a popup, and tapping the title opens the profile screen.
 */
package com.gallanix.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gallanix.adapter.ChatMessageAdapter;
import com.gallanix.adapter.ChatReadTimeAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.api.request.RequestAddChatMessageThread;
import com.gallanix.api.request.RequestChatMessageThread;
import com.gallanix.api.request.RequestGetChatThread;
import com.gallanix.api.response.ResponseAddChatThread;
import com.gallanix.api.response.ResponseChatMessage;
import com.gallanix.api.response.ResponseChatThread;
import com.gallanix.api.response.ResponseChatThreadReadTime;
import com.gallanix.model.ChatMessage;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.DateTimeUtils;
import com.gallanix.util.OnClickListener;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.gallanix.util.Validate;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the back icon, the send icon and the title; onClick tells them
 * apart by view id.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    private DataAPI dataAPI;
    private UserShared userShared;
    private DataShared dataShared;
    private Toolbar toolbar;
    private ProgressDialog progressdialog;
    private AppCompatTextView mTitle, mLastsSeen;
    private AppCompatEditText edMessage;
    private ImageFilterView ivSend;
    private RecyclerView mMessageRecycler;
    /**
     * ThreadId starts as "0", which the code treats like an empty id, meaning no thread exists
     * yet; ThreadName and LastSeen stay null when the Intent has no ThreadId extra.
     */
    private String ThreadId = "0", ThreadName, LastSeen;
    private ImageView mBack, mUserProfile;
    private ChatMessageAdapter mChatMessageAdapter;
    private ChatReadTimeAdapter mChatMessageReadTimeAdapter;
    /**
     * This same list object is handed to every ChatMessageAdapter made here, and getChat clears
     * and refills it in place, in the reverse of the order the server returns.
     */
    private ArrayList<ChatMessage> mMessageList = new ArrayList<>();
    /**
     * Cleared and refilled for each tapped message; it backs the adapter that the read-time popup
     * shows.
     */
    private ArrayList<ResponseChatThreadReadTime.ChatMessageReadTime> mMessageReadTimeList = new ArrayList<>();
    /**
     * Set only from a successful getChat reply and passed on to the profile screen; it is null
     * until such a reply arrives.
     */
    private ResponseChatThread.Thread_Data thread_data;
    private Student mStudent;
    /**
     * Counts getChat calls; each call keeps its own number, and a reply is applied only if no
     * later call has started since, so overlapping fetches end with the newest one's data.
     */
    private int fetches;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);


        // A Student extra selects the student layout of the toolbar below, and addChatThread later
        // reads this student's user id and username to create the thread.
        if (getIntent().hasExtra("Student")) {
            mStudent = (Student) getIntent().getSerializableExtra("Student");
        }

        // LastSeen is read only here; the last toolbar branch below expects it in yyyy-MM-dd
        // HH:mm:ss form.
        if (getIntent().hasExtra("ThreadId")) {
            ThreadId = getIntent().getStringExtra("ThreadId");
            ThreadName = getIntent().getStringExtra("ThreadName");
            LastSeen = getIntent().getStringExtra("LastSeen");

        }

        progressdialog = new ProgressDialog(ChatActivity.this);
        progressdialog.setTitle("Please wait..");
        // Not cancellable, so the user cannot close it while a request is running; the request
        // callbacks or showErrorDialog dismiss it.
        progressdialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        mTitle = findViewById(R.id.tvTitle);
        mLastsSeen = findViewById(R.id.tvLastsSeen);
        mBack = findViewById(R.id.ivBack);
        mUserProfile = findViewById(R.id.ivUserProfile);

        // With a Student, the title shows its name and the last-seen line is hidden; a non-empty
        // photo URL is loaded through Glide with a circle crop, otherwise the default account icon
        // is used.
        if (mStudent != null) {
            mTitle.setText(mStudent.getStudentName());
            mLastsSeen.setVisibility(View.GONE);

            if (!mStudent.getmUserPhoto().isEmpty()) {
                Glide.with(ChatActivity.this).load(mStudent.getmUserPhoto()).apply(RequestOptions.circleCropTransform()).into(mUserProfile);
            } else {
                // Context.getDrawable(int) exists from API 21 (Lollipop); older versions must go
                // through Resources.getDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUserProfile.setImageDrawable(getDrawable(R.drawable.ic_account_circle_white_48px));
                } else {
                    mUserProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_white_48px));
                }
            }

        } else if (thread_data != null) {
            mTitle.setText(ThreadName);
            mLastsSeen.setText(LastSeen);
            if (!thread_data.getUser_photo().isEmpty()) {
                Glide.with(ChatActivity.this).load(thread_data.getUser_photo()).apply(RequestOptions.circleCropTransform()).into(mUserProfile);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUserProfile.setImageDrawable(getDrawable(R.drawable.ic_account_circle_white_48px));
                } else {
                    mUserProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_white_48px));
                }
            }

        } else {
            mTitle.setText(ThreadName);
            // Rewrites the yyyy-MM-dd HH:mm:ss value as dd/MM/yyyy HH:mm, reordering day, month
            // and year and dropping the seconds.
            mLastsSeen.setText(DateTimeUtils.changeDateTimeFormat(LastSeen, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));

        }
        mTitle.setOnClickListener(this);
        mBack.setOnClickListener(this);


        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(ChatActivity.this);
        dataShared = new DataShared(ChatActivity.this);

        edMessage = findViewById(R.id.edMessage);
        ivSend = findViewById(R.id.ivSend);
        ivSend.setOnClickListener(this);

        mMessageRecycler = (RecyclerView) findViewById(R.id.rv_message_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the items anchored to the bottom of the view, next to the
        // input field.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setSmoothScrollbarEnabled(false);
        mMessageRecycler.setLayoutManager(linearLayoutManager);
        // This first adapter shows the still-empty list; each successful getChat replaces it with
        // a new one.
        mChatMessageAdapter = new ChatMessageAdapter(ChatActivity.this, mMessageList, userShared.getUid());
        mMessageRecycler.setAdapter(mChatMessageAdapter);


        // Message taps report the message id and text: the id drives the read-time request and the
        // text becomes the popup's heading.
        mChatMessageAdapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(String Messageid, String Message) {
                getReadChatTime(Messageid, Message);
            }
        });


        // History is fetched only for an existing thread; an empty id or "0" has none yet.
        if (!ThreadId.isEmpty() && !ThreadId.equals("0")) {
            getChat();
        }


    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.ivSend:

                Utils.hideKeyboard(this);

                // The text is trimmed first, so input made only of whitespace counts as empty and
                // only raises a toast.
                if (edMessage.getText().toString().trim().isEmpty()) {

                    Toast.makeText(ChatActivity.this, "Please enter some message.", Toast.LENGTH_LONG).show();

                } else {

                    // "0" or empty means no thread exists yet, so one is created first
                    if (ThreadId.equals("0") || ThreadId.isEmpty()) {
                        addChatThread();
                    } else {
                        // The field is not cleared here; sendChat clears it only after the server
                        // accepts the message, so a failed send keeps the text for another try.
                        sendChat(edMessage.getText().toString().trim());
                    }

                }

                break;

            case R.id.tvTitle:

                // Both extras are passed as they are; either can be null, depending on how this
                // screen was opened and whether a fetch has finished.
                Intent intent = new Intent(ChatActivity.this, StudentProfileActivity.class);
                intent.putExtra("profile", thread_data);
                intent.putExtra("Student", mStudent);
                startActivity(intent);


                break;

        }
    }


    /**
     * Posts Message to the current ThreadId together with the user id, the "android" tag and the
     * institute id; on status 200 it clears the input and reloads the conversation through
     * getChat.
     */
    private void sendChat(String Message) {

        progressdialog.show();


        dataAPI.setChatThread(new RequestChatMessageThread(userShared.getUid(), ThreadId, Message, "android", userShared.getUserData().getUserdata().getInstituteId())).enqueue(new Callback<ResponseChatMessage>() {
            @Override
            public void onResponse(Call<ResponseChatMessage> call, Response<ResponseChatMessage> response) {
                progressdialog.dismiss();

                try {

                    // Only status 200 counts as success; any other code is answered from the JSON
                    // error body.
                    if (response.code() == 200) {

                        edMessage.setText("");
                        // A null body or null data throws here, which the catch below turns into
                        // the generic error toast.
                        Log.d("Response_Code", response.body().getData().getmMessageText());

                        // The whole list is fetched again instead of appending locally, so the new
                        // message appears as the server stored it.
                        getChat();


                    } else {
                        // The server's "message" is shown when present, else the generic error.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        if (jsonObject.has("message")) {
                            showErrorDialog(getString(R.string.failed), jsonObject.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<ResponseChatMessage> call, Throwable t) {
                // A transport failure only shows a short toast; the typed text stays in the field.
                progressdialog.dismiss();
                Toast.makeText(ChatActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Creates a thread between the signed-in user and mStudent, sending both ids as strings, then
     * fetches the conversation and sends the pending text into it.
     */
    private void addChatThread() {

        progressdialog.show();
        dataAPI.AddChatThread(new RequestAddChatMessageThread(String.valueOf(userShared.getUid()), String.valueOf(mStudent.getUserId()), mStudent.getUsername(), "android", userShared.getUserData().getUserdata().getInstituteId())).enqueue(new Callback<ResponseAddChatThread>() {
            @Override
            public void onResponse(Call<ResponseAddChatThread> call, Response<ResponseAddChatThread> response) {
                progressdialog.dismiss();

                try {

                    if (response.code() == 200) {


                        // Once stored, this non-"0" id makes later taps on send skip thread
                        // creation and call sendChat directly.
                        ThreadId = String.valueOf(response.body().getData().getThread_id());
                        // getChat and sendChat run at the same time, and sendChat triggers its own
                        // getChat on success. The list is therefore fetched twice, and only the
                        // reply to the latest fetch is shown.
                        getChat();
                        // The text is read from the field again at this point, not when send was
                        // tapped, so edits made while the request ran are what get sent.
                        sendChat(edMessage.getText().toString().trim());


                    } else {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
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
                Toast.makeText(ChatActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads every message of ThreadId and replaces the displayed list, then refreshes the toolbar
     * photo from the thread data in the reply.
     */
    private void getChat() {

        progressdialog.show();
        // Example: addChatThread's own fetch takes number 1; if the fetch that sendChat starts
        // (number 2) begins before reply 1 arrives, reply 1 sees asked 1 against fetches 2 and is
        // dropped.
        final int asked = ++fetches;

        // The empty third argument is the slot that getReadChatTime fills with a message id; here
        // the thread id is set instead.
        dataAPI.getChatThread(new RequestGetChatThread(userShared.getUid(), ThreadId, "", "android", userShared.getUserData().getUserdata().getInstituteId())).enqueue(new Callback<ResponseChatThread>() {
            @Override
            public void onResponse(Call<ResponseChatThread> call, Response<ResponseChatThread> response) {

                if (asked != fetches) return; // a newer fetch took over
                // A dropped stale reply returns before this line, leaving the dialog open for the
                // newer call's callback to close.
                progressdialog.dismiss();


                try {

                    if (response.code() == 200) {

                        // Clearing before addAll makes the list mirror the server's reply instead
                        // of growing with each fetch.
                        mMessageList.clear();

                        thread_data = response.body().getThread_data();
                        mMessageList.addAll(response.body().getData());
                        Collections.reverse(mMessageList);

                        // A new adapter is built for every reply rather than notifying the old
                        // one, so the click listener has to be attached again each time.
                        mChatMessageAdapter = new ChatMessageAdapter(ChatActivity.this, mMessageList, userShared.getUid());
                        mMessageRecycler.setAdapter(mChatMessageAdapter);
                        mChatMessageAdapter.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(String messageid, String Message) {
                                getReadChatTime(messageid, Message);
                            }
                        });
                        mMessageRecycler.getLayoutManager().scrollToPosition(mMessageList.size());


                        if (thread_data != null) {
                            // Here Validate.isNotNull decides whether to load the photo, whereas
                            // onCreate tested the URL with isEmpty.
                            if (Validate.isNotNull(thread_data.getUser_photo())) {
                                Glide.with(ChatActivity.this).load(thread_data.getUser_photo()).apply(RequestOptions.circleCropTransform()).into(mUserProfile);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mUserProfile.setImageDrawable(getDrawable(R.drawable.ic_account_circle_white_48px));
                                } else {
                                    mUserProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_white_48px));
                                }
                            }
                        }


                    } else {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        // Unlike sendChat, a server "message" is not shown here; only an error
                        // body without one produces the generic toast.
                        if (!jsonObject.has("message")) {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<ResponseChatThread> call, Throwable t) {
                // The fetch counter is not checked on failure, so a failed stale fetch still
                // closes the dialog and shows the toast.
                progressdialog.dismiss();
                t.printStackTrace();
                Toast.makeText(ChatActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Requests who read one message and when, passing an empty thread id and the message id; no
     * progress dialog is shown. On success it fills the read-time list and opens the popup with
     * the message text.
     */
    private void getReadChatTime(String Messageid, String message) {

        dataAPI.getChatThreadReadTime(new RequestGetChatThread(userShared.getUid(), "", Messageid, "android", userShared.getUserData().getUserdata().getInstituteId())).enqueue(new Callback<ResponseChatThreadReadTime>() {
            @Override
            public void onResponse(Call<ResponseChatThreadReadTime> call, Response<ResponseChatThreadReadTime> response) {

                try {
                    if (response.code() == 200) {

                        mMessageReadTimeList.clear();
                        mMessageReadTimeList.addAll(response.body().getData());

                        // The adapter is stored in a field before the popup opens, because
                        // showPopUpDialog reads that field instead of taking it as a parameter.
                        mChatMessageReadTimeAdapter = new ChatReadTimeAdapter(ChatActivity.this, mMessageReadTimeList, userShared.getUid());
                        ChatActivity.this.showPopUpDialog(message);

                    } else {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        if (!jsonObject.has("message")) {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }

            }

            @Override
            public void onFailure(Call<ResponseChatThreadReadTime> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ChatActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void callChat() {

        new CountDownTimer(50000, 1000) {

            @Override
            public void onFinish() {
                getChat();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();


    }

    /**
     * Builds a white, untitled dialog from custom_readtime_popup that shows the message text over
     * the read-time list; since back presses and outside taps are disabled, only the close icon
     * dismisses it.
     */
    private void showPopUpDialog(String message) {

        final View dialogView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.custom_readtime_popup, null, false);
        final AppCompatDialog alertDialog = new AppCompatDialog(ChatActivity.this, R.style.PopupDialogTheme);
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        alertDialog.setContentView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivPopUpClose);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        RecyclerView relMessageReadTime = (RecyclerView) dialogView.findViewById(R.id.relMessageReadTime);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        relMessageReadTime.setLayoutManager(linearLayoutManager);
        txtMessage.setText(message);
        relMessageReadTime.setAdapter(mChatMessageReadTimeAdapter);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before the superclass teardown.
        progressdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Despite the name, no dialog is shown: it hides the progress dialog if it is visible, then
     * shows a long toast of the title and message joined by ", ".
     */
    private void showErrorDialog(String title, String msg) {

        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(ChatActivity.this, title + ", " + msg, Toast.LENGTH_LONG).show();
    }
}
