/*
 * A single static call that sets the labeled mode on the view it is given. It keeps no state, so
 * it can be used on any bottom bar.
 */
package com.gallanix.util;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class BottomNavigationViewHelper {
    /** Shows every item's label and keeps items from shifting. */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
    }
}
