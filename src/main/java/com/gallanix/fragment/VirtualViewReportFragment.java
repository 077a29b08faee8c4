package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A student's exam results and attendance: the "data" Student, else the signed-in student. */
public class VirtualViewReportFragment extends Fragment {
    public VirtualViewReportFragment() {
    }

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new VirtualViewReportFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual_report, container, false);
        Student student = getArguments() == null ? null : (Student) getArguments().getSerializable("data");
        UserShared userShared = new UserShared(getActivity());
        ((TextView) view.findViewById(R.id.txt_name)).setText(student != null ? student.getStudentName() : userShared.getUserData().getUserdata().getName());
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", student != null ? student.getUserId() : String.valueOf(userShared.getUid()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);
        load(dataAPI.getExamVirtualReport(object), view, R.id.list_result, R.id.empty_result, e -> getString(R.string.rep_report_result,
                str(e, "exam_name"), str(e, "exam_date"), str(e, "mark"), str(e, "total_mark")));
        load(dataAPI.getAttandanceVirtualReport(object), view, R.id.list_attendance, R.id.empty_attendance, a -> getString(R.string.rep_report_attendance,
                str(a, "date"), str(a, "batch_name"), str(a, "status")));
        return view;
    }

    /** Fills one list with the rows of the call's "data" array. */
    private void load(Call<JsonObject> call, View view, int listId, int emptyId, Function<JsonObject, String> row) {
        ListView list = view.findViewById(listId);
        list.setEmptyView(view.findViewById(emptyId));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                try {
                    if (response.code() == 200) {
                        for (JsonElement e : response.body().getAsJsonArray("data"))
                            adapter.add(row.apply(e.getAsJsonObject()));
                    } else {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("message"))
                            showError(getString(R.string.failed), jObjError.getString("message"));
                        else
                            showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                    }
                } catch (Exception e) {
                    showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded())
                    showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
            }
        });
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private void showError(String title, String message) {
        Toast.makeText(getActivity(), title + ", " + message, Toast.LENGTH_LONG).show();
    }
}
