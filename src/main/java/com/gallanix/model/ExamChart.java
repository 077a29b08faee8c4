/*
 * One subject's mark against its total for the dashboard chart. Both numbers stay Strings that
 * default to "0".
 */
package com.gallanix.model;

public class ExamChart {
    private String subject_name = "", total_mark = "0", mark = "0";

    public String getSubjectName() { return subject_name; }
    public String getTotalMark() { return total_mark; }
    public String getMark() { return mark; }
}
