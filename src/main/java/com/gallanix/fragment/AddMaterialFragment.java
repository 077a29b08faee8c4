/*
 * Screen for creating or changing a study material. Each dropdown field shows a name and keeps the
 * chosen id in its tag, read back through tag with a default, while the chosen batch ids live in
 * selectedBatch. onClick routes every tappable field: lookups go through DropdownData, batches
 * through getBatch's multi-select dialog, and the file through the file picker whose result lands
 * in onActivityResult. verifyData then checks the form and posts the JSON as a text part, plus an
 * optional file part, to addMaterial or updateMaterial, depending on whether a Material came in
 * the arguments.
 */
package com.gallanix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Batch;
import com.gallanix.model.Material;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.DropdownData;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;


/** Add or edit a material (as AddVideoFragment, without link, description and duration check). */
public class AddMaterialFragment extends Fragment implements View.OnClickListener {
    private TextView txt_add;
    private EditText edit_material_name, edit_batch_name, edit_medium, edit_stream, edit_std, edit_board, edit_subject, edit_upload_file;
    /**
     * Ids of the batches chosen so far: filled from the material on edit, replaced wholesale on
     * each dialog submit and sent as a JSON array.
     */
    private final ArrayList<Integer> selectedBatch = new ArrayList<>();
    private DropdownData dropdownData;
    private DataAPI dataAPI;
    private UserShared userShared;
    private DataShared dataShared;
    private Material material; // null when adding

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AddMaterialFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addmaterial, container, false);
        setHasOptionsMenu(true);
        dropdownData = new DropdownData(getActivity());
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(getActivity());
        dataShared = new DataShared(getActivity());
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        txt_add = view.findViewById(R.id.txt_add);
        edit_material_name = view.findViewById(R.id.edit_material_name);
        edit_batch_name = view.findViewById(R.id.edit_batch_name);
        edit_medium = view.findViewById(R.id.edit_medium);
        edit_stream = view.findViewById(R.id.edit_stream);
        edit_std = view.findViewById(R.id.edit_std);
        edit_board = view.findViewById(R.id.edit_board);
        edit_subject = view.findViewById(R.id.edit_subject);
        edit_upload_file = view.findViewById(R.id.edit_upload_file);
        Bundle args = getArguments();
        // Edit mode needs type "edit" and a data entry; anything else opens the empty add form.
        if (args != null && "edit".equals(args.getString("type")) && args.containsKey("data")) {
            material = (Material) args.getSerializable("data");
            toolbar.setTitle(R.string.edit_material);
            txt_add.setText("UPDATE");
            // On edit the file is optional, so the hint says one exists and verifyData lets an
            // empty path through.
            edit_upload_file.setHint("File Already Uploaded");
            editData(material);
        } else {
            toolbar.setTitle(R.string.add_material);
        }
        // This fragment is the one listener for all eight views, and onClick tells them apart by
        // identity.
        for (View v : new View[]{txt_add, edit_std, edit_stream, edit_medium, edit_board, edit_subject, edit_batch_name, edit_upload_file})
            v.setOnClickListener(this);
        return view;
    }

    /** Names in the text, ids in the tag. */
    private void editData(Material m) {
        edit_material_name.setText(m.getMaterialName());
        set(edit_std, m.getStandardName(), m.getStandardId());
        set(edit_stream, m.getStreamName(), m.getStreamId());
        set(edit_medium, m.getMediumName(), m.getMediumId());
        set(edit_board, m.getBoardName(), m.getBoardId());
        set(edit_subject, m.getSubjectName(), m.getSubjectId());
        edit_batch_name.setText(m.getBatchName());
        // Each batch id must be a numeric string, since Integer.parseInt throws on anything else;
        // these ids preselect the batch dialog.
        for (String id : m.getBatchId())
            selectedBatch.add(Integer.parseInt(id));
    }

    private static void set(EditText e, String name, String id) {
        e.setText(name);
        e.setTag(id);
    }

    /**
     * Returns the field's tag as text, or the given default when nothing has been chosen; an unset
     * stream yields "0" where callers pass that default, while standard, board and medium yield
     * "".
     */
    private static String tag(EditText e, String none) {
        return e.getTag() == null ? none : e.getTag().toString();
    }

    @Override
    public void onClick(View v) {
        // Standards are fetched with the stream tag, or "" when no stream is picked; the subject
        // and batch lookups below read the tags left by earlier picks.
        if (v == txt_add)
            verifyData();
        else if (v == edit_stream)
            dropdownData.showListTypeDialog(edit_stream, "stream");
        else if (v == edit_medium)
            dropdownData.showListTypeDialog(edit_medium, "medium");
        else if (v == edit_board)
            dropdownData.showListTypeDialog(edit_board, "board");
        else if (v == edit_std)
            dropdownData.getStd(edit_std, tag(edit_stream, ""), this);
        else if (v == edit_subject) {
            // Subjects depend on standard, medium and board, so all three must be chosen first;
            // stream may stay unset and is then sent as "0".
            if (tag(edit_std, "").isEmpty() || tag(edit_medium, "").isEmpty() || tag(edit_board, "").isEmpty())
                Toast.makeText(getActivity(), "Please Select Dropdown Value", Toast.LENGTH_SHORT).show();
            else
                dropdownData.getSubject(edit_subject, tag(edit_std, ""), tag(edit_stream, "0"), tag(edit_board, ""), tag(edit_medium, ""));
        } else if (v == edit_batch_name)
            getBatch();
        else if (v == edit_upload_file)
            FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.LibAppTheme).pickFile(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 234 and 233 are handled, read from the extras SELECTED_DOCS and
        // SELECTED_PHOTOS respectively; any other code leaves key null and is ignored.
        String key = requestCode == 234 ? "SELECTED_DOCS" : requestCode == 233 ? "SELECTED_PHOTOS" : null;
        if (key != null && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(key);
            // Only the first path is used, matching the picker's max count of one; a cancelled or
            // empty pick leaves the field as it was.
            if (paths != null && !paths.isEmpty())
                edit_upload_file.setText(paths.get(0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as the back button.
        if (item.getItemId() == android.R.id.home)
            getActivity().onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /** Batches matching the chosen standard, stream, board, medium and subject, in the multi-select dialog. */
    private void getBatch() {
        // Every filter is sent: an unset stream goes as "0", any other unset filter as "", with
        // empty search and page.
        JSONObject params = new JSONObject();
        try {
            params.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            params.put("standard_id", tag(edit_std, ""));
            params.put("stream_id", tag(edit_stream, "0"));
            params.put("board_id", tag(edit_board, ""));
            params.put("medium_id", tag(edit_medium, ""));
            params.put("subject_id", tag(edit_subject, ""));
            params.put("search", "");
            params.put("page", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataAPI.getBatch(params).enqueue(new Reply<JsonObject>(this) {
            @Override
            public void ok(JsonObject body) {
                // The batches are stored through DataShared and read back as Batch objects, whose
                // ids must parse as integers to become MultiSelectModel ids.
                dataShared.setBatchList(body.get("data").getAsJsonArray());
                ArrayList<MultiSelectModel> models = new ArrayList<>();
                for (Batch b : dataShared.getBatchList())
                    models.add(new MultiSelectModel(Integer.parseInt(b.getBatchId()), b.getBatchName()));
                // Anything from no batch to all of them may be chosen; the current selection is
                // passed as a copy, so selectedBatch changes only in onSelected.
                final MultiSelectDialog dialog = new MultiSelectDialog()
                        .title(getString(R.string.select_batch)).titleSize(25)
                        .positiveText("Done").negativeText("Cancel")
                        .setMinSelectionLimit(0).setMaxSelectionLimit(models.size())
                        .preSelectIDsList(new ArrayList<>(selectedBatch))
                        .multiSelectList(models);
                dialog.onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> ids, ArrayList<String> names, String dataString) {
                        // Submitting replaces the whole selection: ids [3, 7] with names A and B
                        // leave selectedBatch as [3, 7] and the text "A,B".
                        selectedBatch.clear();
                        selectedBatch.addAll(ids);
                        edit_batch_name.setText(TextUtils.join(",", names));
                    }

                    // Cancelling keeps the previous selection and text.
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
            }
        }.fail().waiting());
    }

    /** Name, subject (so standard, medium and board too) and, for a new material, a file are required. */
    private void verifyData() {
        String name = edit_material_name.getText().toString().trim(), path = edit_upload_file.getText().toString().trim();
        // The first gap found wins: an empty name gives enter_material_name; a name but no subject
        // tag gives select_subject; adding with no file path gives select_file; otherwise 0 and
        // the request goes ahead, so editing with an empty path passes.
        int missing = name.isEmpty() ? R.string.enter_material_name : tag(edit_subject, "").isEmpty() ? R.string.select_subject
                : material == null && path.isEmpty() ? R.string.select_file : 0;
        if (missing != 0) {
            Toast.makeText(getActivity(), missing, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        MultipartBody.Part file = null;
        try {
            if (material != null)
                json.put("material_id", material.getMaterialId());
            json.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            json.put("material_name", name);
            json.put("subject_id", tag(edit_subject, ""));
            // The path is also sent inside the JSON exactly as typed, even when it is empty on
            // edit.
            json.put("file", path);
            // selectedBatch becomes a JSON array of numbers such as [3,7], possibly empty.
            json.put("batch_id", new JSONArray(selectedBatch));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file part exists only when a path was given; otherwise file stays null and the call
        // receives a null part.
        if (!path.isEmpty())
            file = MultipartBody.Part.createFormData("fileData", path, RequestBody.create(MultipartBody.FORM, new File(path)));
        // The JSON travels as a text/plain body part beside the optional file part.
        RequestBody webdata = RequestBody.create(MediaType.get("text/plain"), json.toString());
        (material == null ? dataAPI.addMaterial(webdata, file) : dataAPI.updateMaterial(webdata, file)).enqueue(Reply.finish(this).waiting());
    }
}
