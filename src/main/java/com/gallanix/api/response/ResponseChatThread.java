/*
 * Reply for one chat thread: a message, the thread's details in Thread_Data and its messages as
 * ChatMessage items. The message list starts empty rather than null, so callers can loop over it
 * even when no list was filled in. Thread_Data keeps every value as a string and is Serializable,
 * so the whole object can be carried in a Bundle or Intent extra to another screen.
 */
package com.gallanix.api.response;

import com.gallanix.model.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseChatThread {
    private String message;
    private Thread_Data thread_data;
    private List<ChatMessage> data = new ArrayList<>();

    public String getMessage() { return message; }
    public Thread_Data getThread_data() { return thread_data; }
    public List<ChatMessage> getData() { return data; }

    /** The thread's other party (and institute contacts) for the profile screen. */
    public static class Thread_Data implements Serializable {
        /**
         * Every field starts as "", so a value never filled in reads as an empty string, not null.
         */
        private String thread_id = "", thread_name = "", user_photo = "", inbox_last_seen = "";
        private String student_ph_no = "", father_ph_no = "", mother_ph_no = "", standard = "", batch_name = "";
        private String institute_id = "", institute_sir_name = "", institute_ph_no1 = "", institute_ph_no2 = "";

        public String getThread_id() { return thread_id; }
        public String getThread_name() { return thread_name; }
        /**
         * Only the photo getter also turns a null into "", so a photo set to null after
         * construction still comes back empty.
         */
        public String getUser_photo() { return user_photo == null ? "" : user_photo; }
        public String getInbox_last_seen() { return inbox_last_seen; }
        public String getStudent_ph_no() { return student_ph_no; }
        public String getFather_ph_no() { return father_ph_no; }
        public String getMother_ph_no() { return mother_ph_no; }
        public String getStandard() { return standard; }
        public String getBatch_name() { return batch_name; }
        public String getInstitute_id() { return institute_id; }
        public String getInstitute_sir_name() { return institute_sir_name; }
        public String getInstitute_ph_no1() { return institute_ph_no1; }
        public String getInstitute_ph_no2() { return institute_ph_no2; }
    }
}
