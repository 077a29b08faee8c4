/*
 * Puts the leave-application fragment in the shared container layout with the launching intent's
 * extras. Back finishes the activity directly.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.LeaveApplicationFragment;
import com.gallanix.progressreport124.R;

public class LeaveApplicationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);

        // replace leaves this fragment alone in frame_container, under the tag
        // "LeaveApplicationFragment".
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, LeaveApplicationFragment.getInstance(getIntent().getExtras()), "LeaveApplicationFragment").commit();

    }

    @Override
    public void onBackPressed() {
        // No super call, so the fragment back stack is never popped.
        finish();
    }

}
