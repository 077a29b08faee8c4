/*
 * Reply carrying one PaymentInfo record of institute, plan, amount, due date and status, all
 * strings starting as ""; PayfeeDialogFragment copies each into its own TextView unchanged. Unlike
 * the list replies, data itself starts as null.
 */
package com.gallanix.api.response;

public class ResponsePaymentInfo {
    private String message;
    private PaymentInfo data;

    public String getMessage() { return message; }
    public PaymentInfo getData() { return data; }

    public static class PaymentInfo {
        private String institute_name = "", plan_name = "", amount = "", due_date = "", status = "";

        public String getInstituteName() { return institute_name; }
        public String getPlanName() { return plan_name; }
        public String getAmount() { return amount; }
        public String getDueDate() { return due_date; }
        /** "unpaid" / "paid". */
        public String getStatus() { return status; }
    }
}
