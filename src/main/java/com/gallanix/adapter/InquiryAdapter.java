/*
 * Binds inquiry rows and pages them in like ExamAdapter. Reaching the last row calls onLoadMore
 * once, and notifyDataChanged re-arms the trigger. Each row shows the inquiry's fields and offers
 * three actions: a comment count that opens the comments screen, an SMS button, and a delete
 * button behind a confirm dialog. SMS and delete share act, which builds the same request body and
 * sends it to the chosen endpoint.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanix.AddInquiryCommentActivity;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Inquiry;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.List;

/** Inquiry rows: comments, send SMS, delete after a confirm; pages through the load-more listener. */
public class InquiryAdapter extends RecyclerView.Adapter<InquiryAdapter.MyViewHolder> {
    boolean isLoading, isMoreDataAvailable = true;
    private final Context context;
    private final List<Inquiry> inquiryList;
    private OnLoadMoreListener loadMoreListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Index order follows the id array: 0 to 5 are the inquiry fields, 6 is the comment count,
         * 7 is the SMS button and 8 is the delete button.
         */
        final TextView[] t = new TextView[9];

        MyViewHolder(View v) {
            super(v);
            int[] ids = {R.id.txt_name, R.id.txt_phone, R.id.txt_email, R.id.txt_standard, R.id.txt_note, R.id.txt_created_date,
                    R.id.txt_comment, R.id.txt_sms, R.id.txt_delete};
            for (int i = 0; i < ids.length; i++) t[i] = v.findViewById(ids[i]);
        }
    }

    public InquiryAdapter(Context context, List<Inquiry> inquiryList) {
        this.context = context;
        this.inquiryList = inquiryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inquiry, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder h, int position) {
        final Inquiry q = inquiryList.get(position);
        // Only the last position triggers a load, and only while more data is available and no
        // load is pending.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Seven values fill t[0] through t[6]; the SMS and delete views keep the text their layout
        // gives them.
        String[] v = {q.getName(), q.getPhone(), q.getEmail(), q.getStandard(), q.getNote(), q.getCreatedDate(),
                context.getString(R.string.inquiry_comments, q.getNoOfComment())};
        for (int i = 0; i < v.length; i++) h.t[i].setText(v[i]);
        // Passes the whole inquiry as the "data" extra to the comment screen.
        h.t[6].setOnClickListener(x -> context.startActivity(new Intent(context, AddInquiryCommentActivity.class).putExtra("data", q)));
        h.t[7].setOnClickListener(x -> act(q, false));
        h.t[8].setOnClickListener(x -> new MaterialDialog.Builder(context)
                .title("DELETE")
                .content("Are you sure you want to delete this?")
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .onPositive((dialog, which) -> act(q, true))
                .show());
    }

    /** Sends the inquiry an SMS, or deletes it and drops its row; toasts the backend's message. */
    private void act(final Inquiry q, final boolean delete) {
        // Both actions send the same two fields. A failed put is only printed, and the request
        // still goes out.
        JSONObject o = new JSONObject();
        try {
            o.put("inquiry_id", q.getInquiryId());
            o.put("institute_id", new UserShared(context).getUserData().getUserdata().getInstituteId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataAPI api = ServiceGenerator.createService(DataAPI.class);
        (delete ? api.deleteInquiry(o) : api.sendInquirySMS(o)).enqueue(new Reply<JsonObject>(context) {
            public void ok(JsonObject body) {
                // remove returns false if the inquiry is already gone, for example after a
                // repeated delete; in that case the list is not refreshed.
                if (delete && inquiryList.remove(q)) notifyDataSetChanged();
                toast(body.get("message").getAsString());
            }
        }.waiting());
    }

    @Override
    public int getItemCount() {
        return inquiryList.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /** Call after changing the list; re-arms the last-row trigger. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
