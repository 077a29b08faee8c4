/*
 * Screen for creating or changing an exam. onCreateView reads the arguments to choose the mode,
 * prefills the fields in edit mode and wires the date field, the batch field and the add button;
 * save then checks the fields and posts either addExam or updateExam. The batch field keeps the
 * chosen name as its text and the batch id as its tag, and save treats a null tag as no batch
 * chosen. pickDate and pickBatch are static and need only the field, so AddStudentFragment reuses
 * pickBatch.
 */
package com.gallanix.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Batch;
import com.gallanix.model.Exam;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds (type "add") or edits (type "edit", data Exam) an exam: name, date, total mark and batch.
 */
public class AddExamFragment extends Fragment {
    private EditText edit_exam_name, edit_exam_date, edit_total_mark, edit_batch;
    /**
     * Null in add mode; whether it is set decides both the exam_id key and which endpoint save
     * calls.
     */
    private Exam exam;

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AddExamFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_exam, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        edit_exam_name = view.findViewById(R.id.edit_exam_name);
        edit_exam_date = view.findViewById(R.id.edit_exam_date);
        edit_total_mark = view.findViewById(R.id.edit_total_mark);
        edit_batch = view.findViewById(R.id.edit_batch);
        // Any arguments other than type "edit", including none at all, open the add form.
        if (getArguments() != null && "edit".equals(getArguments().getString("type"))) {
            // Edit mode expects an Exam under "data"; every prefill below reads from it.
            exam = (Exam) getArguments().getSerializable("data");
            toolbar.setTitle("EDIT EXAM");
            ((android.widget.TextView) view.findViewById(R.id.txt_add)).setText("UPDATE");
            edit_exam_name.setText(exam.getExamName());
            edit_exam_date.setText(exam.getExamDate());
            edit_total_mark.setText(exam.getTotalMark());
            edit_batch.setText(exam.getBatchName());
            // The tag taken from the exam's batch id lets save pass its batch check without a new
            // pick.
            edit_batch.setTag(exam.getBatchId());
        } else {
            toolbar.setTitle("ADD NEW EXAM");
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        edit_exam_date.setOnClickListener(v -> pickDate(edit_exam_date));
        edit_batch.setOnClickListener(v -> pickBatch(edit_batch));
        view.findViewById(R.id.txt_add).setOnClickListener(v -> save());
        return view;
    }

    /** A date picker writing yyyy-MM-dd into the field. */
    static void pickDate(final EditText field) {
        Calendar c = Calendar.getInstance();
        // DatePickerDialog reports a zero-based month, hence m + 1: m = 0 and d = 5 give text
        // ending in -01-05, and %04d pads the year to four digits. Locale.US keeps the digits
        // ASCII whatever the device locale is. The picker opens on today's date, not on a date
        // already in the field.
        new DatePickerDialog(field.getContext(), (p, y, m, d) -> field.setText(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Asks batch/getBatch and lets the user choose one: name into the field's text, id into its tag. */
    static void pickBatch(final EditText field) {
        // The field's own context serves for the stored user data, the request callback and the
        // dialog, so the method needs no fragment.
        final Context context = field.getContext();
        JSONObject object = Reply.json("institute_id", new UserShared(context).getUserData().getUserdata().getInstituteId(), "search", "", "page", "");
        ServiceGenerator.createService(DataAPI.class).getBatch(object).enqueue(new Reply<JsonObject>(context) {
            @Override
            public void ok(JsonObject body) {
                DataShared dataShared = new DataShared(context);
                dataShared.setBatchList(body.get("data").getAsJsonArray());
                // The array is stored through DataShared and read back as Batch objects; names is
                // built in that same order, so the index which picks the matching name and id.
                final List<Batch> batches = dataShared.getBatchList();
                String[] names = new String[batches.size()];
                for (int i = 0; i < names.length; i++)
                    names[i] = batches.get(i).getBatchName();
                // Choosing an item overwrites both text and tag, replacing a batch chosen earlier
                // or prefilled in edit mode.
                new AlertDialog.Builder(context).setTitle(R.string.select_batch).setItems(names, (d, which) -> {
                    field.setText(names[which]);
                    field.setTag(batches.get(which).getBatchId());
                }).show();
            }
        }.fail());
    }

    private void save() {
        String name = edit_exam_name.getText().toString().trim(), date = edit_exam_date.getText().toString().trim();
        String total = edit_total_mark.getText().toString().trim();
        // Each text is trimmed first, so a whitespace-only entry counts as empty; the batch counts
        // only through its tag, which pickBatch or the edit prefill sets.
        if (name.isEmpty() || date.isEmpty() || total.isEmpty() || edit_batch.getTag() == null) {
            Toast.makeText(getActivity(), R.string.tabs_fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        // If a put throws, the keys after it are absent but the request is still sent.
        try {
            object.put("institute_id", new UserShared(getActivity()).getUserData().getUserdata().getInstituteId());
            object.put("exam_name", name);
            object.put("exam_date", date);
            object.put("total_mark", total);
            // The tag is sent as its string form, whatever type was stored in it.
            object.put("batch_id", edit_batch.getTag().toString());
            if (exam != null)
                object.put("exam_id", exam.getExamId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the same in both modes apart from exam_id; an existing exam sends it to
        // updateExam, otherwise it goes to addExam.
        DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);
        (exam == null ? dataAPI.addExam(object) : dataAPI.updateExam(object)).enqueue(Reply.finish(this));
    }
}
