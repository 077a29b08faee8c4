/*
 * Runs a chain of four requests on start. After checking the login, it builds one institute_id
 * parameter object and calls load for step 0. Each successful response stores its data array and
 * then calls load with the next step. Responses arrive on Retrofit callbacks, so the fields set in
 * onStartCommand are shared by the whole chain.
 */
package com.gallanix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gallanix.api.DataAPI;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the institute's standard, stream, board and medium lists into DataShared, one after the
 * other, then stops. A failed step ends the chain (the lists keep their last values).
 */
public class LoadDataService extends Service {
    private static final String TAG = "LoadDataService";
    private DataAPI dataAPI;
    private DataShared dataShared;
    private JSONObject params;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserShared userShared = new UserShared(this);
        // Without a login there is no institute id to send, so the service stops at once.
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        if (!userShared.isLogin()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        dataShared = new DataShared(this);
        params = new JSONObject();
        try {
            params.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Queues the standard request and returns before any response arrives.
        load(0);
        return START_NOT_STICKY;
    }

    /** step 0 standard, 1 stream, 2 board, 3 medium. */
    private void load(final int step) {
        // Any step above 2 selects the medium request, so step 3 is the last one.
        Call<JsonObject> call = step == 0 ? dataAPI.getStandard(params) : step == 1 ? dataAPI.getStream(params)
                : step == 2 ? dataAPI.getBoard(params) : dataAPI.getMedium(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        // Throws when the body is null or has no "data" array. The catch below
                        // logs it, and the service stops without running the later steps.
                        JsonArray data = response.body().get("data").getAsJsonArray();
                        if (step == 0) dataShared.setStandardList(data);
                        else if (step == 1) dataShared.setStreamList(data);
                        else if (step == 2) dataShared.setBoardList(data);
                        else dataShared.setMediumlist(data);
                        // Steps 0 to 2 start the next step and return before stopSelf; for
                        // example, step 1 stores the streams and then calls load(2). Only step 3,
                        // an error status or an exception falls through to stop the service.
                        if (step < 3) {
                            load(step + 1);
                            return;
                        }
                    } else {
                        Log.w(TAG, "step " + step + ": HTTP " + response.code());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "step " + step, e);
                }
                stopSelf();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w(TAG, "step " + step, t);
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so nothing binds to this service; it only runs when started.
        return null;
    }
}
