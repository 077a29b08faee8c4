/*
 * Lets an institute enter marks for the one exam passed in the arguments. On creation it loads
 * that exam's students for the stored institute and builds one row per student inside
 * lnr_students, tagging each row with the student's user id. save later walks those same rows, so
 * the tag and the mark box are the only link between what was loaded and what is sent. Each
 * filled-in mark is checked against the exam total before the whole batch goes out in a single
 * request.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Exam;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks of one exam (data Exam): a mark box per student of the exam's batch; save sends those
 * filled in, refusing any above the exam's total.
 */
public class ResultFragment extends Fragment {
    private Exam exam;
    private String instituteId;
    private LinearLayout lnr_students;

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new ResultFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        // The arguments must hold a serializable Exam under "data". Its name, total and id are
        // read from it throughout.
        exam = (Exam) getArguments().getSerializable("data");
        // Institute id of the stored user, sent with both the student load and the save.
        instituteId = new UserShared(getActivity()).getUserData().getUserdata().getInstituteId();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(exam.getExamName() + " (" + exam.getTotalMark() + ")");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        lnr_students = view.findViewById(R.id.lnr_students);
        view.findViewById(R.id.txt_save).setOnClickListener(v -> save());
        getStudents();
        return view;
    }

    private void getStudents() {
        JSONObject object = Reply.json("institute_id", instituteId, "exam_id", exam.getExamId());
        ServiceGenerator.createService(DataAPI.class).getExamStudent(object).enqueue(new Reply<JsonObject>(this) {
            @Override
            public void ok(JsonObject body) {
                // Clears rows from any earlier load so a reload does not duplicate students.
                lnr_students.removeAllViews();
                // Each row keeps the student's id in its tag; the mark box shows the stored mark.
                for (JsonElement e : body.get("data").getAsJsonArray()) {
                    JsonObject s = e.getAsJsonObject();
                    View row = getLayoutInflater().inflate(R.layout.item_result, lnr_students, false);
                    row.setTag(s.get("user_id").getAsString());
                    ((TextView) row.findViewById(R.id.txt_student_name)).setText(s.get("student_name").getAsString());
                    ((EditText) row.findViewById(R.id.edit_mark)).setText(s.get("mark").getAsString());
                    lnr_students.addView(row);
                }
                // An empty "data" array leaves no rows and only shows a toast.
                if (lnr_students.getChildCount() == 0)
                    Toast.makeText(getActivity(), R.string.tabs_no_students, Toast.LENGTH_SHORT).show();
            }
        }.fail());
    }

    private void save() {
        JSONArray result = new JSONArray();
        // The total is parsed once, and marks are compared as doubles while the typed text is what
        // gets sent. For example, "45.5" against a total of "50" passes.
        double total = Double.parseDouble(exam.getTotalMark());
        try {
            for (int i = 0; i < lnr_students.getChildCount(); i++) {
                View row = lnr_students.getChildAt(i);
                String mark = ((EditText) row.findViewById(R.id.edit_mark)).getText().toString().trim();
                // Blank boxes are skipped, so only students with a mark are sent. A student whose
                // box was cleared is simply left out.
                if (mark.isEmpty())
                    continue;
                // The first mark above the total stops the whole save with a toast naming that
                // student, and nothing is sent. For example, with a total of 50 and marks 45 and
                // 60, the second row triggers the toast and no request is made.
                if (Double.parseDouble(mark) > total) {
                    String name = ((TextView) row.findViewById(R.id.txt_student_name)).getText().toString();
                    Toast.makeText(getActivity(), getString(R.string.tabs_mark_above_total, name, exam.getTotalMark()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pairs the typed mark, as a string, with the user id from the row's tag.
                result.put(new JSONObject().put("user_id", row.getTag().toString()).put("mark", mark));
            }
        } catch (JSONException | NumberFormatException e) {
            // One non-numeric mark discards every mark collected so far. The empty check below
            // then reports "enter marks" and nothing is sent.
            result = new JSONArray(); // a mark that is no number
        }
        // Also reached when every box is blank.
        if (result.length() == 0) {
            Toast.makeText(getActivity(), R.string.tabs_enter_marks, Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceGenerator.createService(DataAPI.class).addExamResult(Reply.json("institute_id", instituteId, "exam_id", exam.getExamId(),
                "result", result)).enqueue(Reply.finish(this));
    }
}
