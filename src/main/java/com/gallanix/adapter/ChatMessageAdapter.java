package com.gallanix.adapter;

import android.content.Context;
import com.gallanix.model.ChatMessage;
import com.gallanix.util.OnClickListener;
import java.util.List;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Skeleton: rows are written in their own issue.
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ChatMessageAdapter(Context context, List<ChatMessage> list, int uid) {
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

    public void setOnClickListener(OnClickListener listener) {
    }
}
