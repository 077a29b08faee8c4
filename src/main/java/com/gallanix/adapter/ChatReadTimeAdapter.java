package com.gallanix.adapter;

import android.content.Context;
import com.gallanix.api.response.ResponseChatThreadReadTime;
import java.util.List;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Skeleton: rows are written in their own issue.
public class ChatReadTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ChatReadTimeAdapter(Context context, List<ResponseChatThreadReadTime.ChatMessageReadTime> list, int uid) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
