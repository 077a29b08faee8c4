/*
 * Hosts the bulk SMS fragment in the shared container layout with the intent's extras. For results
 * with request code 0 it only logs whether the recording finished or was cancelled. Back finishes
 * the activity.
 */
package com.gallanix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.BulkSMSFragment;
import com.gallanix.progressreport124.R;

public class BulkSmsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, BulkSMSFragment.getInstance(getIntent().getExtras()), "BulkSMSFragment").commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Super runs first, so results from requests a fragment started still reach that fragment.
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 0 is checked, and it is only logged. Any other result code for it is
        // ignored.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Log.d("Recording Done", "Done Recording.");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("Recording Done", "Cancel Recording.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without calling super.
        finish();
    }
}
