/*
 * Shows a full-width dialog listing saved accounts read from DataShared. Tapping one logs in again
 * with that account's stored email and password and the saved push token. A 200 response whose
 * user_type is "institute" stores the session, starts LoadDataService and opens MainActivity in a
 * fresh task. A "student" type stores the session and opens StudentMainActivity the same way. Any
 * other outcome dismisses the progress dialog and shows a toast. The add-user button opens
 * LoginActivity and closes the dialog.
 */
package com.gallanix.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.gallanix.LoginActivity;
import com.gallanix.MainActivity;
import com.gallanix.StudentMainActivity;
import com.gallanix.adapter.SingleRecyclerViewAdapter;
import com.gallanix.api.Auth;
import com.gallanix.model.SwitchUser;
import com.gallanix.progressreport124.R;
import com.gallanix.service.LoadDataService;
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

public class SwitchUserDialogFragment extends DialogFragment implements SingleRecyclerViewAdapter.SingleClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private SingleRecyclerViewAdapter mAdapter;
    /**
     * Filled once in onCreateView and never changed afterwards, so an adapter position indexes
     * straight into this list.
     */
    private List<SwitchUser> list = new ArrayList<>();
    private DataShared dataShared;
    private UserShared userShared;
    private ProgressDialog progressdialog;
    private Button add_user;
    private Auth auth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title bar must happen before any content is set on the window, otherwise
        // requestFeature throws; the dialog returned by super has no content yet.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists by onStart, so its size is set here: full screen width, with
            // height following the list content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_custom_dialog, container, false);
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        dataShared = new DataShared(getActivity());
        userShared = new UserShared(getActivity());
        add_user = (Button) view.findViewById(R.id.add_user);
        add_user.setOnClickListener(this);
        auth = ServiceGenerator.createService(Auth.class);
        recyclerView = (RecyclerView) view.findViewById(R.id.single_fragment_recycler_view);
        // A null saved list means no accounts are stored, and the dialog then shows an empty list.
        if (dataShared.getSwitchUserList() != null) {
            list.addAll(dataShared.getSwitchUserList());
        }
        mAdapter = new SingleRecyclerViewAdapter(getActivity(), list);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnItemClickListener(this);


        return view;
    }

    @Override
    public void onItemClickListener(int position, View view) {
        // The stored email and password of the tapped entry are sent again as credentials; nothing
        // is typed by the user.
        SwitchUser user = list.get(position);
        String email = user.getmEmail();
        String password = user.getmPsss();
        // Mode 0 is MODE_PRIVATE. When no token is stored under "regId", the default given here is
        // sent.
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("ah_firebase", 0); // 0 - for private mode
        String fcm = pref.getString("regId", "");
        // "01" is passed as the fixed device_type for every switch.
        login(email, password, "01", fcm);
        // Runs as soon as the request is queued, before any response arrives, so the selection
        // mark does not depend on login success.
        mAdapter.selectedItem();
    }

    public void login(String email, String password, String device_type, String device_token) {
        // The dialog cannot be cancelled, and it stays up until onResponse or onFailure dismisses
        // it.
        progressdialog.show();
        JSONObject jsonObject = new JSONObject();
        // With literal keys, put does not throw here; with org.json, a null value removes that
        // key, so a missing stored password is left out of the body instead of being sent as null.
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("device_type", device_type);
            jsonObject.put("device_token", device_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        auth.login(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Only status 200 counts as success. Any other code, including other 2xx
                    // codes, goes to the error-body branch, and if that body cannot be read or
                    // parsed, the catch shows the generic message.
                    if (response.code() == 200) {
                        if (progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        // A missing "data" object, or a missing "userid" or "user_type" field,
                        // throws and ends in the catch with the generic error.
                        JsonObject data = response.body().get("data").getAsJsonObject();
                        int userId = data.get("userid").getAsInt();
                        String user_type = data.get("user_type").getAsString();
                        if (user_type.equals("institute")) {
                            userShared.setLogin(true, userId);
                            userShared.setUserData(data);
                            // LoadDataService starts after the session is stored, so it runs
                            // against the newly selected institute account.
                            getActivity().startService(new Intent(getActivity(), LoadDataService.class));
                            final Intent intent = new Intent(getActivity(), MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                            // FLAG_ACTIVITY_NEW_TASK, so both clear the earlier account's screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // The host activity is finished as well, so Back cannot return to the
                            // previous account's screen.
                            getActivity().finish();
                        } else if (user_type.equals("student")) {
                            userShared.setLogin(true, userId);
                            userShared.setUserData(data);
                            final Intent intent = new Intent(getActivity(), StudentMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // Any other user_type leaves the stored session untouched; the
                            // progress dialog was already dismissed above.
                            Toast.makeText(getActivity(), "Please Enter Institute Login!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The error body is read once as a string and parsed as JSON; its
                        // "message" field is shown when the server sends one.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        if (object.has("message")) {
                            showErrorDialog(getString(R.string.failed), object.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    // This also covers exceptions thrown before the dismiss above, since
                    // showErrorDialog closes the progress dialog first.
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called on network or conversion failure with no HTTP response, so no server
                // message is available.
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Despite the name, a long toast joining title and description with a comma is shown instead
     * of a dialog, after the progress dialog is closed.
     */
    private void showErrorDialog(String title, String description) {
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(getActivity(), title + ", " + description, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // Only the add-user button is wired to this listener, so one case is enough.
        switch (view.getId()) {
            case R.id.add_user:
                // LoginActivity opens on top of the current screen without finishing it, and the
                // dialog is dismissed.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                dismiss();
        }
    }

}
