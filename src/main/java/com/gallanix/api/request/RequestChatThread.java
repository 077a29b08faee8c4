/*
 * Holds the user's int id as a decimal string, together with the institute id and platform, all
 * stored as given.
 */
package com.gallanix.api.request;

public class RequestChatThread {
    private String user_id, institute_id, platform;

    public RequestChatThread(int userId, String instituteId, String platform) {
        this.user_id = String.valueOf(userId);
        this.institute_id = instituteId;
        this.platform = platform;
    }
}
