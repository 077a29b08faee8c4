/*
 * Shows students with a name filter on top of a fixed full list. The full list is never changed;
 * shown is the current filtered view, and selections are kept as user ids so they survive
 * filtering and scrolling. In mode 1 a tap opens a chat with that student. In mode 0 a tap toggles
 * the student's selection, setSelectAll selects everyone, and getSelectedUser returns the chosen
 * ids.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallanix.chat.ChatActivity;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Students with a checkbox, filtered by name. Mode 1: a tap opens ChatActivity; mode 0: a tap toggles the row. */
public class ChatUserListAdapter extends RecyclerView.Adapter<ChatUserListAdapter.MyViewHolder> implements Filterable {
    private final Context context;
    private final List<Student> list;
    /**
     * Starts as the same list object as list; publishResults later replaces it with each filter's
     * new list.
     */
    private List<Student> shown;
    private final int mode;
    /**
     * Holds user ids rather than positions, so a selection stays with its student when filtering
     * changes the row order.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public ChatUserListAdapter(Context context, List<Student> list, int mode) {
        this.context = context;
        this.list = list;
        this.shown = list;
        this.mode = mode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_user, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Student s = shown.get(position);
        holder.txtName.setText(s.getStudentName());
        holder.txtBatch.setText(s.getBatchName());
        holder.chSelect.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        // Set on every bind because holders are recycled and would otherwise keep another
        // student's check state.
        holder.chSelect.setChecked(selected.contains(s.getUserId()));
        View.OnClickListener tap = v -> {
            if (mode == 1) {
                context.startActivity(new Intent(context, ChatActivity.class).putExtra("Student", s));
                return;
            }
            // remove returns false when the id was not selected, so one call toggles the selection
            // either way.
            if (!selected.remove(s.getUserId())) selected.add(s.getUserId());
            // A tapped CheckBox has already flipped itself; this line sets it back in line with
            // the selected set.
            holder.chSelect.setChecked(selected.contains(s.getUserId()));
        };
        holder.itemView.setOnClickListener(tap);
        holder.chSelect.setOnClickListener(tap);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public void setSelectAll() {
        // Selects every student in the full list, including any the current filter hides.
        for (Student s : list) selected.add(s.getUserId());
        notifyDataSetChanged();
    }

    /** Selected user ids joined by commas ("" when none). */
    public String getSelectedUser() {
        List<String> ids = new ArrayList<>();
        // Walks the full list, so the ids follow list order, not tap order. For example, with ids
        // 3, 5, 7 where 7 was tapped first and then 3, the result is "3,7".
        for (Student s : list) if (selected.contains(s.getUserId())) ids.add(s.getUserId());
        return String.join(",", ids);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Trimmed and lower-cased, so an empty query matches every student. Students with
                // a null name never match, even on an empty query.
                String q = query.toString().trim().toLowerCase();
                List<Student> out = new ArrayList<>();
                for (Student s : list)
                    if (s.getStudentName() != null && s.getStudentName().toLowerCase().contains(q)) out.add(s);
                FilterResults r = new FilterResults();
                r.values = out;
                return r;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                // Filter delivers this on the main thread after performFiltering has run in the
                // background.
                shown = (List<Student>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName, txtBatch;
        final CheckBox chSelect;

        MyViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txt_chat_user_name);
            txtBatch = v.findViewById(R.id.txt_chat_user_batch);
            chSelect = v.findViewById(R.id.ch_chat_user);
        }
    }
}
