/*
 * Carries one message posted to a thread; the int user id is stored as its decimal string, so 42
 * becomes "42" and every field is a string.
 */
package com.gallanix.api.request;

public class RequestChatMessageThread {
    private String user_id, thread_id, message, platform, institute_id;

    public RequestChatMessageThread(int userId, String threadId, String message, String platform, String instituteId) {
        this.user_id = String.valueOf(userId);
        this.thread_id = threadId;
        this.message = message;
        this.platform = platform;
        this.institute_id = instituteId;
    }
}
