/*
 * Static Android helpers for screens: swapping the fragment in the main container, marking a
 * bottom-navigation item, opening links, checking installed packages, blank-string tests and
 * hiding the soft keyboard. Each method takes the context or activity it works on, and the class
 * keeps no state.
 */
package com.gallanix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gallanix.progressreport124.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Utils {
    /** Shows the fragment in R.id.frame_container and tags that view with tag (read on back). */
    public static void loadFragment(AppCompatActivity activity, Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, tag)
                .commit();
        // The tag goes on the container view as well, so a view lookup can read it at once, before
        // the asynchronous commit runs.
        activity.findViewById(R.id.frame_container).setTag(tag);
    }

    /** Marks the bottom navigation item, if the host has one, without firing its listener. */
    public static void setBottomNavigationPostion(AppCompatActivity activity, int itemId) {
        View view = activity.findViewById(R.id.navigation);
        // instanceof is also false for a null view, so a layout without R.id.navigation is
        // skipped.
        if (view instanceof BottomNavigationView) {
            MenuItem item = ((BottomNavigationView) view).getMenu().findItem(itemId);
            if (item != null)
                item.setChecked(true);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires the new-task flag when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, a short toast is shown instead of the exception
            // propagating.
            Toast.makeText(context, "No app can open " + url, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // This throws NameNotFoundException when the package is absent, and the catch turns
            // that into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNotNull(String s) {
        // Delegates to Validate, so whitespace-only strings count as empty too.
        return Validate.isNotNull(s);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
