/*
 * Binds video materials to cards showing the link, description, created date and removal date, and
 * pages in more rows the same way as MaterialAdapter: the last bound row fires onLoadMore once
 * until notifyDataChanged clears isLoading. Students get the download buttons and other user types
 * the edit and delete ones. Tapping the link text opens the link alone, while a download button
 * also posts a video count request. Delete runs after a confirm dialog and, on a 200 answer,
 * removes the list entry at the index the row had when it was bound. Each request creates a new
 * progress dialog.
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
import com.gallanix.AddVideoActivity;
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

public class MaterialVideoAdapter extends RecyclerView.Adapter<MaterialVideoAdapter.MyViewHolder> {

    /**
     * isLoading blocks repeat page requests from the last row until notifyDataChanged runs; when
     * isMoreDataAvailable is false, paging stops.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    Context context;
    private UserShared userShared;
    private DataAPI dataAPI;
    /**
     * Replaced by a new dialog on every deleteItem or downloadItem call. Callbacks and
     * showErrorDialog dismiss whichever dialog the field holds when they run, which is the newest
     * one.
     */
    private ProgressDialog progressdialog;
    OnLoadMoreListener loadMoreListener;
    /**
     * Kept by reference: deleteItem removes from this same list by index.
     */
    private List<Material> materialList;

    /**
     * Adds the link, description and two date views to the fields that MaterialAdapter's holder
     * uses; all are looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_no_of_download, txt_material_name, txt_batch_name, txt_medium, txt_stream, txt_subject, txt_standard,txt_youtube_link,txt_description,txt_created_date,txt_remove_date;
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
            txt_youtube_link = view.findViewById(R.id.txt_youtube_link);
            txt_description = view.findViewById(R.id.txt_description);
            txt_created_date = view.findViewById(R.id.txt_created_date);
            txt_remove_date = view.findViewById(R.id.txt_remove_date);
            relative_edit_exam = view.findViewById(R.id.relative_edit_exam);
            relative_delete_exam = view.findViewById(R.id.relative_delete_exam);
            relative_downlaod = view.findViewById(R.id.relative_downlaod);
            relative_downlaod1 = view.findViewById(R.id.relative_downlaod1);
            lnr_download = view.findViewById(R.id.lnr_download);
            lnr_edit = view.findViewById(R.id.lnr_edit);
        }
    }

    /**
     * The user type read through this userShared decides which controls appear on each bind.
     */
    public MaterialVideoAdapter(Context context, List<Material> materialList) {
        this.context = context;
        this.materialList = materialList;
        userShared = new UserShared(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the item_video row layout, not attached to the parent because RecyclerView attaches
        // it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final Material material = materialList.get(position);

        // With 8 rows, binding position 7 (7 >= 8 - 1) sets isLoading and calls onLoadMore once.
        // Nothing more happens for that row until notifyDataChanged resets the flag or
        // setMoreDataAvailable(false) ends paging.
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
        holder.txt_youtube_link.setText(material.getYoutube_link());
        holder.txt_description.setText(material.getVideo_description());
        holder.txt_created_date.setText("Created Date : " + material.getCreated_date());
        // An empty deleted date shows "Remove Date : -"; isEmpty is called directly, so the value
        // must not be null.
        if (!material.getDeleted_date().isEmpty()) {
            holder.txt_remove_date.setText("Remove Date : " + material.getDeleted_date());
        } else {
            holder.txt_remove_date.setText("Remove Date : -");

        }

        // Case-sensitive: only the exact type "student" gets the download controls; every other
        // type gets edit and delete.
        if (userShared.getUserData().getUserType().equals("student")) {
            holder.lnr_edit.setVisibility(View.GONE);
            holder.lnr_download.setVisibility(View.VISIBLE);
        } else {
            holder.lnr_edit.setVisibility(View.VISIBLE);
            holder.lnr_download.setVisibility(View.GONE);
        }

        // Tapping the link text opens that link and does not record a download count.
        holder.txt_youtube_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(context, material.getYoutube_link());
            }
        });

        // Both download buttons queue the count request and open the file URL at once, so the file
        // opens whether or not counting succeeds.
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
                // The whole Material goes in "data" with type "edit"; putExtra takes it only
                // because Material is Parcelable or Serializable.
                Intent intent = new Intent(context, AddVideoActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("data", material);
                context.startActivity(intent);
            }
        });

        holder.relative_delete_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until DELETE is tapped; CANCEL only closes the dialog.
                new MaterialDialog.Builder(context)
                        .title("DELETE")
                        .content("Are you sure you want to delete this?")
                        .positiveText("DELETE")
                        .negativeText("CANCEL")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // position is the final bind argument, so this listener keeps the
                                // index the row had when it was bound, and deleteItem later
                                // removes that index.
                                deleteItem(position, material.getInstituteId(), material.getMaterialId());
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
     * Sends the material and institute ids to deleteMaterialVideo. A 200 answer removes index pos
     * from the list and redraws every row; any other outcome shows a toast.
     */
    private void deleteItem(final int pos, String instituteId, String materialId) {
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(context);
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
        // Retrofit on Android delivers these callbacks on the main thread, so they may change the
        // list and the dialogs directly.
        dataAPI.deleteMaterialVideo(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Only 200 is success; another 2xx has no error body, so reading it throws and
                    // the catch shows the generic message.
                    if (response.code() == 200) {
                        if (progressdialog.isShowing())
                            progressdialog.dismiss();

                        // remove(int) drops whatever sits at pos now. An index at or past the list
                        // size throws IndexOutOfBoundsException, which the catch turns into the
                        // generic error toast.
                        materialList.remove(pos);
                        notifyDataSetChanged();
                        // A missing body or "message" key throws into the catch after the entry is
                        // already removed.
                        Toast.makeText(context, response.body().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // The server's text is used when its JSON error body has "message"; a
                        // non-JSON body throws into the catch.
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
     * Posts the ids and device_type "Android" to addMaterialVideoCount. Success only hides the
     * dialog, and the bound download count text is not updated.
     */
    private void downloadItem(String instituteId, String materialId) {
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(context);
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
        dataAPI.addMaterialVideoCount(object).enqueue(new Callback<JsonObject>() {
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
                // Network or conversion failure; showErrorDialog also hides the dialog.
                showErrorDialog(context.getString(R.string.oops), context.getString(R.string.something_went_wrong_please_try_again));
            }
        });
    }


    /**
     * Joins title and message with a comma in a long toast, e.g. "T" and "M" give "T, M".
     * progressdialog is read unchecked, so this runs only after a request has created a dialog.
     */
    private void showErrorDialog(String title, String message) {
        if (progressdialog.isShowing())
            progressdialog.dismiss();
        Toast.makeText(context, title + ", " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passing false stops onLoadMore calls, even when the last row is bound.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Redraws rows and clears isLoading; without this call after a page loads, the last-row check
     * never fires again.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * With no listener the last-row check is skipped and no paging happens.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
