/*
 * Shows gallery images in a grid with Glide. A tap on an image opens its file address through
 * Utils.openUrl. Users whose type is anything other than "student" see a delete button. Delete
 * opens a confirm dialog and then sends the institute id and gallery id to the backend. On success
 * the image's row is removed with an item-level notification and the backend message is toasted.
 */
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
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.List;


/** Grid of gallery images: a tap opens the image; the institute may delete one after a confirm. */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {
    private final Context context;
    private final List<GalleryImage> list;
    /**
     * Read once when the adapter is built; the user type is taken from it on every bind.
     */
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
        // Loading into the same ImageView replaces any earlier request for a recycled holder.
        Glide.with(context).load(image.getFile()).into(holder.img_gallery);
        holder.img_gallery.setOnClickListener(v -> Utils.openUrl(context, image.getFile()));
        // Written as constant-first equals, so a null user type counts as not a student and the
        // button stays visible.
        boolean student = "student".equals(userShared.getUserData().getUserType());
        // Visibility is set in both cases because recycled holders may carry the other state.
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

    /**
     * If a put fails, the error is only printed and the request is still sent with whatever fields
     * were added.
     */
    private void delete(final GalleryImage image) {
        JSONObject params = new JSONObject();
        try {
            params.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            params.put("gallery_id", image.getGalleryId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceGenerator.createService(DataAPI.class).deleteGallery(params).enqueue(new Reply<JsonObject>(context) {
            @Override
            public void ok(JsonObject body) {
                // Removed by identity, so rows shifted meanwhile don't matter.
                int at = list.indexOf(image);
                // A negative index means the image is already gone, for example after a second
                // confirm on the same image; then only the toast runs.
                if (at >= 0) {
                    list.remove(at);
                    // Only this row is removed. Later rows shift up, but their click handlers hold
                    // image objects rather than positions, so they still act on the right image.
                    notifyItemRemoved(at);
                }
                Toast.makeText(context, body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        }.fail());
    }
}
