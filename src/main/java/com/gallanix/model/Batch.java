/*
 * Holds one batch row that Gson fills by field name, for example through DataShared.getBatchList,
 * so the snake_case field names must match the JSON keys. Every value is a String: the student
 * count defaults to "0" and the rest to empty.
 */
package com.gallanix.model;

import java.io.Serializable;

public class Batch implements Serializable {
    private String batch_id = "", batch_name = "", batch_time = "", no_of_student = "0";
    private String subject_name = "", stream_name = "", medium_name = "", standard_name = "";

    public String getBatchId() { return batch_id; }
    public String getBatchName() { return batch_name; }
    public String getBatchTime() { return batch_time; }
    public String getNoOfStudent() { return no_of_student; }
    public String getSubjectName() { return subject_name; }
    public String getStreamName() { return stream_name; }
    public String getMediumName() { return medium_name; }
    public String getStandardName() { return standard_name; }
}
