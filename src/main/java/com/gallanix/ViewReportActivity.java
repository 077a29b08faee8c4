/*
 * Shows VirtualViewReportFragment, built from the intent extras, inside the add-student layout.
 * Back always finishes the activity.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.VirtualViewReportFragment;
import com.gallanix.progressreport124.R;

public class ViewReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        // The caller's intent extras are handed to getInstance as they are.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, VirtualViewReportFragment.getInstance(getIntent().getExtras()), "VirtualViewReportFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
