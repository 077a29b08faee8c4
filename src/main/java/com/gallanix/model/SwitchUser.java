/*
 * An email, a password and a numeric user id saved together. DataShared.setSwitchuser builds it,
 * and Gson reads it back from JSON by field name.
 */
package com.gallanix.model;

/** A saved account (kept on the device only). */
public class SwitchUser {
    private String email, password;
    private int userid;

    public SwitchUser(String email, String password, int userid) {
        this.email = email;
        this.password = password;
        this.userid = userid;
    }

    public String getmEmail() { return email; }
    public String getmPsss() { return password; }
    public int getmUserId() { return userid; }
}
