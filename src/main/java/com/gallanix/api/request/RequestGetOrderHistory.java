/*
 * Holds only the user id, as a decimal string, and the institute id; PayfeeDialogFragment sends it
 * for payment info too.
 */
package com.gallanix.api.request;

/** Body of the order history and payment info requests. */
public class RequestGetOrderHistory {
    private String user_id, institute_id;

    public RequestGetOrderHistory(int userId, String instituteId) {
        this.user_id = String.valueOf(userId);
        this.institute_id = instituteId;
    }
}
