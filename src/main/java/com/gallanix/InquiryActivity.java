package com.gallanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.fragment.InquiryFragment;
import com.gallanix.progressreport124.R;

import org.cryse.widget.persistentsearch.PersistentSearchView;

/**
 * Shows the inquiry list fragment in the shared container layout and keeps a handle on the
 * layout's persistent search view. Back first closes an active search and finishes the activity
 * only after that.
 */
public class InquiryActivity extends AppCompatActivity {

    /**
     * Found once after setContentView and checked on each back press.
     */
    private PersistentSearchView mSearchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        mSearchView=(PersistentSearchView)findViewById(R.id.searchview);

        // This fragment is tagged "MaterialFragment", so a lookup by tag has to use that string.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, InquiryFragment.getInstance(getIntent().getExtras()), "MaterialFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // While searching, back only closes the search, and the activity stays open.
        if(mSearchView.isSearching()) {

            mSearchView.closeSearch();

        } else {
            finish();
        }
    }

}
