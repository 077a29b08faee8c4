/*
 * Places the material-entry fragment in the shared add-student layout and hands it the intent's
 * extras. Pressing back closes the activity outright.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.AddMaterialFragment;
import com.gallanix.progressreport124.R;

public class AddMaterialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);

        // The fragment reaches the caller's arguments only through getIntent().getExtras(), which
        // may be null.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, AddMaterialFragment.getInstance(getIntent().getExtras()), "AddMaterialFragment").commit();

    }

    @Override
    public void onBackPressed() {
        // Skipping super stops any fragment back-stack handling.
        finish();
    }

}
