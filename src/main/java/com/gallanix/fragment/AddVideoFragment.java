/*
 * Collects a video material's details in a form and sends them to the server as a new or updated
 * entry, taking the video either from a device file or from a YouTube link. Dropdown fields keep
 * the chosen id in their view tag and the shown name in their text. getBatch fetches batches for
 * those ids, stores them in DataShared and opens a multi-select dialog whose choice fills
 * alreadySelectedBatch. Tapping the add button runs verifyData, which checks the file's length or
 * the link and then calls addMaterial or updateMaterial; each posts a JSON text part plus an
 * optional file part. Network callbacks return early once the fragment is detached, and a 200
 * reply closes the host activity.
 */
package com.gallanix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Batch;
import com.gallanix.model.Material;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.DropdownData;
import com.gallanix.util.ServiceGenerator;
import com.zhihu.matisse.internal.utils.PathUtils;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that acts as its own click listener; every tappable field and the add button go to
 * onClick, which tells them apart by reference.
 */
public class AddVideoFragment extends Fragment implements View.OnClickListener {

    public static final String Tag = AddVideoFragment.class.getSimpleName();
    /**
     * Models shown in the batch dialog; multiselectBatch replaces this list each time with a fresh
     * one built from the stored batch data.
     */
    ArrayList<MultiSelectModel> listOfbatch = new ArrayList<>();
    private TextView txt_add;
    /**
     * For the std, stream, medium, board and subject fields, the tag holds the selected id and the
     * text holds the shown name, as editData sets them; the request builders read only the tags.
     * edit_upload_file holds the local file path, which verifyData treats as the video to send.
     */
    private EditText edit_material_name, edit_batch_name, edit_medium, edit_stream, edit_std, edit_board, edit_subject, edit_upload_file, edit_youtube_link, edit_description;
    private Toolbar toolbar;
    private Context mcontext;
    private DropdownData dropdownData;
    private DataAPI dataAPI;
    private UserShared userShared;
    private DataShared dataShared;
    private ProgressDialog progressdialog;
    /**
     * Mode taken from the "type" argument: "add" means create, and any other value means edit.
     */
    private String type = "";
    private Material material;
    /**
     * Set to 1 only when editing with a Material in the arguments. verifyData then lets an update
     * go through with neither a new file nor a link, matching the "File Already Uploaded" hint.
     */
    private int Flag=0;

    /**
     * Batch ids currently chosen: seeded by editData, replaced on each dialog submit, preselected
     * when the dialog is rebuilt and copied into the batch_id array by verifyData.
     */
    ArrayList<Integer> alreadySelectedBatch = new ArrayList<>();

    /**
     * Rebuilt by multiselectBatch on every successful batch fetch, so it shows the latest server
     * list.
     */
    private MultiSelectDialog multiSelectDialog;

    /**
     * Keeps the context for toasts and for the back-press cast in onOptionsItemSelected, which
     * requires it to be an AppCompatActivity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mcontext = context;

    }

    /**
     * Factory that attaches the bundle as arguments. initializeview reads "type" from it without a
     * null check, so the bundle must carry that key, plus "data" holding a serializable Material
     * when editing.
     */
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new AddVideoFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Inflates the layout and enables the options menu, so the toolbar's home button reaches
     * onOptionsItemSelected, then wires up the views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addvideo, container, false);
        setHasOptionsMenu(true);
        initializeview(view);
        return view;
    }

    /**
     * Builds the helpers and binds the views before reading arguments, because editData writes
     * into the fields found here. Listeners are attached last, after any edit data is in place.
     */
    public void initializeview(View view) {
        dropdownData = new DropdownData(getActivity());
        progressdialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user can't dismiss it while a request runs; each callback path
        // dismisses it instead.
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(getActivity());
        dataShared = new DataShared(getActivity());
        toolbar = view.findViewById(R.id.toolbar);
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
        edit_youtube_link = view.findViewById(R.id.edit_youtube_link);
        edit_description = view.findViewById(R.id.edit_video_details);
        // Must be non-null, since equals is called on it next.
        type = getArguments().getString("type");
        if (type.equals("add")) {
            toolbar.setTitle("ADD NEW VIDEO");
            edit_upload_file.setHint("Upload File");
        }else{
            toolbar.setTitle("EDIT VIDEO");
            // Edit mode without "data" keeps Flag at 0 and material null, so the button keeps its
            // layout text and no fields are prefilled.
            if (getArguments().containsKey("data")) {
                Flag=1;
                txt_add.setText("UPDATE");
                edit_upload_file.setHint("File Already Uploaded");
                material = (Material) getArguments().getSerializable("data");
                editData(material);
            }
        }
        txt_add.setOnClickListener(this);
        edit_std.setOnClickListener(this);
        edit_stream.setOnClickListener(this);
        edit_medium.setOnClickListener(this);
        edit_subject.setOnClickListener(this);
        edit_board.setOnClickListener(this);
        edit_batch_name.setOnClickListener(this);
        edit_upload_file.setOnClickListener(this);
    }

    /**
     * Asks DropdownData to load subjects into edit_subject for the chosen standard, stream, board
     * and medium ids. Stream defaults to "0" rather than empty, so an unset stream passes the
     * check below: with std, medium and board chosen and no stream, the call goes out with stream
     * "0". If any of the other three is unset, a toast is shown instead.
     */
    private void setSubjectDropdown() {
        String stdid = "";
        String streamId = "0";
        String mediumid = "";
        String boardid = "";
        if (edit_std.getTag() != null)
            stdid = edit_std.getTag().toString();
        if (edit_stream.getTag() != null)
            streamId = edit_stream.getTag().toString();
        if (edit_medium.getTag() != null)
            mediumid = edit_medium.getTag().toString();
        if (edit_board.getTag() != null)
            boardid = edit_board.getTag().toString();

        if (stdid.equals("") || mediumid.equals("") || streamId.equals("") || boardid.equals(""))
            Toast.makeText(mcontext, "Please Select Dropdown Value", Toast.LENGTH_SHORT).show();
        else
            dropdownData.getSubject(edit_subject, stdid, streamId, boardid, mediumid);
    }

    /**
     * Gathers the five ids from the field tags with the same defaults as setSubjectDropdown
     * (stream "0", the others empty). It then requests batches without checking that any id was
     * chosen.
     */
    public void getBatchData() {
        String stdid = "";
        String streamId = "0";
        String mediumid = "";
        String boardid = "";
        String subjectid = "";
        if (edit_std.getTag() != null)
            stdid = edit_std.getTag().toString();
        if (edit_stream.getTag() != null)
            streamId = edit_stream.getTag().toString();
        if (edit_medium.getTag() != null)
            mediumid = edit_medium.getTag().toString();
        if (edit_board.getTag() != null)
            boardid = edit_board.getTag().toString();
        if (edit_subject.getTag() != null)
            subjectid = edit_subject.getTag().toString();

        getBatch(stdid, streamId, boardid, mediumid, subjectid);
    }

    /**
     * Posts the filters to the batch endpoint with empty search and page values. On a 200 reply it
     * stores the "data" array in DataShared, builds the dialog from that stored list and shows it.
     * The order matters: multiselectBatch reads the list through dataShared, so setBatchList must
     * come first.
     */
    public void getBatch(String std_id, String stream_id, String board_id, String medium_id, String subject_id) {
        progressdialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the institute id from the logged-in user data. A JSONException here is only
            // printed, and the call still goes out with whatever keys were put so far.
            jsonObject.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            jsonObject.put("standard_id", std_id);
            jsonObject.put("stream_id", stream_id);
            jsonObject.put("board_id", board_id);
            jsonObject.put("medium_id", medium_id);
            jsonObject.put("subject_id", subject_id);
            jsonObject.put("search", "");
            jsonObject.put("page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<JsonObject> call = dataAPI.getBatch(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                // The reply can arrive after the fragment is detached, when getActivity would be
                // null; returning here avoids touching views or dialogs.
                if (!isAdded())
                    return;
                try {
                    if (response.code() == 200) {
                        if (progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        // A null body or a missing "data" key throws inside the try and ends in
                        // the generic error toast.
                        JsonArray array = response.body().get("data").getAsJsonArray();
                        dataShared.setBatchList(array);
                        multiselectBatch();
                        multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
                    } else {
                        // For a non-200 reply, the error body is parsed as JSON and its "message"
                        // is shown if present; a body that can't be parsed falls to the catch
                        // below. showErrorDialog also hides the progress dialog on these paths.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("message")) {
                            showErrorDialog(getActivity().getString(R.string.failed), jObjError.getString("message"));
                        } else {
                            showErrorDialog(getActivity().getString(R.string.oops), getActivity().getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    showErrorDialog(getActivity().getString(R.string.oops), getActivity().getString(R.string.something_went_wrong_please_try_again));
                }
            }

            // A network failure shows a short toast and leaves the batch field and selection as
            // they were.
            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                if (!isAdded())
                    return;
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prefills the form from an existing Material: names go into the text and ids into the tags,
     * so later requests reuse them. Batch ids arrive as strings and are parsed to ints for the
     * dialog's preselection; a non-numeric id throws NumberFormatException here. The batch name
     * text is set, but no batch list is loaded until the field is tapped.
     */
    private void editData(Material material) {
        edit_batch_name.setText(material.getBatchName());
        edit_std.setText(material.getStandardName());
        edit_std.setTag(material.getStandardId());
        edit_subject.setText(material.getSubjectName());
        edit_subject.setTag(material.getSubjectId());
        edit_board.setTag(material.getBoardId());
        edit_board.setText(material.getBoardName());
        edit_stream.setText(material.getStreamName());
        edit_stream.setTag(material.getStreamId());
        edit_medium.setText(material.getMediumName());
        edit_medium.setTag(material.getMediumId());
        edit_material_name.setText(material.getMaterialName());
        edit_youtube_link.setText(material.getYoutube_link());
        edit_description.setText(material.getVideo_description());
        if (material.getBatchId() != null && material.getBatchId().size() > 0) {
            for (int i = 0; i < material.getBatchId().size(); i++) {
                alreadySelectedBatch.add(Integer.parseInt(material.getBatchId().get(i)));
            }
        }

    }

    /**
     * Each branch is a separate if, matched by view identity. The button passes "ADD" or "UPDATE"
     * to verifyData according to the mode, and tapping the file field asks for storage and camera
     * permission before offering camera or gallery.
     */
    @Override
    public void onClick(View v) {
        if (v == txt_add) {
            if (type.equals("add")) {
                verifyData("ADD");
            } else {
                verifyData("UPDATE");
            }
        }
        if (v == edit_stream) {
            dropdownData.showListTypeDialog(edit_stream, "stream");
        }
        if (v == edit_medium) {
            dropdownData.showListTypeDialog(edit_medium, "medium");
        }
        if (v == edit_std) {
            String stream = "";
            if (edit_stream.getTag() != null)
                stream = edit_stream.getTag().toString();
            // The stream id narrows the standards. With no stream chosen, an empty string is
            // passed here, unlike the "0" default used for subject and batch requests.
            dropdownData.getStd(edit_std, stream, this);
        }
        if (v == edit_batch_name) {
            getBatchData();
        }
        if (v == edit_board) {
            dropdownData.showListTypeDialog(edit_board, "board");
        }
        if (v == edit_subject) {
            setSubjectDropdown();
        }

        if (v == edit_upload_file) {

            requestStoragePermissionImage();


        }
    }

    /**
     * Requests storage permission and, only when it is granted, opens the library's document
     * picker, limited to one file, with this fragment as the result target; the chosen path comes
     * back through onActivityResult. A denial leaves the form unchanged.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            FilePickerBuilder.getInstance()
                                    .setMaxCount(1)
                                    .setActivityTheme(R.style.LibAppTheme)
                                    .pickFile(AddVideoFragment.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * The toolbar's home button triggers the activity's back handling. super is still called, so
     * other handlers also see the item.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((AppCompatActivity) mcontext).onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the input and picks the request. A path in the file field comes first: the file
     * must be a readable video with a duration, width and height, and it must be shorter than 20
     * minutes. With no path, the link must pass URLUtil.isValidUrl. With neither, only edit mode
     * with existing data goes ahead, sending an update with an empty file and link. The parameter
     * shadows the field and is compared case-insensitively.
     */
    private void verifyData(String type) {
        String subjectId = "";
        String materialName;
        String youtubeLink;
        String filePath = "";
        if (edit_subject.getTag() != null)
            subjectId = edit_subject.getTag().toString();
        materialName = edit_material_name.getText().toString();
        youtubeLink = edit_youtube_link.getText().toString().trim();
        // The selected ids go into a JSONArray as numbers; an empty selection sends an empty
        // array.
        JSONArray batchid = new JSONArray();
        for (int i = 0; i < alreadySelectedBatch.size(); i++) {
            batchid.put(alreadySelectedBatch.get(i));
        }
        try {
            filePath = edit_upload_file.getText().toString().trim();
        } catch (Exception e) {
            if (type.equals("add")) {
            }
            e.printStackTrace();
        }
        // When both a file and a link are given, only the file is checked, and the link is still
        // sent with it.
        if (!filePath.isEmpty()) {
            File file = new File(filePath);
            long lengthMb = file.length() / (1024 * 1024);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration;
            try {
                // A missing file, or one without these keys (extractMetadata gives null), throws here.
                retriever.setDataSource(filePath);
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                Toast.makeText(getActivity(), "Please select a valid video file.", Toast.LENGTH_SHORT).show();
                return;
            } finally {
                try { retriever.release(); } catch (java.io.IOException ignored) { } // release() declares IOException since API 33
            }

            // Converts milliseconds to whole minutes, truncating. For example, 1,199,999 ms gives
            // 19 and passes, while 1,200,000 ms gives 20 and is rejected, so anything under 20
            // full minutes is accepted.
            long seconds = TimeUnit.MILLISECONDS.toMinutes(duration);
            if (seconds < 20) {
                if (type.equalsIgnoreCase("ADD")) {
                    addMaterial(materialName, subjectId, filePath, batchid, youtubeLink);
                } else {
                    updateMaterial(materialName, subjectId, filePath, batchid, youtubeLink);

                }
            } else {
                Toast.makeText(getActivity(), "Please upload less then 20 Minutes video. ", Toast.LENGTH_SHORT).show();
            }


        } else {
            // Only the URL's form is checked here, not what it points to.
            if (!youtubeLink.isEmpty()) {
                boolean isValidUrl = URLUtil.isValidUrl(youtubeLink);
                if (isValidUrl) {
                    if (type.equalsIgnoreCase("ADD")) {
                        addMaterial(materialName, subjectId, filePath, batchid, youtubeLink);
                    } else {
                        updateMaterial(materialName, subjectId, filePath, batchid, youtubeLink);
                    }
                } else {
                    Toast.makeText(getActivity(), "Please enter valid video url.", Toast.LENGTH_SHORT).show();
                }
            }else {
                // Flag is 1 only when editing an existing Material, so an update may go out with
                // empty file and link fields.
                if (Flag==1){
                    updateMaterial(materialName, subjectId, filePath, batchid, youtubeLink);
                }else{
                    Toast.makeText(getActivity(), "Please select video file or put youtube link.", Toast.LENGTH_SHORT).show();

                }
            }
        }


    }

    /**
     * Sends a new video material as two multipart parts: the JSON metadata as a text/plain body
     * and, when a path is given, the file under the form name "fileData" with the full path as its
     * filename. The file part stays null for link-only entries. Success shows the server's message
     * and finishes the host activity; a failure shows a toast and leaves the form filled so the
     * user can try again.
     */
    public void addMaterial(String materialname, String subjectid, String filepath, JSONArray batchid, String youtubelink) {
        if (!progressdialog.isShowing()) {
            if (progressdialog != null) {
                progressdialog.show();
            }
        }

        RequestBody description = null;
        MultipartBody.Part file = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            jsonObject.put("material_name", materialname);
            jsonObject.put("subject_id", subjectid);
            // The local path is also sent as the "file" value, which is empty for link-only
            // entries.
            jsonObject.put("file", filepath);
            jsonObject.put("batch_id", batchid);
            jsonObject.put("youtube_link", youtubelink);
            jsonObject.put("video_description", edit_description.getText().toString().trim());

            // Logs the whole payload, including the institute id and file path, under this tag.
            Log.d("Webdata_print", jsonObject.toString());
            description = RequestBody
                    .create(
                            MediaType.get("text/plain"), jsonObject.toString());
            if (!filepath.isEmpty()) {
                File fileVeridies = new File(filepath);

                // The file body is typed with MultipartBody.FORM here, while updateMaterial builds
                // the same part with a parsed "multipart/form-data" type.
                file = MultipartBody
                        .Part
                        .createFormData(
                                "fileData",
                                filepath,
                                RequestBody.create(MultipartBody.FORM, fileVeridies));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<JsonObject> call = dataAPI.addMaterialVideo(description, file);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                if (!isAdded())
                    return;
                // The progress dialog is dismissed before the status is checked; the error paths
                // would also hide it through showErrorDialog.
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                try {
                    if (response.code() == 200) {
                        String message = response.body().get("message").getAsString();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // On success, closing the host activity is how this screen leaves.
                        getActivity().finish();
                    } else {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("message")) {
                            showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                } catch (Exception e) {
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                if (!isAdded())
                    return;
                t.fillInStackTrace();
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the chosen file path into edit_upload_file from whichever picker returned. The two
     * library branches read the SELECTED_PHOTOS or SELECTED_DOCS extra and keep only the first
     * path. Request code 1001 comes from the camera intent, and its returned Uri is turned into a
     * file path by PathUtils. Cancelled results leave the field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Request Code", "" + requestCode);
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> photoPaths = new ArrayList<>();
            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            String path = photoPaths.get(0);
            edit_upload_file.setText(path);
        }
        if (requestCode == 234 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> docPaths = new ArrayList<>();
            docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
            String path = docPaths.get(0);
            edit_upload_file.setText(path);
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            String path = PathUtils.getPath(getContext(), selectedImageUri);
            edit_upload_file.setText(path);
        }

    }

    /**
     * Builds the same request as addMaterial plus "material_id" and sends it to the update
     * endpoint. It reads material, which is set only when the edit arguments carried "data", so it
     * depends on editData having run. The file part is added only when a new path was chosen.
     */
    public void updateMaterial(String materialname, String subjectid, String filepath, JSONArray batchid, String youtubelink) {
        progressdialog.show();
        RequestBody description = null;
        MultipartBody.Part file = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("material_id", material.getMaterialId());
            jsonObject.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            jsonObject.put("material_name", materialname);
            jsonObject.put("subject_id", subjectid);
            jsonObject.put("file", filepath);
            jsonObject.put("batch_id", batchid);
            jsonObject.put("youtube_link", youtubelink);
            jsonObject.put("video_description",  edit_description.getText().toString().trim());


            description = RequestBody
                    .create(
                            MediaType.get("text/plain"), jsonObject.toString());
            if (!filepath.isEmpty()) {
                File fileVeridies = new File(filepath);
                file = MultipartBody
                        .Part
                        .createFormData(
                                "fileData",
                                filepath,
                                RequestBody.create(MediaType.parse("multipart/form-data"), fileVeridies));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<JsonObject> call = dataAPI.updateMaterialVideo(description, file);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                if (!isAdded())
                    return;
                try {
                    // The progress dialog is dismissed here only for a 200 reply; other outcomes
                    // rely on showErrorDialog to hide it.
                    if (response.code() == 200) {
                        if (progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        String message = response.body().get("message").getAsString();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("message")) {
                            showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                if (!isAdded())
                    return;
                t.printStackTrace();
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the progress dialog, then shows the title and message joined by a comma as a long
     * toast, so every error path also ends the wait indicator.
     */
    private void showErrorDialog(String title, String message) {
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        Toast.makeText(getActivity(), title + ", " + message, Toast.LENGTH_LONG).show();

    }


    /**
     * Builds a new dialog from the stored batch list with the current selection preselected. The
     * preselection is a separate copy, so clearing alreadySelectedBatch in onSubmit does not
     * change the list the dialog was built with. A minimum of 0 and a maximum equal to the list
     * size allow any subset, including none.
     */
    private void multiselectBatch() {
        listOfbatch.clear();
        listOfbatch = createBatch();
        ArrayList<Integer> preslectedID = new ArrayList<>();
        preslectedID.addAll(alreadySelectedBatch);
        multiSelectDialog = new MultiSelectDialog()
                .title(getResources().getString(R.string.select_batch)) //setting title for dialog
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(0)
                .setMaxSelectionLimit(listOfbatch.size())
                .preSelectIDsList(preslectedID)
                .multiSelectList(listOfbatch) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                        // A submit replaces the selection outright. The ids are the batch ids from
                        // createBatch, and the names joined with commas become the field text; for
                        // example, two names give "Name1,Name2".
                        alreadySelectedBatch.clear();
                        String joinedName = TextUtils.join(",", selectedNames).toString();
                        edit_batch_name.setText(joinedName);
                        //keep the selected IDs for the request
                        for (int i = 0; i < selectedIds.size(); i++) {
                            alreadySelectedBatch.add(selectedIds.get(i));
                        }
                        multiSelectDialog.dismiss();

                    }

                    // Cancel keeps the previous selection and field text.
                    @Override
                    public void onCancel() {
                        multiSelectDialog.dismiss();
                    }
                });
    }

    /**
     * Maps each stored Batch to a model holding its id parsed to an int and its name; a
     * non-numeric batch id throws NumberFormatException. An empty stored list yields an empty
     * dialog.
     */
    private ArrayList<MultiSelectModel> createBatch() {
        ArrayList<MultiSelectModel> multiSelectModels = new ArrayList<>();
        ArrayList<Integer> alreadySelected = new ArrayList<>();
        List<Batch> batchList = dataShared.getBatchList();
        for (int i = 0; i < batchList.size(); i++) {
            multiSelectModels.add(new MultiSelectModel(Integer.parseInt(batchList.get(i).getBatchId()), batchList.get(i).getBatchName()));
        }
        return multiSelectModels;
    }


    /**
     * Asks for storage and camera permission together, and offers Camera or Gallery only when both
     * are granted. Camera starts the system video capture with request code 1001 if some app
     * handles it; Gallery opens the library picker set to videos only, with one item. Results
     * arrive in onActivityResult.
     */
    private void requestStoragePermissionImage() {

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setMessage("Select Option");
                            alert.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    // With no app to handle the intent, the tap does nothing.
                                    if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivityForResult(takeVideoIntent, 1001);
                                    }

                                }
                            });
                            alert.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    FilePickerBuilder.getInstance().setMaxCount(1)
                                            .setActivityTheme(R.style.LibAppTheme)
                                            .enableVideoPicker(true)
                                            .enableCameraSupport(true)
                                            .enableImagePicker(false)
                                            .pickPhoto(AddVideoFragment.this);
                                }
                            });
                            alert.show();

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Shows a full-width dialog with two choices: the document picker through
     * requestStoragePermission, or the camera-or-gallery choice through
     * requestStoragePermissionImage. Each choice dismisses the dialog right after starting its
     * permission request.
     */
    public void chooseOption() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.choose_option);
        dialog.setTitle("Choose Option:");
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dimAmount of 0 keeps the screen behind the dialog at full brightness.
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txt_file = dialog.findViewById(R.id.txt_file);
        TextView txtImage = dialog.findViewById(R.id.txt_image);
        txt_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
                dialog.dismiss();
            }
        });
        txtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermissionImage();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

}
