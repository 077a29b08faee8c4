/*
 * Shows the students of one batch as a multiple-choice list and posts the ticked ones as present
 * for a chosen date. onCreateView reads the Batch from the "data" argument and the institute id
 * from UserShared, and fills the date field with today's date. It then calls getStudents, which
 * loads the batch's students through DataShared into the students field. The order of that field
 * matches the list rows, so save can map each checked position back to a student and send their
 * user ids.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Batch;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Attendance of one batch (data Batch) for a date (today by default): tick who is present, save.
 */
public class AttendanceFragment extends Fragment {
    private Batch batch;
    private String instituteId;
    private EditText edit_date;
    private ListView list_students;
    /**
     * Index i here is list row i. Only getStudents refills it, and always in the adapter's order,
     * so save can read the checked state by the same index.
     */
    private final List<Student> students = new ArrayList<>();

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AttendanceFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        // The "data" argument must hold a Batch, because the next lines dereference it without a
        // check.
        batch = (Batch) getArguments().getSerializable("data");
        instituteId = new UserShared(getActivity()).getUserData().getUserdata().getInstituteId();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(batch.getBatchName());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        edit_date = view.findViewById(R.id.edit_date);
        // Locale.US keeps the yyyy-MM-dd text in ASCII digits whatever the device language is.
        edit_date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        edit_date.setOnClickListener(v -> AddExamFragment.pickDate(edit_date));
        list_students = view.findViewById(R.id.list_students);
        // Multiple-choice mode lets isItemChecked report each row on its own, which save relies
        // on.
        list_students.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list_students.setEmptyView(view.findViewById(R.id.txt_empty));
        view.findViewById(R.id.txt_save).setOnClickListener(v -> save());
        getStudents();
        return view;
    }

    private void getStudents() {
        JSONObject object = Reply.json("institute_id", instituteId, "batch_id", batch.getBatchId());
        ServiceGenerator.createService(DataAPI.class).getBatchStudent(object).enqueue(new Reply<JsonObject>(this) {
            @Override
            public void ok(JsonObject body) {
                DataShared dataShared = new DataShared(getActivity());
                // The array is stored in DataShared and read back as Student objects. The field is
                // cleared first so that a repeated load does not duplicate rows.
                dataShared.setStudentList(body.get("data").getAsJsonArray());
                students.clear();
                students.addAll(dataShared.getStudentList());
                List<String> names = new ArrayList<>();
                for (Student s : students)
                    names.add(s.getStudentName());
                // Names are added in the same order as students, which keeps row positions and
                // student indexes aligned.
                list_students.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
            }
        }.fail());
    }

    private void save() {
        // This is hit when the batch has no students or the load has not finished yet; no request
        // is sent.
        if (students.isEmpty()) {
            Toast.makeText(getActivity(), R.string.tabs_no_students, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ticked students' ids, joined by commas; the unticked ones are stored as absent.
        StringBuilder present = new StringBuilder();
        for (int i = 0; i < students.size(); i++)
            if (list_students.isItemChecked(i))
                present.append(present.length() == 0 ? "" : ",").append(students.get(i).getUserId());
        // The date is sent as the trimmed field text, whether it came from today's default or from
        // the picker.
        ServiceGenerator.createService(DataAPI.class).addBatchAttandance(Reply.json("institute_id", instituteId, "batch_id", batch.getBatchId(),
                "date", edit_date.getText().toString().trim(), "present", present.toString())).enqueue(Reply.finish(this));
    }
}
