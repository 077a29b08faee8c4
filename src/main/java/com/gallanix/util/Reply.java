/*
 * Adapts Retrofit callbacks so callers write only the success path in ok(). Every answer or
 * transport failure first closes the optional progress dialog and calls done(). It then stops
 * silently if a bound fragment is no longer added, and only after that chooses between ok(), the
 * backend's error message and the generic error text. waiting() and fail() return this, so they
 * chain onto construction before the instance is handed to enqueue.
 */
package com.gallanix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallanix.progressreport124.R;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Runs ok() on a 200 answer; otherwise toasts the backend's "message" or the generic error. */
public abstract class Reply<T> implements Callback<T> {
    private final Context c;
    /**
     * Null when built from a Context; when set, its isAdded() state gates all UI work after an
     * answer.
     */
    private Fragment f;
    private ProgressDialog wait;
    private boolean fail;

    public Reply(Context c) { this.c = c; }

    /** Shows nothing once f has left its activity. */
    public Reply(Fragment f) {
        this(f.getActivity());
        this.f = f;
    }

    public abstract void ok(T body) throws Exception;

    /** Called first on any answer or failure. */
    public void done() { }

    /** Behind a progress dialog until the answer. */
    public Reply<T> waiting() {
        wait = ProgressDialog.show(c, null, "Please Wait....");
        return this;
    }

    /** A short "Fail" when no answer comes, instead of the generic error. */
    public Reply<T> fail() {
        fail = true;
        return this;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> r) {
        // The dialog is dismissed before the isAdded() check, so it closes even when the fragment
        // has gone.
        if (wait != null) wait.dismiss();
        done();
        if (f != null && !f.isAdded()) return;
        // Only exactly 200 reaches ok(); any other code, including other 2xx ones, is shown as a
        // failure.
        if (r.code() != 200) {
            failed(c, r);
            return;
        }
        try {
            ok(r.body());
        } catch (Exception e) {
            toast(oops(c));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (wait != null) wait.dismiss();
        done();
        if (f != null && !f.isAdded()) return;
        if (fail) Toast.makeText(c, "Fail", Toast.LENGTH_SHORT).show();
        else toast(oops(c));
    }

    public void toast(String m) { Toast.makeText(c, m, Toast.LENGTH_LONG).show(); }

    /** A non-200 answer: "Failed, " and the backend's "message", or the generic error. */
    public static void failed(Context c, Response<?> r) {
        String text = oops(c);
        try {
            JSONObject err = new JSONObject(r.errorBody().string());
            // With no error body, unparsable JSON or no "message" key, the generic text set above
            // is kept.
            if (err.has("message")) text = c.getString(R.string.failed) + ", " + err.getString("message");
        } catch (Exception ignored) {
            // the generic error
        }
        Toast.makeText(c, text, Toast.LENGTH_LONG).show();
    }

    private static String oops(Context c) {
        return c.getString(R.string.oops) + ", " + c.getString(R.string.something_went_wrong_please_try_again);
    }

    /** Toasts the backend's message and closes the host activity; "Fail" when no answer comes. */
    public static Reply<JsonObject> finish(Fragment f) {
        return new Reply<JsonObject>(f) {
            public void ok(JsonObject body) {
                Toast.makeText(f.getActivity(), body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                f.getActivity().finish();
            }
        }.fail();
    }

    /** A request object from key, value pairs. */
    public static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            // Arguments alternate key then value, so keys must be Strings and the count must be
            // even.
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
