/*
 * Wraps the "data_shared" preferences file. Each setter writes the JSON text of a server array or
 * object under a fixed key, and each getter parses that text back with Gson. Nothing is cached in
 * memory, so every get builds new objects. A list that was never set reads as "[]" and gives an
 * empty result. The switch user list is the only value this class edits itself: it reads the whole
 * list, changes it and writes it all back.
 */
package com.gallanix.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanix.model.Batch;
import com.gallanix.model.ChatThread;
import com.gallanix.model.Dashboard;
import com.gallanix.model.Exam;
import com.gallanix.model.GalleryImage;
import com.gallanix.model.Material;
import com.gallanix.model.Student;
import com.gallanix.model.SwitchUser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Last loaded server data (lists, dashboard, dropdown lists) and the saved accounts of the switch
 * user dialog. Each setX(JsonArray) is read back by getX() as models.
 */
public class DataShared {
    private final SharedPreferences pref;
    private final Gson gson = new Gson();

    public DataShared(Context context) {
        // Uses the application context, so holding an instance does not keep an activity alive.
        pref = context.getApplicationContext().getSharedPreferences("data_shared", Context.MODE_PRIVATE);
    }

    private void put(String key, JsonElement value) {
        // apply writes to disk in the background, but a get made right after already sees the new
        // value in memory.
        pref.edit().putString(key, value.toString()).apply();
    }

    private <T> ArrayList<T> list(String key, Type type) {
        // Gson returns null for an empty string or for "null", which is why the fallback below
        // exists.
        ArrayList<T> list = gson.fromJson(pref.getString(key, "[]"), type);
        return list == null ? new ArrayList<T>() : list;
    }

    public void setBatchList(JsonArray a) { put("batch", a); }
    public List<Batch> getBatchList() { return list("batch", new TypeToken<ArrayList<Batch>>() {}.getType()); }

    public void setExamList(JsonArray a) { put("exam", a); }
    public List<Exam> getExamList() { return list("exam", new TypeToken<ArrayList<Exam>>() {}.getType()); }

    public void setMaterialList(JsonArray a) { put("material", a); }
    public List<Material> getMaterialList() { return list("material", new TypeToken<ArrayList<Material>>() {}.getType()); }

    public void setGalleryList(JsonArray a) { put("gallery", a); }
    public List<GalleryImage> getGalleryList() { return list("gallery", new TypeToken<ArrayList<GalleryImage>>() {}.getType()); }

    public void setStudentList(JsonArray a) { put("student", a); }
    public List<Student> getStudentList() { return list("student", new TypeToken<ArrayList<Student>>() {}.getType()); }

    public void setChatThread(JsonArray a) { put("chat_thread", a); }
    public ArrayList<ChatThread> getChatThread() { return list("chat_thread", new TypeToken<ArrayList<ChatThread>>() {}.getType()); }

    public void setDashBoad(JsonObject o) { put("dashboard", o); }
    /** null until a dashboard has been loaded. */
    public Dashboard getDashboard() { return gson.fromJson(pref.getString("dashboard", null), Dashboard.class); }

    // Dropdown lists: rows {standard_id, standard_name[, stream_id]}, {stream_id, stream_name},
    // {board_id, board_name}, {medium_id, medium_name}.
    public void setStandardList(JsonArray a) { put("standard", a); }
    public JsonArray getStandardList() { return array("standard"); }

    public void setStreamList(JsonArray a) { put("stream", a); }
    public JsonArray getStreamList() { return array("stream"); }

    public void setBoardList(JsonArray a) { put("board", a); }
    public JsonArray getBoardList() { return array("board"); }

    public void setMediumlist(JsonArray a) { put("medium", a); }
    public JsonArray getMediumList() { return array("medium"); }

    private JsonArray array(String key) {
        // Parses the text again on every call, so changing the returned array leaves the stored
        // value unchanged until a setter writes it.
        return JsonParser.parseString(pref.getString(key, "[]")).getAsJsonArray();
    }

    /** Saves (or updates) an account that signed in on this device. */
    public void setSwitchuser(String email, String pass, int userId) {
        ArrayList<SwitchUser> users = getSwitchUserList();
        // Walks backwards so that removing index i does not skip the next entry. An entry that
        // matches by id, or by email ignoring case, is removed, so an account is never listed
        // twice. For example, with [A id 5, B id 7], saving id 7 with a new password removes B and
        // then appends the new entry.
        for (int i = users.size() - 1; i >= 0; i--)
            if (users.get(i).getmUserId() == userId || users.get(i).getmEmail().equalsIgnoreCase(email))
                users.remove(i);
        // Appended at the end, so the list runs in order of most recent save.
        users.add(new SwitchUser(email, pass, userId));
        // toJsonTree writes the fields email, password and userid, which list() later reads back
        // under the same names.
        put("switch_user", gson.toJsonTree(users));
    }

    public void deleteSwitchuser(int userId) {
        // Matches only the id here, unlike setSwitchuser. Deleting an id that is not in the list
        // rewrites the list unchanged.
        ArrayList<SwitchUser> users = getSwitchUserList();
        for (int i = users.size() - 1; i >= 0; i--)
            if (users.get(i).getmUserId() == userId)
                users.remove(i);
        put("switch_user", gson.toJsonTree(users));
    }

    public ArrayList<SwitchUser> getSwitchUserList() {
        return list("switch_user", new TypeToken<ArrayList<SwitchUser>>() {}.getType());
    }
}
