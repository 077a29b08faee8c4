/*
 * Reply holding a message string and a single ChatMessage under data, read through plain getters.
 */
package com.gallanix.api.response;

import com.gallanix.model.ChatMessage;

public class ResponseChatMessage {
    private String message;
    private ChatMessage data;

    public String getMessage() { return message; }
    public ChatMessage getData() { return data; }
}
