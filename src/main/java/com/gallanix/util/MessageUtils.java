/*
 * Shows a plain alert with one OK button that only closes it. The context must be one that can
 * host a dialog.
 */
package com.gallanix.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MessageUtils {
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
