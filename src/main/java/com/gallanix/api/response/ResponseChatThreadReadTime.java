/*
 * Reply listing who read one message: each entry pairs a user id and name with a read time. All
 * three are strings that start as "", and the list starts empty rather than null.
 */
package com.gallanix.api.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseChatThreadReadTime {
    private String message;
    private List<ChatMessageReadTime> data = new ArrayList<>();

    public String getMessage() { return message; }
    public List<ChatMessageReadTime> getData() { return data; }

    /** Who read a message and when. */
    public static class ChatMessageReadTime {
        private String user_id = "", name = "", read_time = "";

        public String getUserId() { return user_id; }
        public String getName() { return name; }
        public String getReadTime() { return read_time; }
    }
}
