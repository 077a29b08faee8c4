/*
 * Shows the inquiry form fragment in the shared container layout, handing it the launching
 * intent's extras. Back finishes the activity without going through fragments.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.AddInquiryFragment;
import com.gallanix.progressreport124.R;

public class AddInquiryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        // The tag "AddInquiryFragment" is the name to use when looking this fragment up later.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, AddInquiryFragment.getInstance(getIntent().getExtras()), "AddInquiryFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // No super call, so back never pops a fragment transaction.
        finish();
    }
}
