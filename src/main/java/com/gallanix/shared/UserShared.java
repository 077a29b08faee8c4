/*
 * Keeps the session in the "user_shared" preferences. setLogin writes the flag and the id
 * together, and setUserData stores the raw login object. getUserData parses that object into a
 * User with Gson.
 */
package com.gallanix.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanix.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The signed-in user: login flag, user id and the login "data" object. */
public class UserShared {
    private static final String LOGIN = "is_login", UID = "uid", USER = "user_data";
    private final SharedPreferences pref;

    public UserShared(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("user_shared", Context.MODE_PRIVATE);
    }

    public void setLogin(boolean login, int userId) {
        pref.edit().putBoolean(LOGIN, login).putInt(UID, userId).apply();
    }

    public boolean isLogin() {
        return pref.getBoolean(LOGIN, false);
    }

    public int getUid() {
        return pref.getInt(UID, 0);
    }

    public void setUserData(JsonObject data) {
        pref.edit().putString(USER, data.toString()).apply();
    }

    /** Empty User (blank ids) when nobody is signed in. */
    public User getUserData() {
        // Reads "{}" when nothing is stored, which Gson turns into a User with default field
        // values.
        User user = new Gson().fromJson(pref.getString(USER, "{}"), User.class);
        return user == null ? new User() : user;
    }

    public void logout() {
        // Clears the flag, the id and the user data together. DataShared and the push token live
        // in other preference files, and this call does not touch them.
        pref.edit().clear().apply();
    }
}
