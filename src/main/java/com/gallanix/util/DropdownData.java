/*
 * Builds pick dialogs. Each public method gathers rows, either filtered from DataShared or fetched
 * from the backend, and passes them to show. show turns the rows into parallel arrays of ids and
 * names and writes the chosen pair into the target field.
 */
package com.gallanix.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Pick lists for standard, stream, board, medium (from DataShared, loaded by LoadDataService) and
 * subject (asked from the backend). A choice puts the name in the EditText's text and the id in
 * its tag.
 */
public class DropdownData {
    private final Context context;
    private final DataShared dataShared;

    public DropdownData(Context context) {
        this.context = context;
        this.dataShared = new DataShared(context);
    }

    /** type: "stream", "medium" or "board". */
    public void showListTypeDialog(EditText target, String type) {
        // Any other type falls to the board list. The type also names the keys that show reads;
        // for example, "board" reads board_id and board_name.
        JsonArray rows = type.equals("stream") ? dataShared.getStreamList()
                : type.equals("medium") ? dataShared.getMediumList() : dataShared.getBoardList();
        show(target, type, rows);
    }

    /** Standards of the chosen stream (all when none is chosen or a standard names no stream). */
    public void getStd(EditText target, String streamId, Fragment caller) {
        if (!caller.isAdded())
            return;
        JsonArray rows = new JsonArray();
        for (JsonElement e : dataShared.getStandardList()) {
            String rowStream = value(e.getAsJsonObject(), "stream_id");
            // For example, with streamId "2", rows whose stream_id is "2" or absent pass, and a
            // row with "3" is dropped. An empty streamId keeps every row.
            if (streamId.isEmpty() || rowStream.isEmpty() || rowStream.equals(streamId))
                rows.add(e);
        }
        show(target, "standard", rows);
    }

    public void getSubject(final EditText target, String stdId, String streamId, String boardId, String mediumId) {
        JSONObject params = new JSONObject();
        try {
            // Sends the same UserShared institute id that LoadDataService sends. The other four
            // ids are sent as given, empty strings included.
            params.put("institute_id", new UserShared(context).getUserData().getUserdata().getInstituteId());
            params.put("standard_id", stdId);
            params.put("stream_id", streamId);
            params.put("board_id", boardId);
            params.put("medium_id", mediumId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceGenerator.createService(DataAPI.class).getSubject(params).enqueue(new Reply<JsonObject>(context) {
            @Override
            public void ok(JsonObject body) {
                // ok receives the response body, whose "data" array becomes the subject rows.
                show(target, "subject", body.get("data").getAsJsonArray());
            }
        }.fail());
    }

    /** Rows are {type_id, type_name}. */
    private void show(final EditText target, String type, JsonArray rows) {
        // An empty list shows a toast such as "No subject found" instead of a dialog with no
        // items.
        if (rows.size() == 0) {
            Toast.makeText(context, "No " + type + " found", Toast.LENGTH_LONG).show();
            return;
        }
        final String[] ids = new String[rows.size()], names = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            // The keys come from the type name; for example, "medium" reads medium_id and
            // medium_name. A missing key gives an empty string through value.
            ids[i] = value(row, type + "_id");
            names[i] = value(row, type + "_name");
        }
        new AlertDialog.Builder(context)
                .setTitle("Select " + type)
                .setItems(names, (dialog, which) -> {
                    target.setText(names[which]);
                    // The field shows the name while the id stays readable through getTag as a
                    // String.
                    target.setTag(ids[which]);
                })
                .show();
    }

    private static String value(JsonObject row, String key) {
        JsonElement e = row.get(key);
        // Treats a missing key and a JSON null alike as empty. A numeric value comes back in its
        // text form.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
