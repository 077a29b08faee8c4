/*
 * The signed-in user as UserShared stores it: a numeric id, a type and a nested Userdata, which
 * defaults to an empty object.
 */
package com.gallanix.model;

public class User {
    private int userid;
    private String user_type = "";
    private Userdata userdata = new Userdata();

    public int getUserid() { return userid; }
    /** "institute" or "student". */
    public String getUserType() { return user_type; }
    public Userdata getUserdata() { return userdata; }
}
