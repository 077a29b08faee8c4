/*
 * Binds one row per reader of a message, showing the reader's name and the time it was read. The
 * reader who matches the signed-in user is shown as the chat_you string instead of their name.
 * Read times are changed from "yyyy-MM-dd HH:mm:ss" to a day-first form without seconds.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallanix.api.response.ResponseChatThreadReadTime.ChatMessageReadTime;
import com.gallanix.progressreport124.R;
import com.gallanix.util.DateTimeUtils;

import java.util.List;

/** Who read a message and when ("You" for the signed-in user). */
public class ChatReadTimeAdapter extends RecyclerView.Adapter<ChatReadTimeAdapter.MyViewHolder> {
    private final Context context;
    private final List<ChatMessageReadTime> list;
    /**
     * Kept as the decimal text of the int id so it can be compared with each row's user id using
     * equals.
     */
    private final String uid;

    public ChatReadTimeAdapter(Context context, List<ChatMessageReadTime> list, int uid) {
        this.context = context;
        this.list = list;
        this.uid = String.valueOf(uid);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_read_time, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ChatMessageReadTime r = list.get(position);
        // Only an exact text match with the signed-in id gets the chat_you label; every other row
        // shows the name the backend sent.
        holder.txtName.setText(uid.equals(r.getUserId()) ? context.getString(R.string.chat_you) : r.getName());
        holder.txtTime.setText(DateTimeUtils.changeDateTimeFormat(r.getReadTime(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName, txtTime;

        MyViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txt_read_name);
            txtTime = v.findViewById(R.id.txt_read_time);
        }
    }
}
