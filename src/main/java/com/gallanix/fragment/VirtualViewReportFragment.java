/*
 * Shows one student's exam results and attendance as two plain text lists. The student comes from
 * the "data" argument when present; otherwise the name and id come from the stored signed-in user.
 * Both reports are requested with the same user_id body. load wires each call to its own list,
 * empty view and row formatter, and the two replies fill their lists independently, in whatever
 * order they arrive.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Function;

import retrofit2.Call;

/** A student's exam results and attendance: the "data" Student, else the signed-in student. */
public class VirtualViewReportFragment extends Fragment {
    public VirtualViewReportFragment() {
    }

    /**
     * Factory that passes the given bundle through as the fragment's arguments, which may be null.
     */
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new VirtualViewReportFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual_report, container, false);
        // Arguments are optional. With no bundle or no "data" entry, student stays null and the
        // stored user is shown.
        Student student = getArguments() == null ? null : (Student) getArguments().getSerializable("data");
        UserShared userShared = new UserShared(getActivity());
        ((TextView) view.findViewById(R.id.txt_name)).setText(student != null ? student.getStudentName() : userShared.getUserData().getUserdata().getName());
        JSONObject object = new JSONObject();
        try {
            // The user id is sent as a string in both cases.
            object.put("user_id", student != null ? student.getUserId() : String.valueOf(userShared.getUid()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);
        // Each result row puts exam name, date, mark and total into the string resource. Any
        // missing field shows as "".
        load(dataAPI.getExamVirtualReport(object), view, R.id.list_result, R.id.empty_result, e -> getString(R.string.rep_report_result,
                str(e, "exam_name"), str(e, "exam_date"), str(e, "mark"), str(e, "total_mark")));
        load(dataAPI.getAttandanceVirtualReport(object), view, R.id.list_attendance, R.id.empty_attendance, a -> getString(R.string.rep_report_attendance,
                str(a, "date"), str(a, "batch_name"), str(a, "status")));
        return view;
    }

    /** Fills one list with the rows of the call's "data" array. */
    private void load(Call<JsonObject> call, View view, int listId, int emptyId, Function<JsonObject, String> row) {
        ListView list = view.findViewById(listId);
        // The empty view shows whenever the adapter is empty: before the reply arrives, and when
        // "data" has no items.
        list.setEmptyView(view.findViewById(emptyId));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        call.enqueue(new Reply<JsonObject>(this) {
            public void ok(JsonObject body) {
                // ArrayAdapter.add notifies the list after each item by default, so rows appear
                // without an explicit refresh.
                for (JsonElement e : body.getAsJsonArray("data"))
                    adapter.add(row.apply(e.getAsJsonObject()));
            }
        });
    }

    /**
     * Returns "" for an absent key or a JSON null, never null, so the formatters always get text.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
