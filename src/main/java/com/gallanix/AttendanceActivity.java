/*
 * Shows the attendance fragment in the shared container layout and passes it the extras the
 * activity was started with. Back finishes it.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.AttendanceFragment;
import com.gallanix.progressreport124.R;

public class AttendanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        // The fragment takes its arguments only from the launching intent's extras.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, AttendanceFragment.getInstance(getIntent().getExtras()), "AttendanceFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // Skipping super means no fragment transaction is undone first.
        finish();
    }

}
