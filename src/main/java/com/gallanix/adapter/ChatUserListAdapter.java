package com.gallanix.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;
import com.gallanix.model.Student;
import java.util.List;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Skeleton: rows are written in their own issue.
public class ChatUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public ChatUserListAdapter(Context context, List<Student> list, int mode) {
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

    public void setSelectAll() {
    }

    public String getSelectedUser() {
        return "";
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
            }
        };
    }
}
