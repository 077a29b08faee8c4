/*
 * Callback for a message tap, receiving the message's id and text.
 */
package com.gallanix.util;

/** A tap on a chat message. */
public interface OnClickListener {
    void onClick(String messageId, String message);
}
