/*
 * Runs the student's main screen: a bottom navigation bar swaps fragments in the frame container
 * through Utils.loadFragment, a search view sits above the content, and a floating button opens
 * the chat list. Every tab switch first collapses an open search, then loads a new fragment
 * instance with a tag string. The pay-fee tab instead shows a dialog that launches an external fee
 * app or its store listing. Back handling reads the container's tag and compares it with
 * "StudentHomeFragment", so that string must match the tag passed to loadFragment for the home
 * fragment.
 */
package com.gallanix;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gallanix.chat.ChatListActivity;
import com.gallanix.fragment.MaterialFragment;
import com.gallanix.fragment.StudentHomeFragment;
import com.gallanix.fragment.VirtualViewReportFragment;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.BottomNavigationViewHelper;
import com.gallanix.util.Utils;

import org.cryse.widget.persistentsearch.PersistentSearchView;

public class StudentMainActivity extends AppCompatActivity {

    private TextView mTextMessage;

    /**
     * Assigned in onCreate and read by both the navigation listener and onBackPressed, so it must
     * be looked up before any tab or back event can arrive.
     */
    private PersistentSearchView mSearchView;
    private BottomNavigationView navigation;
    private FloatingActionButton fbChat;
    private UserShared userShared;
    private DataShared dataShared;

    /**
     * Returning true tells BottomNavigationView to show the tapped item as selected; returning
     * false for an unknown id leaves the previous selection highlighted.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Collapsing the search first means the next fragment never opens under an expanded
            // search bar.
            if (mSearchView.isSearching())
                mSearchView.closeSearch();

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // A fresh fragment is built on each tap, so nothing from an earlier visit to
                    // the same tab is reused.
                    Utils.loadFragment(StudentMainActivity.this, new StudentHomeFragment(), "StudentHomeFragment");
                    return true;
                case R.id.navigation_material:
                    Utils.loadFragment(StudentMainActivity.this, new MaterialFragment(), "MaterialFragment");
                    return true;
                case R.id.navigation_report:
                    Utils.loadFragment(StudentMainActivity.this, new VirtualViewReportFragment(), "VirtualViewReportFragment");
                    return true;
                case R.id.navigation_payfee:
                    // This case returns true even though the displayed fragment does not change,
                    // so the pay-fee item stays highlighted over whatever fragment was already
                    // showing.
                    new AlertDialog.Builder(StudentMainActivity.this)
                            .setMessage(R.string.msg_payfee)
                            .setPositiveButton("Send Request", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Open the fee app if installed, otherwise its store page
                                    if (Utils.isPackageExisted(StudentMainActivity.this, "com.feesreport.n2c")) {
                                        // The launch intent carries "email_id" and "password"
                                        // extras for the fee app to read.
                                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.feesreport.n2c");
                                        LaunchIntent.putExtra("email_id", "demo@school.example");
                                        LaunchIntent.putExtra("password", "PASSWORD_PLACEHOLDER");
                                        startActivity(LaunchIntent);
                                    } else {
                                        try {
                                            // The market: URI is handled by an installed store
                                            // app; if no activity can handle it, startActivity
                                            // throws ActivityNotFoundException and the web URL
                                            // below is used instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.feesreport.n2c")));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.feesreport.n2c")));
                                        }
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return true;
            }
            return false;
        }
    };

    /**
     * setContentView must run before any findViewById call, and the listener is attached before
     * the home fragment is loaded. The home fragment is loaded on every call, whatever
     * savedInstanceState holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userShared = new UserShared(this);
        dataShared = new DataShared(this);

        setContentView(R.layout.student_activity_main);

        navigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        mSearchView = findViewById(R.id.searchview);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        Utils.loadFragment(this, new StudentHomeFragment(), "StudentHomeFragment");

        fbChat = findViewById(R.id.fb_chat);
        fbChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentMainActivity.this, ChatListActivity.class);
                // ChatListActivity receives IS_STUDENT with the value 1 from this screen.
                intent.putExtra("IS_STUDENT", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Back is handled in three steps: an open search is closed first; otherwise the home screen
     * finishes the activity; any other screen returns to home.
     */
    @Override
    public void onBackPressed() {
        if (mSearchView.isSearching()) {
            mSearchView.closeSearch();
        } else {
            View container = findViewById(R.id.frame_container);
            // The decision depends only on this tag string, so a home fragment loaded under a
            // different tag would send back to the home branch again instead of finishing.
            if (container.getTag().toString().equals("StudentHomeFragment")) {
                finish();
            } else {
                // The bottom bar selection moves to home before the fragment is reloaded, so the
                // highlighted tab matches the content.
                Utils.setBottomNavigationPostion(this, R.id.navigation_home);
                Utils.loadFragment(this, new StudentHomeFragment(), "StudentHomeFragment");
            }
        }
    }

    /**
     * Looks up the fragment whose tag equals the name of the newest back-stack entry. It needs at
     * least one entry, because with a count of 0 it calls getBackStackEntryAt(-1).
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
    }
}
