/*
 * Shows a full-screen splash for two seconds, then routes by the stored session: a logged-in
 * institute user gets LoadDataService started and MainActivity opened, any other logged-in user
 * gets StudentMainActivity, and a logged-out user gets LoginActivity. Separately, getStandard
 * starts a chain of four Retrofit requests, each keyed by the stored institute id. Each successful
 * reply stores its data array through DataShared and triggers the next request, and the last one
 * opens MainActivity. A failure at any step stops the chain and is reported as a long toast
 * through showErrorDialog.
 */
package com.gallanix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Userdata;
import com.gallanix.progressreport124.R;
import com.gallanix.service.LoadDataService;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";
    /**
     * Splash delay in milliseconds, passed to postDelayed; 2000 keeps the splash on screen for two
     * seconds.
     */
    private static int splashInterval = 2000;
    private UserShared userShared;
    private DataShared dataShared;
    private DataAPI dataAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and fullscreen flag above are set before setContentView, which
        // Android requires for requestWindowFeature.
        setContentView(R.layout.splash_screen);
        userShared = new UserShared(this);
        dataShared = new DataShared(this);

        // One Retrofit service instance is shared by all four request methods.
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        // The routing runs on the main thread after the delay; the activity finishes in every
        // branch, so back cannot return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userShared.isLogin()) {
                    // Only the exact, case-sensitive user type institute goes to the institute
                    // screens; every other value goes to StudentMainActivity.
                    if (userShared.getUserData().getUserType().equals("institute")) {
                        // The data-loading service is started only for institute users, before
                        // MainActivity opens.
                        startService(new Intent(SplashScreenActivity.this, LoadDataService.class));
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else
                        startActivity(new Intent(SplashScreenActivity.this, StudentMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }
        }, splashInterval);

    }

    /**
     * First step of the request chain: sends institute_id, and on HTTP 200 saves the data array as
     * the standard list, then calls getStream. The JSONException catch only logs, so a failed put
     * would send the object without that key.
     */
    public void getStandard() {
        Userdata userdata = userShared.getUserData().getUserdata();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", userdata.getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.getStandard(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    // Only status 200 counts as success; any other code is handled as an error.
                    if (response.code() == 200) {
                        JsonArray details = response.body().get("data").getAsJsonArray();
                        dataShared.setStandardList(details);
                        getStream();

                    } else {
                        // The error body is parsed as JSON; when it has a message field, that text
                        // is shown under the failed heading, otherwise the generic retry text is
                        // shown.
                        String errorBody = response.errorBody().string();
                        JSONObject mainObject = new JSONObject(errorBody);
                        if (mainObject.has("message")) {
                            showErrorDialog(getString(R.string.failed), (mainObject.getString("message")));

                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }

                    }
                } catch (Exception e) {
                    // Any exception in the handler, such as a null body, a missing or non-array
                    // data field, or an error body that is not JSON, ends in the generic toast and
                    // stops the chain.
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures never reach onResponse, so they also end the
                // chain with the generic toast.
                showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
            }
        });

    }

    /**
     * Second step: same request shape as getStandard, storing the stream list and then calling
     * getBoard.
     */
    public void getStream() {
        Userdata userdata = userShared.getUserData().getUserdata();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", userdata.getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.getStream(jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    if (response.code() == 200) {
                        // The stored list is whatever array the server sent, so an empty array is
                        // saved as empty and the chain still continues.
                        JsonArray details = response.body().get("data").getAsJsonArray();
                        dataShared.setStreamList(details);
                        getBoard();

                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject mainObject = new JSONObject(errorBody);
                        if (mainObject.has("message")) {
                            showErrorDialog(getString(R.string.failed), (mainObject.getString("message")));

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
                showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
            }
        });

    }

    /**
     * Third step: stores the board list, then calls getMedium.
     */
    public void getBoard() {
        Userdata userdata = userShared.getUserData().getUserdata();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", userdata.getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.getBoard(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    if (response.code() == 200) {
                        JsonArray details = response.body().get("data").getAsJsonArray();
                        dataShared.setBoardList(details);
                        getMedium();

                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject mainObject = new JSONObject(errorBody);
                        if (mainObject.has("message")) {
                            showErrorDialog(getString(R.string.failed), (mainObject.getString("message")));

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
                showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
            }
        });
    }

    /**
     * Last step: stores the medium list and only then opens MainActivity and finishes the splash,
     * so the main screen starts with all four lists saved.
     */
    public void getMedium() {
        Userdata userdata = userShared.getUserData().getUserdata();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", userdata.getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.getMedium(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    if (response.code() == 200) {
                        JsonArray details = response.body().get("data").getAsJsonArray();
                        dataShared.setMediumlist(details);
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();

                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject mainObject = new JSONObject(errorBody);
                        if (mainObject.has("message")) {
                            showErrorDialog(getString(R.string.failed), (mainObject.getString("message")));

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
                showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
            }
        });

    }


    /**
     * Shows errors as one long toast joining heading and message with a comma and a space; for
     * example, heading Oops and message Retry give Oops, Retry.
     */
    private void showErrorDialog(String heading, String message) {

        Toast.makeText(this, heading + ", " + message, Toast.LENGTH_LONG).show();

    }

}
