/*
 * Lists exams and pages them in as the user scrolls. Binding the last row calls onLoadMore once
 * and sets isLoading. The caller appends the next page and must then call notifyDataChanged, which
 * refreshes and clears isLoading; setMoreDataAvailable(false) stops further requests. Each row
 * starts the result or edit screen with the exam as the "data" extra. Delete opens a confirm
 * dialog; only on confirm does deleteExam call the backend, and on success the row is removed and
 * the backend message is toasted.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanix.AddExamActivity;
import com.gallanix.ResultActivity;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Exam;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists exams (paged like BatchAdapter); each row opens the result screen, edits, or deletes after a confirm.
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.MyViewHolder> {
    /**
     * Used to start activities and build the confirm dialog, so it must be able to show both.
     */
    Context context;
    private List<Exam> examList;
    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat load requests until notifyDataChanged; isMoreDataAvailable stays
     * true until the caller reports the last page.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    public ExamAdapter(Context context, List<Exam> examList) {
        this.context = context;
        this.examList = examList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the last position passes this check. With 20 exams, binding position 19 triggers a
        // load and position 18 does not. An empty list binds nothing, so the first page must be
        // loaded by the caller.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        final Exam exam = examList.get(position);
        holder.txt_exam_name.setText(exam.getExamName());
        holder.txt_exam_date.setText(exam.getExamDate());
        holder.txt_batch_name.setText(exam.getBatchName());
        holder.txt_subject.setText(exam.getSubjectName());
        holder.txt_total_mark.setText(exam.getTotalMark());
        holder.txt_result.setOnClickListener(v -> context.startActivity(new Intent(context, ResultActivity.class).putExtra("data", exam)));
        holder.txt_edit.setOnClickListener(v -> context.startActivity(new Intent(context, AddExamActivity.class)
                .putExtra("type", "edit").putExtra("data", exam)));
        holder.txt_delete.setOnClickListener(v -> new MaterialDialog.Builder(context)
                .title("DELETE")
                .content("Are you sure you want to delete this?")
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .onPositive((dialog, which) -> deleteExam(exam))
                .show());
    }

    /**
     * Sends the institute id from the stored user data along with the exam's id.
     */
    private void deleteExam(final Exam exam) {
        JSONObject object = Reply.json("institute_id", new UserShared(context).getUserData().getUserdata().getInstituteId(),
                "exam_id", exam.getExamId());
        ServiceGenerator.createService(DataAPI.class).deleteExam(object).enqueue(new Reply<JsonObject>(context) {
            @Override
            public void ok(JsonObject body) {
                // Removed by identity, so rows that moved since the dialog opened don't matter.
                examList.remove(exam);
                // A full refresh is used, and isLoading is left as it was, so a page load already
                // in progress is not affected.
                notifyDataSetChanged();
                // Shows the "message" field of the backend's reply.
                Toast.makeText(context, body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        }.fail());
    }

    @Override
    public int getItemCount() {
        return examList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_exam_name, txt_exam_date, txt_batch_name, txt_subject, txt_total_mark, txt_result, txt_edit, txt_delete;

        public MyViewHolder(View view) {
            super(view);
            txt_exam_name = view.findViewById(R.id.txt_exam_name);
            txt_exam_date = view.findViewById(R.id.txt_exam_date);
            txt_batch_name = view.findViewById(R.id.txt_batch_name);
            txt_subject = view.findViewById(R.id.txt_subject);
            txt_total_mark = view.findViewById(R.id.txt_total_mark);
            txt_result = view.findViewById(R.id.txt_result);
            txt_edit = view.findViewById(R.id.txt_edit);
            txt_delete = view.findViewById(R.id.txt_delete);
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * The caller must call this after each appended page; otherwise isLoading stays true and no
     * further page is ever requested.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
