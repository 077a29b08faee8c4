/*
 * Shows MaterialFragment, built from the launching intent's extras, in the frame container of the
 * activity_add_student layout. Back first closes an open search in that layout and otherwise
 * finishes the activity.
 */
package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.MaterialFragment;
import com.gallanix.progressreport124.R;

import org.cryse.widget.persistentsearch.PersistentSearchView;

public class MaterialActivity extends AppCompatActivity {
    private PersistentSearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        mSearchView = findViewById(R.id.searchview);
        // The fragment is added with replace under the tag MaterialFragment, so the container
        // holds only this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container
                , MaterialFragment.getInstance(getIntent().getExtras()), "MaterialFragment").commit();
    }

    @Override
    public void onBackPressed() {
        if (mSearchView.isSearching())
            mSearchView.closeSearch();
        else
            finish();
    }
}
