/*
 * One student row that Gson reads by field name, for example through DataShared.getStudentList. It
 * holds the login name, contact numbers for the student and both parents, the batch, the standard
 * and the photo. Every value is a String that defaults to empty, and the photo getter also turns a
 * JSON null into empty.
 */
package com.gallanix.model;

import java.io.Serializable;

public class Student implements Serializable {
    private String user_id = "", username = "", student_name = "", email = "";
    private String student_ph_no = "", father_ph_no = "", mother_ph_no = "";
    private String batch_id = "", batch_name = "", standard_name = "", user_photo = "";

    public String getUserId() { return user_id; }
    public String getUsername() { return username; }
    public String getStudentName() { return student_name; }
    public String getEmail() { return email; }
    public String getStudentPhNo() { return student_ph_no; }
    public String getFatherPhNo() { return father_ph_no; }
    public String getMotherPhNo() { return mother_ph_no; }
    public String getBatchId() { return batch_id; }
    public String getBatchName() { return batch_name; }
    public String getStandardName() { return standard_name; }
    public String getmUserPhoto() { return user_photo == null ? "" : user_photo; }
}
