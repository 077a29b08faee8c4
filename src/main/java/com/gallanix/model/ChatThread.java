/*
 * One chat thread as DataShared.getChatThread reads it, with its last ChatMessage nested inside.
 * Only thread_id and thread_type default to empty. The other Strings stay null when the JSON lacks
 * them, and only the type getter turns null into empty.
 */
package com.gallanix.model;

public class ChatThread {
    private String thread_id = "", thread_name, thread_type = "", standard, batch_name, inbox_last_seen, user_photo;
    private ChatMessage last_msg;

    public String getmThreadId() { return thread_id; }
    public String getmThreadName() { return thread_name; }
    /** "3" is a batch group. */
    public String getmThreadType() { return thread_type == null ? "" : thread_type; }
    public String getmStandard() { return standard; }
    public String getmBatchName() { return batch_name; }
    public String getmInboxLastSeen() { return inbox_last_seen; }
    public String getmUserPhoto() { return user_photo; }
    public ChatMessage getmLast_Msg() { return last_msg; }
}
