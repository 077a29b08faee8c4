/*
 * Groups string keys for category names such as batch, board, medium, standard, stream, subject
 * and SMS template, along with integer codes for the delivery channels.
 */
package com.gallanix.constant;

public class Constant {

    public static final String SENDTYPE = "sendtype";
    public static final String STATUS = "status";
    public static final String BATCH = "batch";
    public static final String BOARD = "board";
    public static final String MEDIUM = "medium";
    public static final String STANDARD = "standard";
    public static final String STREAM = "stream";
    public static final String SUBJECT = "subject";
    public static final String SMSTEMPLATE = "smstemplate";

    /**
     * Each channel has its own code from 1 to 4, so a stored or transmitted int maps back to
     * exactly one channel.
     */
    public static class SendType{
        public static final int SMS = 1;
        public static final int AUTO_CALL = 2;
        public static final int NOTIFICATION = 3;
        public static final int EMAIL = 4;
    }
}
