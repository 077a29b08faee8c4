/*
 * Hosts the main tabbed screen: a bottom navigation bar swaps fragments into one container through
 * Utils.loadFragment, a floating chat button is shown on the home tab and opens the chat list, and
 * the search view is closed before any tab change or back step. On create it logs the stored
 * Firebase registration id and fetches and logs the instance token. A local broadcast receiver
 * built in onCreate is registered in onResume and unregistered in onPause, so registration and
 * push events are handled only while the screen is in the foreground.
 */
package com.gallanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gallanix.chat.ChatListActivity;
import com.gallanix.fragment.BatchFragment;
import com.gallanix.fragment.ExamFragment;
import com.gallanix.fragment.HomeFragment;
import com.gallanix.fragment.SettingFragment;
import com.gallanix.fragment.StudentFragment;
import com.gallanix.progressreport124.R;
import com.gallanix.util.NotificationUtils;
import com.gallanix.util.Utils;

import org.cryse.widget.persistentsearch.PersistentSearchView;

public class MainActivity extends AppCompatActivity {
    private TextView mTextMessage;
    private BottomNavigationView navigation;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private FloatingActionButton fbChat;
    private PersistentSearchView mSearchView;
    /**
     * Each handled tab id loads a fresh fragment instance and returns true so the bar marks that
     * item selected; an unknown id returns false and leaves the selection unchanged. It reads
     * fbChat and mSearchView, which onCreate assigns before the user can tap a tab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // An open search is dismissed first so it does not carry over into the newly loaded
            // tab.
            if (mSearchView.isSearching())
                mSearchView.closeSearch();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fbChat.setVisibility(View.VISIBLE);
                    Utils.loadFragment(MainActivity.this, new HomeFragment(), "HomeFragment");
                    return true;
                case R.id.navigation_exam:
                    fbChat.setVisibility(View.GONE);
                    Utils.loadFragment(MainActivity.this, new ExamFragment(), "ExamFragment");
                    return true;
                case R.id.navigation_student:
                    fbChat.setVisibility(View.GONE);
                    Utils.loadFragment(MainActivity.this, new StudentFragment(), "StudentFragment");
                    return true;
                case R.id.navigation_exam_att:
                    fbChat.setVisibility(View.GONE);
                    // The batch tab is loaded under the tag ExamFragment; onBackPressed only
                    // checks for HomeFragment, so back from this tab still returns home.
                    Utils.loadFragment(MainActivity.this, new BatchFragment(), "ExamFragment");
                    return true;
                case R.id.navigation_setting:
                    fbChat.setVisibility(View.GONE);
                    Utils.loadFragment(MainActivity.this, new SettingFragment(), "SettingFragment");
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        mSearchView = findViewById(R.id.searchview);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Home is loaded on every create, so the screen opens on that tab.
        Utils.loadFragment(this, new HomeFragment(), "HomeFragment");
        fbChat = findViewById(R.id.fb_chat);
        displayFirebaseRegId();

        // The token lookup runs asynchronously; on failure it only logs a warning, and on success
        // the token is written to the debug log and not stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Login", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Log.d("LOGIN", token);
                    }
                });
        // Handles the two local actions registered in onResume: registrationComplete subscribes
        // this install to the global messaging topic, and pushNotification shows the intent's
        // message extra in a long toast; other actions are ignored.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                }
            }
        };
        fbChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chatIntent = new Intent(MainActivity.this, ChatListActivity.class);
                chatIntent.putExtra("IS_STUDENT", 0);
                startActivity(chatIntent);
            }
        });

    }

    private void displayFirebaseRegId() {
        // Mode 0 is Context.MODE_PRIVATE; when no regId has been stored, the default null is
        // logged as the text null.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        String regId = pref.getString("regId", null);
        Log.e("", "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered twice, once per action, and the single unregisterReceiver
        // call in onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so
        // broadcasts sent while paused are not delivered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Back closes an open search first, leaves the app from home, and from any other tab returns
     * to home (with its chat button and highlight) instead of popping history.
     */
    @Override
    public void onBackPressed() {
        // The current tab is read from the tag on the frame container view; any tag other than
        // HomeFragment counts as a non-home tab.
        if (mSearchView.isSearching())
            mSearchView.closeSearch();
        else if (findViewById(R.id.frame_container).getTag().toString().equals("HomeFragment"))
            finish();
        else {
            fbChat.setVisibility(View.VISIBLE);
            Utils.setBottomNavigationPostion(this, R.id.navigation_home);
            Utils.loadFragment(this, new HomeFragment(), "HomeFragment");
        }
    }

    /**
     * Looks up the fragment whose tag equals the name of the top back-stack entry; it needs at
     * least one entry, since an empty stack gives index minus one.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt
                (fragmentManager.getBackStackEntryCount() - 1).getName());
    }
}
