/*
 * Reply to creating a thread: a message plus a nested data object whose thread_id is its only
 * value.
 */
package com.gallanix.api.response;

public class ResponseAddChatThread {
    private String message;
    private Data data;

    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        private String thread_id;

        public String getThread_id() { return thread_id; }
    }
}
