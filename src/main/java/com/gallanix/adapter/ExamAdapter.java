package com.gallanix.adapter;

import android.content.Context;
import com.gallanix.model.Exam;
import com.gallanix.util.OnLoadMoreListener;
import java.util.List;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Skeleton: rows are written in their own issue.
public class ExamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ExamAdapter(Context context, List<Exam> list) {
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

    public void setLoadMoreListener(OnLoadMoreListener listener) {
    }

    public void setMoreDataAvailable(boolean more) {
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
