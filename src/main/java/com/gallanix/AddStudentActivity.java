/*
 * Opens the student-entry fragment in the activity_add_student layout and passes the extras it was
 * launched with. Back finishes the screen.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.AddStudentFragment;
import com.gallanix.progressreport124.R;

public class AddStudentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);

        // The fragment is registered under the tag "AddStudentFragment", so it can be found by
        // that tag later.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, AddStudentFragment.getInstance(getIntent().getExtras()), "AddStudentFragment").commit();

    }

    @Override
    public void onBackPressed() {
        // With no super call, back always ends the activity.
        finish();
    }

}
