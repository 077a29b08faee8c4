/*
 * One chat message that Gson fills by field name. It serves as a ChatThread's last message, and
 * every value is a String that defaults to empty.
 */
package com.gallanix.model;

public class ChatMessage {
    private String message_id = "", user_id = "", message_text = "", created_date = "", sender_name = "";

    public String getmMessageId() { return message_id; }
    /** Sender's user id. */
    public String getmUserId() { return user_id; }
    public String getmMessageText() { return message_text; }
    public String getmCreatedDate() { return created_date; }
    public String getmSenderName() { return sender_name; }
}
