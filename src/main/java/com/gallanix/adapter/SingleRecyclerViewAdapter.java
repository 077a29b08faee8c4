/*
 * Shows saved accounts by their email, one per row. A tap reports the row's current adapter
 * position and the tapped view to the listener set through setOnItemClickListener; the caller
 * looks up the account by that position.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallanix.model.SwitchUser;
import com.gallanix.progressreport124.R;

import java.util.List;

/** Saved accounts (by email); a tap calls the listener with the row's position. */
public class SingleRecyclerViewAdapter extends RecyclerView.Adapter<SingleRecyclerViewAdapter.MyViewHolder> {
    private final Context context;
    private final List<SwitchUser> list;
    private SingleClickListener listener;

    /**
     * The receiver of taps; the position it gets is the row's current adapter position at tap
     * time.
     */
    public interface SingleClickListener {
        void onItemClickListener(int position, View view);
    }

    public SingleRecyclerViewAdapter(Context context, List<SwitchUser> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_switch_user, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt_email.setText(list.get(position).getmEmail());
        holder.itemView.setOnClickListener(v -> {
            // Taken at tap time rather than when the row binds, so moved rows report where they
            // are now. NO_POSITION, which means no current position, is ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION)
                listener.onItemClickListener(pos, v);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(SingleClickListener listener) {
        this.listener = listener;
    }

    /** Called after a tap; the dialog then signs in and closes, so there is nothing to mark. */
    public void selectedItem() {
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_email;

        MyViewHolder(View view) {
            super(view);
            txt_email = view.findViewById(R.id.txt_email);
        }
    }
}
