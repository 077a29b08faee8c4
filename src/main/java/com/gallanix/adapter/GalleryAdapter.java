package com.gallanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.gallanix.api.DataAPI;
import com.gallanix.model.GalleryImage;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Grid of gallery images: a tap opens the image; the institute may delete one after a confirm. */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {
    private final Context context;
    private final List<GalleryImage> list;
    private final UserShared userShared;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView img_gallery;
        final View txt_delete;

        Holder(View view) {
            super(view);
            img_gallery = view.findViewById(R.id.img_gallery);
            txt_delete = view.findViewById(R.id.txt_delete);
        }
    }

    public GalleryAdapter(Context context, List<GalleryImage> list) {
        this.context = context;
        this.list = list;
        userShared = new UserShared(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GalleryImage image = list.get(position);
        Glide.with(context).load(image.getFile()).into(holder.img_gallery);
        holder.img_gallery.setOnClickListener(v -> Utils.openUrl(context, image.getFile()));
        boolean student = "student".equals(userShared.getUserData().getUserType());
        holder.txt_delete.setVisibility(student ? View.GONE : View.VISIBLE);
        holder.txt_delete.setOnClickListener(v -> new MaterialDialog.Builder(context)
                .title("DELETE")
                .content(R.string.delete_image)
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .onPositive((dialog, which) -> delete(image))
                .show());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void delete(final GalleryImage image) {
        JSONObject params = new JSONObject();
        try {
            params.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            params.put("gallery_id", image.getGalleryId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceGenerator.createService(DataAPI.class).deleteGallery(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        // Removed by identity, so rows shifted meanwhile don't matter.
                        int at = list.indexOf(image);
                        if (at >= 0) {
                            list.remove(at);
                            notifyItemRemoved(at);
                        }
                        toast(response.body().get("message").getAsString());
                    } else {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        toast(error.has("message") ? context.getString(R.string.failed) + ", " + error.getString("message")
                                : context.getString(R.string.oops) + ", " + context.getString(R.string.something_went_wrong_please_try_again));
                    }
                } catch (Exception e) {
                    toast(context.getString(R.string.oops) + ", " + context.getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                toast("Fail");
            }
        });
    }

    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
