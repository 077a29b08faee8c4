/*
 * One inquiry row that Gson fills by field name: contact details, standard, note, creation date
 * and comment count. All values are Strings; the count defaults to "0" and the rest to empty.
 */
package com.gallanix.model;

import java.io.Serializable;

public class Inquiry implements Serializable {
    private String inquiry_id = "", name = "", phone = "", email = "", standard = "", note = "", created_date = "", no_of_comment = "0";

    public String getInquiryId() { return inquiry_id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getStandard() { return standard; }
    public String getNote() { return note; }
    public String getCreatedDate() { return created_date; }
    public String getNoOfComment() { return no_of_comment; }
}
