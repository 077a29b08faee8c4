/*
 * One exam row that Gson fills by field name, for example through DataShared.getExamList. The date
 * and total mark stay raw Strings, and every value defaults to empty.
 */
package com.gallanix.model;

import java.io.Serializable;

public class Exam implements Serializable {
    private String exam_id = "", exam_name = "", exam_date = "", total_mark = "";
    private String batch_id = "", batch_name = "", subject_name = "";

    public String getExamId() { return exam_id; }
    public String getExamName() { return exam_name; }
    public String getExamDate() { return exam_date; }
    public String getTotalMark() { return total_mark; }
    public String getBatchId() { return batch_id; }
    public String getBatchName() { return batch_name; }
    public String getSubjectName() { return subject_name; }
}
