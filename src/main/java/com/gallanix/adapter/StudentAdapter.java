/*
 * Lists students and pages them in like ExamAdapter. Binding the last row calls onLoadMore once,
 * and notifyDataChanged re-arms the trigger. Tapping a row starts the report screen; the edit
 * button starts the edit form with "type" set to "edit". Both pass the student as the "data"
 * extra. Delete opens a confirm dialog, and only on confirm does deleteStudent send the institute
 * id and user id. On success the student is removed, the list is refreshed, and the backend
 * message is toasted.
 */
package com.gallanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gallanix.AddStudentActivity;
import com.gallanix.ViewReportActivity;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists students (paged like BatchAdapter); a row opens the student's report, its buttons edit or
 * delete after a confirm.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> {
    Context context;
    private List<Student> studentList;
    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat load requests until notifyDataChanged; isMoreDataAvailable stays
     * true until the caller reports the last page.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    public StudentAdapter(Context context, List<Student> studentList) {
        this.context = context;
        this.studentList = studentList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the last position passes this check. With 20 students, binding position 19 calls
        // onLoadMore and sets isLoading. An empty list binds nothing, so the first page is the
        // caller's job.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        final Student student = studentList.get(position);
        holder.txt_student_name.setText(student.getStudentName());
        holder.txt_email.setText(student.getEmail());
        holder.txt_phone.setText(student.getStudentPhNo());
        holder.txt_batch_name.setText(student.getBatchName());
        // An empty photo value gets the placeholder icon. Both branches set the image, so a
        // recycled row never keeps the previous student's photo.
        if (student.getmUserPhoto().isEmpty())
            holder.img_student.setImageResource(R.drawable.ic_account_circle_black_48px);
        else
            Glide.with(context).load(student.getmUserPhoto()).apply(RequestOptions.circleCropTransform()).into(holder.img_student);
        // The whole row opens the report; the edit and delete views set their own handlers for
        // their taps.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ViewReportActivity.class).putExtra("data", student)));
        holder.txt_edit.setOnClickListener(v -> context.startActivity(new Intent(context, AddStudentActivity.class)
                .putExtra("type", "edit").putExtra("data", student)));
        holder.txt_delete.setOnClickListener(v -> new MaterialDialog.Builder(context)
                .title("DELETE")
                .content("Are you sure you want to delete this?")
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .onPositive((dialog, which) -> deleteStudent(student))
                .show());
    }

    private void deleteStudent(final Student student) {
        // The student is identified by user id, not by row position.
        JSONObject object = Reply.json("institute_id", new UserShared(context).getUserData().getUserdata().getInstituteId(),
                "user_id", student.getUserId());
        ServiceGenerator.createService(DataAPI.class).deleteStudent(object).enqueue(new Reply<JsonObject>(context) {
            @Override
            public void ok(JsonObject body) {
                // remove(Object) matches by equals, so the right student goes even if rows shifted
                // while the request ran; if it is already gone the list is still refreshed.
                studentList.remove(student);
                // A full refresh that leaves isLoading as it was, so a page load in progress is
                // not disturbed.
                notifyDataSetChanged();
                Toast.makeText(context, body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        }.fail());
    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_student;
        TextView txt_student_name, txt_email, txt_phone, txt_batch_name, txt_edit, txt_delete;

        public MyViewHolder(View view) {
            super(view);
            img_student = view.findViewById(R.id.img_student);
            txt_student_name = view.findViewById(R.id.txt_student_name);
            txt_email = view.findViewById(R.id.txt_email);
            txt_phone = view.findViewById(R.id.txt_phone);
            txt_batch_name = view.findViewById(R.id.txt_batch_name);
            txt_edit = view.findViewById(R.id.txt_edit);
            txt_delete = view.findViewById(R.id.txt_delete);
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * The caller must call this after appending each page; otherwise isLoading stays true and
     * paging stops.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Until this is set, reaching the last row requests nothing.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
