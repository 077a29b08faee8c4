/*
 * Shows chat threads in a RecyclerView and filters them by name through Filterable. chatList is
 * the full source and chatListFilter is what is displayed. Both start as the same list, and
 * filtering replaces only chatListFilter. Item count, binding and click lookups all read
 * chatListFilter. Paging uses the same handshake as the batch adapter: binding the last displayed
 * row fires the load-more listener once, notifyDataChanged clears isLoading, and
 * setMoreDataAvailable(false) stops further requests.
 */
package com.gallanix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gallanix.chat.ChatActivity;
import com.gallanix.model.ChatThread;
import com.gallanix.progressreport124.R;
import com.gallanix.util.DateTimeUtils;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.Utils;
import com.gallanix.util.Validate;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Filtering always searches this full list, so threads the caller appends to it become
     * searchable on the next query.
     */
    private List<ChatThread> chatList;
    /**
     * Shares its list object with chatList until a non-empty query produces a new list; an empty
     * query points it back at chatList.
     */
    private List<ChatThread> chatListFilter;
    Context context;
    private ProgressDialog progressdialog;
    OnLoadMoreListener loadMoreListener;
    public final int TYPE_ITEM = 0, TYPE_LOAD = 1;
    boolean isLoading = false, isMoreDataAvailable = true;
    /**
     * A flag of 1 hides each row's selection checkbox; any other value shows it.
     */
    int flag = 0;

    public ChatListAdapter(Context context, List<ChatThread> chatList, int flag) {
        this.context = context;
        this.chatList = chatList;
        this.chatListFilter = chatList;
        this.flag = flag;
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View v) {
            super(v);
        }
    }

    /**
     * A TYPE_ITEM view type gets the chat row layout with MyViewHolder; any other value gets
     * row_load with the view-less LoadHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        if (viewType == TYPE_ITEM) {
            v = inflater.inflate(R.layout.custom_chat_list, viewGroup, false);
            vh = new MyViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.row_load, viewGroup, false);
            vh = new LoadHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Counts come from the displayed list, so a short filtered result also triggers paging.
        // For example, if a filter leaves 3 threads, binding position 2 calls onLoadMore when more
        // data is available.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(position) == TYPE_ITEM) {
            final ChatThread thread = chatListFilter.get(position);
            // The cast is valid only because this branch runs for TYPE_ITEM, whose holders are
            // always created as MyViewHolder.
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            if (flag == 1) {
                viewHolder.chSelected.setVisibility(View.GONE);
            } else {
                viewHolder.chSelected.setVisibility(View.VISIBLE);

            }

            // Missing fields fall back to placeholders: a name becomes "-", and standard and batch
            // become empty text.
            if (Utils.isNotNull(thread.getmThreadName())) {
                viewHolder.txt_student_name.setText(thread.getmThreadName());
            } else {
                viewHolder.txt_student_name.setText("-");
            }

            if (Utils.isNotNull(thread.getmStandard())) {
                // The standard gets a "Std " prefix, so a value of "8" shows as "Std 8".
                viewHolder.txt_student_std.setText("Std " + thread.getmStandard());
            } else {
                viewHolder.txt_student_std.setText("");
            }

            if (Utils.isNotNull(thread.getmBatchName())) {
                viewHolder.txt_student_batch.setText(thread.getmBatchName());
            } else {
                viewHolder.txt_student_batch.setText("");
            }

            if (Utils.isNotNull(thread.getmInboxLastSeen())) {
                // Converts the last-seen time from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm,
                // putting the day first and dropping seconds.
                viewHolder.txt_student_date.setText(DateTimeUtils.changeDateTimeFormat(thread.getmInboxLastSeen(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
            } else {
                // Without a last-seen value, a thread type of "3" shows "Batch Group" and anything
                // else shows "-". The thread type must be non-null here, or equals throws.
                if (thread.getmThreadType().equals("3")) {
                    viewHolder.txt_student_date.setText("Batch Group");
                } else {
                    viewHolder.txt_student_date.setText("-");

                }
            }

            if (thread.getmLast_Msg() != null) {
                viewHolder.txt_last_message.setText(thread.getmLast_Msg().getmMessageText());
            } else {
                viewHolder.txt_last_message.setText("");
            }

            // A photo URL is loaded circle-cropped by Glide. Otherwise a default icon is set,
            // using Context.getDrawable on API 21 and later, where it exists, and
            // Resources.getDrawable on older versions.
            if (Utils.isNotNull(thread.getmUserPhoto()))
                Glide.with(context).load(thread.getmUserPhoto()).apply(RequestOptions.circleCropTransform()).into(viewHolder.ivUser);
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.ivUser.setImageDrawable(context.getDrawable(R.drawable.ic_account_circle_black_48px));
                else
                    viewHolder.ivUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_black_48px));
            }
            // The thread is read again from chatListFilter at the bound position when the row is
            // tapped, and its id, name and last-seen are passed to ChatActivity.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("ThreadId", chatListFilter.get(position).getmThreadId());
                    intent.putExtra("ThreadName", chatListFilter.get(position).getmThreadName());
                    intent.putExtra("LastSeen", chatListFilter.get(position).getmInboxLastSeen());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        /**
         * Number of items to be render
         */
        return chatListFilter.size();
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView txt_student_name, txt_student_std, txt_student_date, txt_last_message, txt_student_batch;
        public AppCompatCheckBox chSelected;
        public RelativeLayout relativecreatestudent, relativedeletestudent;
        public ImageView ivUser;

        public MyViewHolder(View view) {
            super(view);
            ivUser = view.findViewById(R.id.iv_profile_photo);
            txt_student_name = view.findViewById(R.id.txt_student_name);
            txt_student_std = view.findViewById(R.id.txt_student_std);
            txt_student_date = view.findViewById(R.id.txt_last_message_date);
            txt_last_message = view.findViewById(R.id.txt_last_message);
            txt_student_batch = view.findViewById(R.id.txt_student_batch);
            chSelected = view.findViewById(R.id.chSelectStudent);
        }
    }


    @Override
    public Filter getFilter() {
        // Matching is a case-insensitive substring test on the thread name. For example, "ma"
        // matches "Maths Batch" and "Grammar". Threads with a null name never match a non-empty
        // query.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's worker thread; only publishResults sets chatListFilter.
                List<ChatThread> result;
                if (charString.isEmpty()) {
                    result = chatList;
                } else {
                    List<ChatThread> filteredList = new ArrayList<>();
                    for (ChatThread chat : chatList) {
                        if (Validate.isNotNull(chat.getmThreadName())) {
                            if (chat.getmThreadName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(chat);
                            }
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result replaces the displayed list and the whole RecyclerView is redrawn,
                // because the list may have shrunk or grown.
                chatListFilter = (ArrayList<ChatThread>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * isLoading is cleared after the refresh so the next bind of the last displayed row can
     * request another page.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
