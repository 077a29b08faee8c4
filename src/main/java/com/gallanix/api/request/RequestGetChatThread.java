/*
 * Turns the int user id into its decimal string and keeps the thread and message ids as passed, so
 * one class serves both lookups named in its comment.
 */
package com.gallanix.api.request;

/** A thread's messages (thread_id) or one message's read times (message_id). */
public class RequestGetChatThread {
    private String user_id, thread_id, message_id, platform, institute_id;

    public RequestGetChatThread(int userId, String threadId, String messageId, String platform, String instituteId) {
        this.user_id = String.valueOf(userId);
        this.thread_id = threadId;
        this.message_id = messageId;
        this.platform = platform;
        this.institute_id = instituteId;
    }
}
