/*
 * Binds a list of study materials to cards and asks a load-more listener for another page when the
 * last card is bound; isLoading blocks repeat requests until notifyDataChanged clears it. On each
 * bind, a user whose type is "student" sees the download buttons and anyone else sees edit and
 * delete. Delete runs after a confirm dialog and removes the row when the server answers 200.
 * Download queues a count request and opens the file URL at once. Both requests share the
 * progressdialog field and report failures through showErrorDialog.
 */
package com.gallanix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.gallanix.AddMaterialActivity;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Material;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RecyclerView adapter for study materials that pages in more rows when the last row is bound and
 * lets staff edit or delete and students download. Each delete or download shows the one progress
 * dialog, made on first use, so an answer never leaves an older dialog on screen.
 */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MyViewHolder> {

    /**
     * isLoading is set when onLoadMore fires and cleared only by notifyDataChanged, so rebinding
     * the last row does not ask for the same page twice. When isMoreDataAvailable is false, set
     * through setMoreDataAvailable, paging is off.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    /**
     * Dialogs, toasts, string lookups and the edit screen launch all go through this context, so
     * it must be one that can show dialogs, such as an Activity.
     */
    Context context;
    private UserShared userShared;
    private DataAPI dataAPI;
    /**
     * Null until the first deleteItem or downloadItem creates it, then reused for every later
     * request and dismissed by whichever answer arrives first.
     */
    private ProgressDialog progressdialog;
    OnLoadMoreListener loadMoreListener;
    /**
     * Kept by reference, not copied: the delete callback removes from this same list, and rows
     * added to it through another reference appear after a notify call.
     */
    private List<Material> materialList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_no_of_download, txt_material_name, txt_batch_name, txt_medium, txt_stream, txt_subject, txt_standard;
        public RelativeLayout relative_edit_exam, relative_delete_exam, relative_downlaod,relative_downlaod1;
        public LinearLayout lnr_download, lnr_edit;

        public MyViewHolder(View view) {
            super(view);

            txt_no_of_download = view.findViewById(R.id.txt_no_of_download);
            txt_material_name = view.findViewById(R.id.txt_material_name);
            txt_batch_name = view.findViewById(R.id.txt_batch_name);
            txt_medium = view.findViewById(R.id.txt_medium);
            txt_stream = view.findViewById(R.id.txt_stream);
            txt_subject = view.findViewById(R.id.txt_subject);
            txt_standard = view.findViewById(R.id.txt_standard);
            relative_edit_exam = view.findViewById(R.id.relative_edit_exam);
            relative_delete_exam = view.findViewById(R.id.relative_delete_exam);
            relative_downlaod = view.findViewById(R.id.relative_downlaod);
            relative_downlaod1 = view.findViewById(R.id.relative_downlaod1);
            lnr_download = view.findViewById(R.id.lnr_download);
            lnr_edit = view.findViewById(R.id.lnr_edit);
        }
    }

    public MaterialAdapter(Context context, List<Material> materialList) {
        this.context = context;
        this.materialList = materialList;
        userShared = new UserShared(context);
    }

    @Override
    public MaterialAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are built for it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false);

        return new MaterialAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MaterialAdapter.MyViewHolder holder, final int position) {

        final Material material = materialList.get(position);

        // Only the last position triggers paging. With 20 rows, binding position 19 (19 >= 20 - 1)
        // sets isLoading and calls onLoadMore once, and later binds of 19 do nothing until
        // notifyDataChanged resets the flag. An empty list binds nothing, so no page is requested
        // from here.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        holder.txt_material_name.setText(material.getMaterialName());
        holder.txt_batch_name.setText(material.getBatchName());
        holder.txt_medium.setText(material.getMediumName());
        holder.txt_stream.setText(material.getStreamName());
        holder.txt_standard.setText(material.getStandardName());
        holder.txt_subject.setText(material.getSubjectName());
        holder.txt_no_of_download.setText("No Of Download : " + material.getNo_of_downloads());

        // Exact, case-sensitive match: any other type, such as "Student" or "staff", gets the edit
        // and delete controls instead of download.
        if (userShared.getUserData().getUserType().equals("student")) {
            holder.lnr_edit.setVisibility(View.GONE);
            holder.lnr_download.setVisibility(View.VISIBLE);
        } else {
            holder.lnr_edit.setVisibility(View.VISIBLE);
            holder.lnr_download.setVisibility(View.GONE);
        }

        // Both download buttons act alike: the count request is queued and the file URL is opened
        // right away without waiting for the answer, so the file opens even if counting fails.
        holder.relative_downlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadItem(material.getInstituteId(), material.getMaterialId());
                Utils.openUrl(context, material.getFile());
            }
        });

        holder.relative_downlaod1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadItem(material.getInstituteId(), material.getMaterialId());
                Utils.openUrl(context, material.getFile());
            }
        });

        holder.relative_edit_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Material goes in the "data" extra with type "edit"; putExtra accepts
                // it only because Material is Parcelable or Serializable.
                Intent intent = new Intent(context, AddMaterialActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("data", material);
                context.startActivity(intent);
            }
        });

        holder.relative_delete_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until DELETE is tapped; CANCEL just closes the dialog. The ids
                // come from the Material captured at bind time.
                new MaterialDialog.Builder(context)
                        .title("DELETE")
                        .content("Are you sure you want to delete this?")
                        .positiveText("DELETE")
                        .negativeText("CANCEL")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteItem(material.getInstituteId(), material.getMaterialId());
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return materialList.size();
    }

    /**
     * Sends a delete request for one material and on HTTP 200 removes that material's row and
     * redraws every row.
     */
    private void deleteItem(String instituteId, String materialId) {
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(context);
        // Reusing the one dialog means two overlapping requests share it, and the first answer to
        // come back dismisses it for both.
        if (progressdialog == null)
            progressdialog = new ProgressDialog(context);
        progressdialog.setMessage("Please Wait....");
        progressdialog.show();

        String uid = "" + userShared.getUid();
        JSONObject object = new JSONObject();
        try {
            object.put("material_id", materialId);
            object.put("institute_id", instituteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Retrofit on Android runs the call in the background and delivers these callbacks on the
        // main thread, which is why they may touch the list, the adapter and dialogs directly.
        dataAPI.deleteMaterial(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Only 200 counts as success. A non-2xx answer is read from the error body
                    // below; another 2xx such as 204 has no error body, so reading it throws and
                    // ends in the generic message.
                    if (response.code() == 200) {
                        if (progressdialog.isShowing())
                            progressdialog.dismiss();

                        // Found by id: rows may have shifted since bind (e.g. an earlier delete).
                        materialList.removeIf(m -> materialId.equals(m.getMaterialId()));
                        // Unlike notifyDataChanged, this leaves isLoading as it is, so a page
                        // request in flight still blocks another.
                        notifyDataSetChanged();
                        // A missing body or "message" key throws into the catch below, which shows
                        // the generic error toast after the row is already gone.
                        Toast.makeText(context, response.body().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Shows the server's own text when its JSON error body has "message"; a
                        // body that is not JSON throws into the catch and gets the generic text.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        if (object.has("message")) {
                            showErrorDialog(context.getString(R.string.failed), object.getString("message"));
                        } else {
                            showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
            }
        });
    }

    /**
     * Posts the two ids plus device_type "Android" to addMaterialCount. A 200 answer only hides
     * the dialog; the row's download count text keeps the value it was bound with.
     */
    private void downloadItem(String instituteId, String materialId) {
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(context);
        if (progressdialog == null)
            progressdialog = new ProgressDialog(context);
        progressdialog.setMessage("Please Wait....");
        progressdialog.show();

        String uid = "" + userShared.getUid();
        JSONObject object = new JSONObject();
        try {
            object.put("material_id", materialId);
            object.put("institute_id", instituteId);
            object.put("device_type", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.addMaterialCount(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        progressdialog.dismiss();
                    } else {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        if (object.has("message")) {
                            showErrorDialog(context.getString(R.string.failed), object.getString("message"));
                        } else {
                            showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
                        }
                        progressdialog.dismiss();
                    }
                } catch (Exception e) {
                    showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
            }
        });
    }


    /**
     * Shows a long toast joining title and message with a comma, e.g. title "T" and message "M"
     * give "T, M". progressdialog is read unchecked, so this may only run once deleteItem or
     * downloadItem has created the dialog.
     */
    private void showErrorDialog(String title, String message) {
        if (progressdialog.isShowing())
            progressdialog.dismiss();
        Toast.makeText(context, title + ", " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passing false stops all further onLoadMore calls, even when the last row is bound; true lets
     * them resume.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Redraws every row and clears isLoading; without this call after a page arrives, isLoading
     * stays true and the last-row check never fires again.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Until a listener is set the last-row check is skipped, so no paging happens.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
