/*
 * Binds a thread's chat messages to bubble rows. The sender id of each message is compared with
 * the signed-in user's id to choose the side, the colour, and whether the sender name shows.
 * Creation times are reformatted for display. A tap on a bubble passes the message id and text to
 * the listener set through setOnClickListener, which may be set or replaced at any time.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gallanix.model.ChatMessage;
import com.gallanix.progressreport124.R;
import com.gallanix.util.DateTimeUtils;
import com.gallanix.util.OnClickListener;

import java.util.List;

/** A thread's messages: the user's own on the right, others' on the left with the sender's name. */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MyViewHolder> {
    private final Context context;
    private final List<ChatMessage> list;
    /**
     * Converted once from the int id to its decimal text, so each bind compares it with the
     * message's user id using equals.
     */
    private final String uid;
    /**
     * Null until setOnClickListener is called; until then, taps on bubbles do nothing.
     */
    private OnClickListener listener;

    public ChatMessageAdapter(Context context, List<ChatMessage> list, int uid) {
        this.context = context;
        this.list = list;
        this.uid = String.valueOf(uid);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ChatMessage m = list.get(position);
        boolean own = uid.equals(m.getmUserId());
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundColor(ContextCompat.getColor(context, own ? R.color.tile : R.color.divider));
        holder.txtSender.setVisibility(own ? View.GONE : View.VISIBLE);
        holder.txtSender.setText(m.getmSenderName());
        holder.txtMessage.setText(m.getmMessageText());
        // Converts from "yyyy-MM-dd HH:mm:ss" to a day-first form without seconds.
        holder.txtTime.setText(DateTimeUtils.changeDateTimeFormat(m.getmCreatedDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
        // The listener is read when the tap happens, not when the row binds, so a listener set
        // after binding still receives the tap.
        holder.bubble.setOnClickListener(v -> {
            if (listener != null) listener.onClick(m.getmMessageId(), m.getmMessageText());
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final View bubble;
        final TextView txtSender, txtMessage, txtTime;

        MyViewHolder(View v) {
            super(v);
            bubble = v.findViewById(R.id.lin_chat_bubble);
            txtSender = v.findViewById(R.id.txt_chat_sender);
            txtMessage = v.findViewById(R.id.txt_chat_message);
            txtTime = v.findViewById(R.id.txt_chat_time);
        }
    }
}
