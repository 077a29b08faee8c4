/*
 * Hosts ResultFragment, built from the launching intent's extras, in the frame container of the
 * activity_add_student layout; back finishes the activity rather than popping fragment history.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.ResultFragment;
import com.gallanix.progressreport124.R;

public class ResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container
                , ResultFragment.getInstance(getIntent().getExtras()), "ResultFragment").commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
