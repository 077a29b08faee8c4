/*
 * Signs a user in. initialize builds the progress dialog, the two preference helpers and the
 * Retrofit Auth service, and starts an async push-token lookup that fills token. Tapping the login
 * text checks that email and password are not empty, then login posts them as JSON with device
 * type "01" and a device token. On HTTP 200 the response's user_type picks the route: institute
 * and student users get their session and credentials stored and go to their own main screen as a
 * fresh task, and any other type only gets a toast. Other statuses and exceptions end in
 * showErrorDialog.
 */
package com.gallanix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.gallanix.api.Auth;
import com.gallanix.progressreport124.R;
import com.gallanix.service.LoadDataService;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.subhrajyoti.passwordview.PasswordView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText editEmail;
    private PasswordView editpassword;
    private TextView txtlogin;
    private Auth auth;
    /**
     * Set not cancellable, so only the response, failure and error paths can take it down.
     */
    private ProgressDialog progressdialog;
    private UserShared userShared;
    private DataShared dataShared;
    /**
     * Stays null until the instance-id lookup succeeds, and is never cleared again.
     */
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initialize();
    }

    /**
     * auth is created before the click listener is attached, so a tap can never reach login while
     * auth is still null.
     */
    public void initialize(){
        progressdialog = new ProgressDialog(this);
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        dataShared = new DataShared(this);
        editEmail = (EditText)findViewById(R.id.editemail);
        editpassword = (PasswordView)findViewById(R.id.editpassword);
        editpassword.setTypeface(Typeface.DEFAULT);
        txtlogin = (TextView)findViewById(R.id.txtlogin);
        userShared = new UserShared(this);

        // The lookup is asynchronous, so a tap made before it answers still goes ahead without it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the warning is logged and token keeps its earlier value,
                        // often null.
                        if (!task.isSuccessful()) {
                            Log.w("Login", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        Log.d("LOGIN", token);
                    }
                });
        auth = ServiceGenerator.createService(Auth.class);
        txtlogin.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        if(view == txtlogin){
            String email = editEmail.getText().toString();
            String pass = editpassword.getText().toString();
            // Only empty strings are rejected. Whitespace-only input is sent to the server as
            // typed.
            if(!email.equals("") && !pass.equals("")){
                SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0); // 0 - for private mode
                // Until the instance-id lookup answers, or when it fails, the stored push token is sent.
                login(email, pass, "01", token != null ? token : pref.getString("regId", ""));
            }else{
                Toast.makeText(this, "Please Enter Emailid & Password !!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the dialog, builds the request body and sends it asynchronously. Every path through
     * the callback either dismisses the dialog or moves to another screen.
     */
    public void login(String email, String pass, String type, String regId){
        progressdialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", pass);
            jsonObject.put("device_type", type);
            jsonObject.put("device_token", regId);
        } catch (JSONException e) {
            // If a put fails the trace is printed and the partly filled object is still sent.
            e.printStackTrace();
        }
        Call<JsonObject> call = auth.login(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try
                {
                    // Only status 200 counts as success. Any other status, other 2xx codes
                    // included, goes to the error branch.
                    if(response.code() == 200){
                        if(progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        // A missing data object, userid or user_type throws here, and the catch
                        // turns it into the generic error toast.
                        JsonObject jsonObject = response.body().get("data").getAsJsonObject();
                        int userId = jsonObject.get("userid").getAsInt();
                        String user_type = jsonObject.get("user_type").getAsString();
                        // Example: user_type "institute" opens MainActivity, "student" opens
                        // StudentMainActivity, and "parent" only shows the toast and stores
                        // nothing.
                        if(user_type.equals("institute")){
                            userShared.setLogin(true, userId);
                            userShared.setUserData(jsonObject);
                            // Saves the same email and password that were just sent, together with
                            // the returned user id.
                            dataShared.setSwitchuser(email, pass, userId);
                            // Only institute logins start LoadDataService.
                            startService(new Intent(LoginActivity.this, LoadDataService.class));
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // CLEAR_TASK wipes the back stack, so back from the main screen cannot
                            // return to login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }else if(user_type.equals("student")){
                            userShared.setLogin(true, userId);
                            userShared.setUserData(jsonObject);
                            dataShared.setSwitchuser(email, pass, userId);
                            Intent intent = new Intent(LoginActivity.this, StudentMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }else{
                            Toast.makeText(LoginActivity.this,"Please Enter Institute Login!!",Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        // The error body is parsed as JSON. A body that is not JSON throws and
                        // gets the generic message.
                        String errorJson = response.errorBody().string();
                        JSONObject errObj = new JSONObject(errorJson);

                        // When the server sends a message, the toast reads the failed title, a
                        // comma, then that message.
                        if (errObj.has("message")) {
                            showErrorDialog(getString(R.string.failed), errObj.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                }catch (Exception e){
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(LoginActivity.this,"Fail",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a long toast of the form "title, msg", not a dialog, and first dismisses the progress
     * dialog if it is still up.
     */
    private void showErrorDialog(String title, String msg) {
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(this, title+", "+msg, Toast.LENGTH_LONG).show();
    }
}
