/*
 * Shows a single VideoFragment, built from the launching intent's extras, inside the add-student
 * layout. Back collapses an open search first and finishes the activity otherwise.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.VideoFragment;
import com.gallanix.progressreport124.R;

import org.cryse.widget.persistentsearch.PersistentSearchView;

public class VideoActivity extends AppCompatActivity {

    private PersistentSearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        mSearchView = findViewById(R.id.searchview);
        // replace swaps out whatever sits in frame_container, including a fragment restored after
        // recreation, for a new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, VideoFragment.getInstance(getIntent().getExtras()), "VideoFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (mSearchView.isSearching()) {
            mSearchView.closeSearch();
        } else {
            finish();
        }
    }
}
