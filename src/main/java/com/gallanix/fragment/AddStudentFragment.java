/*
 * Screen for creating or changing a student. onCreateView picks add or edit mode from the
 * arguments, prefills the fields on edit and wires the batch picker shared with AddExamFragment,
 * the photo picker and the add button. save checks the required fields, builds the JSON body and
 * sends it as a plain-text part, with the photo as a second part when one was picked, to
 * addStudent or updateStudent.
 */
package com.gallanix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;

import java.io.File;

import droidninja.filepicker.FilePickerBuilder;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds (type "add") or edits (type "edit", data Student) a student; an optional photo travels as
 * the multipart part profile_image. On edit an empty password keeps the old one.
 */
public class AddStudentFragment extends Fragment {
    private EditText edit_student_name, edit_email, edit_password, edit_student_ph_no, edit_father_ph_no, edit_mother_ph_no, edit_batch, edit_photo;
    /**
     * Null in add mode; it decides whether a password is required, whether user_id is sent and
     * which endpoint save calls.
     */
    private Student student;

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AddStudentFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_student, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        edit_student_name = view.findViewById(R.id.edit_student_name);
        edit_email = view.findViewById(R.id.edit_email);
        edit_password = view.findViewById(R.id.edit_password);
        edit_student_ph_no = view.findViewById(R.id.edit_student_ph_no);
        edit_father_ph_no = view.findViewById(R.id.edit_father_ph_no);
        edit_mother_ph_no = view.findViewById(R.id.edit_mother_ph_no);
        edit_batch = view.findViewById(R.id.edit_batch);
        edit_photo = view.findViewById(R.id.edit_photo);
        // Anything but type "edit", missing arguments included, opens the add form.
        if (getArguments() != null && "edit".equals(getArguments().getString("type"))) {
            student = (Student) getArguments().getSerializable("data");
            toolbar.setTitle("EDIT STUDENT");
            ((TextView) view.findViewById(R.id.txt_add)).setText("UPDATE");
            edit_password.setHint("Password (blank keeps the old one)");
            edit_student_name.setText(student.getStudentName());
            edit_email.setText(student.getEmail());
            edit_student_ph_no.setText(student.getStudentPhNo());
            edit_father_ph_no.setText(student.getFatherPhNo());
            edit_mother_ph_no.setText(student.getMotherPhNo());
            edit_batch.setText(student.getBatchName());
            // Prefilling the batch tag lets save pass its batch check without a new pick.
            edit_batch.setTag(student.getBatchId());
        } else {
            toolbar.setTitle("ADD NEW STUDENT");
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // pickBatch writes the batch name into the text and the batch id into the tag that save
        // reads.
        edit_batch.setOnClickListener(v -> AddExamFragment.pickBatch(edit_batch));
        // The picker's result comes back to onActivityResult as request 233.
        edit_photo.setOnClickListener(v -> FilePickerBuilder.getInstance().setMaxCount(1)
                .setActivityTheme(R.style.LibAppTheme).pickPhoto(this));
        view.findViewById(R.id.txt_add).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 233 with an OK result and at least one path counts; the first path becomes
        // the photo field's text, which save reads.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null
                && data.getStringArrayListExtra("SELECTED_PHOTOS") != null && !data.getStringArrayListExtra("SELECTED_PHOTOS").isEmpty())
            edit_photo.setText(data.getStringArrayListExtra("SELECTED_PHOTOS").get(0));
    }

    private void save() {
        String name = text(edit_student_name), email = text(edit_email), password = text(edit_password), phone = text(edit_student_ph_no);
        String photo = text(edit_photo);
        // Name, email, phone and a picked batch are always required, a password only for a new
        // student; father and mother numbers are optional, so an edit with everything but the
        // password passes.
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || edit_batch.getTag() == null || (student == null && password.isEmpty())) {
            Toast.makeText(getActivity(), R.string.tabs_fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("institute_id", new UserShared(getActivity()).getUserData().getUserdata().getInstituteId());
            object.put("student_name", name);
            object.put("email", email);
            // The password key is always present, possibly as an empty string on edit.
            object.put("password", password);
            object.put("student_ph_no", phone);
            object.put("father_ph_no", text(edit_father_ph_no));
            object.put("mother_ph_no", text(edit_mother_ph_no));
            // The tag holds whatever type pickBatch or the Student gave it; toString turns it into
            // the sent string.
            object.put("batch_id", edit_batch.getTag().toString());
            // Only edits carry user_id.
            if (student != null)
                object.put("user_id", student.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON goes as a text/plain body part, not as a form field.
        RequestBody webdata = RequestBody.create(MediaType.get("text/plain"), object.toString());
        // The photo part goes only when one was picked.
        MultipartBody.Part image = photo.isEmpty() ? null : MultipartBody.Part.createFormData("profile_image",
                new File(photo).getName(), RequestBody.create(MediaType.parse("image/*"), new File(photo)));
        // Add or update is chosen by whether a Student came in; both get the same body and the
        // same optional image.
        DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);
        (student == null ? dataAPI.addStudent(webdata, image) : dataAPI.updateStudent(webdata, image)).enqueue(Reply.finish(this));
    }

    /**
     * Trimmed text, so whitespace-only entries count as empty in save's checks.
     */
    private static String text(EditText e) {
        return e.getText().toString().trim();
    }
}
