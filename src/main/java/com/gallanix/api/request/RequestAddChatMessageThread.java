/*
 * Carries the values for opening a named chat thread between one user and the users listed in
 * other_user_ids; every value is a string, kept exactly as passed, the user id included.
 */
package com.gallanix.api.request;

public class RequestAddChatMessageThread {
    /** other_user_ids: user ids joined by commas. */
    private String user_id, other_user_ids, thread_name, platform, institute_id;

    public RequestAddChatMessageThread(String userId, String otherUserIds, String threadName, String platform, String instituteId) {
        this.user_id = userId;
        this.other_user_ids = otherUserIds;
        this.thread_name = threadName;
        this.platform = platform;
        this.institute_id = instituteId;
    }
}
