/*
 * Binds a list of Batch items into a RecyclerView. Each row shows the batch details and offers two
 * actions: opening AttendanceActivity for that batch, or loading ExamFragment into the host
 * activity. Paging uses a handshake. Binding the last row calls the load-more listener once and
 * sets isLoading. The caller then appends to the same list object the adapter holds and calls
 * notifyDataChanged to re-arm the trigger, or calls setMoreDataAvailable(false) to stop further
 * requests.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gallanix.AttendanceActivity;
import com.gallanix.fragment.ExamFragment;
import com.gallanix.model.Batch;
import com.gallanix.progressreport124.R;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.Utils;

import java.util.List;

public class BatchAdapter extends RecyclerView.Adapter<BatchAdapter.MyViewHolder> {
    Context context;
    private List<Batch> batchlist;
    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat load-more calls while a page is pending; isMoreDataAvailable
     * switches them off entirely.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    public BatchAdapter(Context context, List<Batch> batchlist) {
        this.context = context;
        this.batchlist = batchlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // This fires when the last row binds. For example, with 20 batches, binding position 19
        // triggers it. With an empty list no row binds, so the listener is never called from here.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        final Batch batch = batchlist.get(position);
        holder.txt_batchname.setText(batch.getBatchName());
        holder.txt_time.setText(batch.getBatchTime());
        // The count is concatenated into a String because setText(int) would treat the number as a
        // string resource id.
        holder.txt_no_of_student.setText("" + batch.getNoOfStudent());
        holder.txt_subject.setText(batch.getSubjectName());
        holder.txt_stream.setText(batch.getStreamName());
        holder.txt_medium.setText(batch.getMediumName());
        holder.txt_std.setText(batch.getStandardName());

        holder.txt_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttendanceActivity.class);
                // The whole Batch goes into the intent, which requires Batch to be Serializable or
                // Parcelable for a putExtra overload to accept it.
                intent.putExtra("data", batch);
                context.startActivity(intent);
            }
        });
        holder.txt_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an AppCompatActivity as its
                // context; any other context type throws ClassCastException on tap.
                Utils.loadFragment((AppCompatActivity) context, new ExamFragment(), "ExamFragment");
            }
        });
    }

    @Override
    public int getItemCount() {
        return batchlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_batchname, txt_no_of_student, txt_subject, txt_stream, txt_medium, txt_std, txt_time, txt_attendance, txt_exam;


        public MyViewHolder(View view) {
            super(view);
            txt_attendance = view.findViewById(R.id.txt_attendance);
            txt_exam = view.findViewById(R.id.txt_exam);
            txt_batchname = view.findViewById(R.id.txt_batchname);
            txt_time = view.findViewById(R.id.txt_time);
            txt_stream = view.findViewById(R.id.txt_stream);
            txt_medium = view.findViewById(R.id.txt_medium);
            txt_std = view.findViewById(R.id.txt_std);
            txt_subject = view.findViewById(R.id.txt_subject);
            txt_no_of_student = view.findViewById(R.id.txt_no_of_student);
        }
    }


    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * isLoading is cleared only after the refresh, so the next time the last row binds it can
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
