/*
 * The user's institute id, name and email. The institute id is the value sent with backend
 * requests.
 */
package com.gallanix.model;

public class Userdata {
    private String institute_id = "", name = "", email = "";

    public String getInstituteId() { return institute_id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
}
