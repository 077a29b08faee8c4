/*
 * Fills a read-only profile screen from one of two intent extras: a Student object under "Student"
 * or a chat thread record under "profile". When both are present, the Student wins. The thread
 * path alone shows a formatted last-seen line and institute contact numbers, and it picks which
 * details panel to show from the thread's institute id. When neither extra is present, every
 * student field is blanked and the default icon is shown. The avatar is loaded by Glide with a
 * circle crop when a photo URL exists; otherwise a bundled account icon is drawn.
 */
package com.gallanix.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gallanix.api.DataAPI;
import com.gallanix.api.response.ResponseChatThread;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.DateTimeUtils;
import com.gallanix.util.Validate;

public class StudentProfileActivity extends AppCompatActivity {

    private UserShared userShared;
    private DataShared dataShared;
    private DataAPI dataAPI;
    private ProgressDialog progressdialog;
    private Toolbar toolbar;

    private AppCompatTextView mTitle, mLastsSeen;
    private ResponseChatThread.Thread_Data thread_data;
    private Student mStudent;
    private ImageView mBack, mUserProfile, ivStudentProfile;

    private AppCompatTextView tvStudentName, tvStudentUserId, tvStudentLastMessage, tvStudentContactNo,
            tvFatherContactNo, tvMotherContactNo, tvStandard, tvBatch,
            tvInstituteSirName, tvInstitutePhNo1, tvInstitutePhNo2;
    private LinearLayout linStudentDetails, linInstitutDetails;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);

        if (getIntent() != null) {
            // getSerializableExtra returns null when "profile" is absent, which sends control to a
            // later branch; an extra of another type throws ClassCastException here.
            thread_data = (ResponseChatThread.Thread_Data) getIntent().getSerializableExtra("profile");
        }

        if (getIntent().hasExtra("Student")) {
            // Read only when the key exists, so mStudent stays null otherwise and the thread or
            // empty branch runs instead.
            mStudent = (Student) getIntent().getSerializableExtra("Student");
        }

        progressdialog = new ProgressDialog(this);
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The stock home icon is hidden because this layout's toolbar carries its own title, back
        // and avatar views.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(false);

        mTitle = findViewById(R.id.tvTitle);
        mBack = findViewById(R.id.ivBack);
        mUserProfile = findViewById(R.id.ivUserProfile);
        mLastsSeen = findViewById(R.id.tvLastsSeen);
        // This screen uses only the toolbar title, so the last-seen label, back arrow and small
        // avatar are hidden up front and no branch below shows them again.
        mLastsSeen.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);
        mUserProfile.setVisibility(View.GONE);

        linStudentDetails = findViewById(R.id.lin_student_details);
        linInstitutDetails = findViewById(R.id.lin_institute_details);
        ivStudentProfile = findViewById(R.id.iv_student_profile);
        tvStudentName = findViewById(R.id.tv_student_name);
        tvStudentUserId = findViewById(R.id.tv_student_userid);
        tvStudentLastMessage = findViewById(R.id.tv_student_last_message);
        tvStudentContactNo = findViewById(R.id.tv_student_student_number);
        tvFatherContactNo = findViewById(R.id.tv_student_father_number);
        tvMotherContactNo = findViewById(R.id.tv_student_mother_number);
        tvStandard = findViewById(R.id.tv_student_standard);
        tvBatch = findViewById(R.id.tv_student_batch);
        tvInstituteSirName = findViewById(R.id.tv_institute_sir_name);
        tvInstitutePhNo1 = findViewById(R.id.tv_institute_ph_no1);
        tvInstitutePhNo2 = findViewById(R.id.tv_institute_ph_no2);


        // A Student extra takes priority, so a thread record passed alongside it is ignored.
        if (mStudent != null) {
            mTitle.setText(mStudent.getStudentName());
            mLastsSeen.setVisibility(View.GONE);
            tvStudentName.setText(mStudent.getStudentName());
            tvStudentUserId.setText(mStudent.getUserId());
            tvStudentContactNo.setText(mStudent.getStudentPhNo());
            tvFatherContactNo.setText(mStudent.getFatherPhNo());
            tvMotherContactNo.setText(mStudent.getMotherPhNo());
            // A Student object carries no last message or last-seen time, so the line is blanked.
            tvStudentLastMessage.setText("");
            tvStandard.setText(mStudent.getStandardName());
            tvBatch.setText(mStudent.getBatchName());

            // An empty photo string falls back to the bundled icon. A non-empty one is handed to
            // Glide as is, cropped to a circle and loaded into the large profile image.
            if (!mStudent.getmUserPhoto().isEmpty()) {
                Glide.with(this).load(mStudent.getmUserPhoto())
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivStudentProfile);
            } else {
                // Context.getDrawable(int) exists from API 21, so older devices go through
                // Resources.getDrawable; both draw the same icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ivStudentProfile.setImageDrawable(getDrawable(R.drawable.ic_account_circle_black_48px));
                } else {
                    ivStudentProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_black_48px));
                }
            }

        } else if (thread_data != null) {
            mTitle.setText(thread_data.getThread_name());
            tvStudentName.setText(thread_data.getThread_name());
            tvStudentUserId.setText(thread_data.getThread_id());
            tvStudentContactNo.setText(thread_data.getStudent_ph_no());
            tvFatherContactNo.setText(thread_data.getFather_ph_no());
            tvMotherContactNo.setText(thread_data.getMother_ph_no());
            // The raw inbox time is passed with a source pattern of year-month-day and 24-hour
            // time with seconds, and a target pattern of day/month/year with hours and minutes, so
            // the seconds are dropped from the displayed value.
            String lastseen = "Last Seen - " + DateTimeUtils.changeDateTimeFormat(thread_data.getInbox_last_seen(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm");
            tvStudentLastMessage.setText(lastseen);
            tvStandard.setText(thread_data.getStandard());
            tvBatch.setText(thread_data.getBatch_name());

            tvInstituteSirName.setText(thread_data.getInstitute_sir_name());
            tvInstitutePhNo1.setText(thread_data.getInstitute_ph_no1());
            tvInstitutePhNo2.setText(thread_data.getInstitute_ph_no2());

            //checking role
            if (Validate.isNotNull(thread_data.getInstitute_id())) {
                // The id arrives as a string and is parsed to an int; text that is not a plain
                // integer makes parseInt throw NumberFormatException. For example "7" shows the
                // institute panel, and "0" or "-1" shows the student panel.
                int id = Integer.parseInt(thread_data.getInstitute_id());
                if (id > 0) {
                    linInstitutDetails.setVisibility(View.VISIBLE);
                    linStudentDetails.setVisibility(View.GONE);
                } else {
                    linInstitutDetails.setVisibility(View.GONE);
                    linStudentDetails.setVisibility(View.VISIBLE);
                }
            } else {
                // When Validate.isNotNull rejects the institute id, both detail panels are hidden
                // and only the header fields stay visible.
                linInstitutDetails.setVisibility(View.GONE);
                linStudentDetails.setVisibility(View.GONE);
            }

            // Unlike the Student branch, this check goes through Validate.isNotNull rather than
            // isEmpty.
            if (Validate.isNotNull(thread_data.getUser_photo())) {
                Glide.with(this).load(thread_data.getUser_photo())
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivStudentProfile);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ivStudentProfile.setImageDrawable(getDrawable(R.drawable.ic_account_circle_black_48px));
                } else {
                    ivStudentProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_black_48px));
                }
            }

        } else {
            // With no usable extra, the title and every student field are blanked; the institute
            // text views are left with whatever the layout gives them.
            mTitle.setText("");
            tvStudentName.setText("");
            tvStudentUserId.setText("");
            tvStudentContactNo.setText("");
            tvFatherContactNo.setText("");
            tvMotherContactNo.setText("");
            tvStudentLastMessage.setText("");
            tvStandard.setText("");
            tvBatch.setText("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivStudentProfile.setImageDrawable(getDrawable(R.drawable.ic_account_circle_black_48px));
            } else {
                ivStudentProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_black_48px));
            }
        }
    }
}
