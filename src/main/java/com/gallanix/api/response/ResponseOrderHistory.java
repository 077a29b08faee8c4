/*
 * Reply listing past orders, each with amount, status, order date and description as strings; the
 * list starts empty and every field starts as "", so an unfilled value reads as empty text rather
 * than null.
 */
package com.gallanix.api.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseOrderHistory {
    private String message;
    private List<Order> data = new ArrayList<>();

    public String getMessage() { return message; }
    public List<Order> getData() { return data; }

    public static class Order {
        private String amount = "", status = "", order_date = "", description = "";

        public String getAmount() { return amount; }
        public String getStatus() { return status; }
        public String getOrderDate() { return order_date; }
        public String getDescription() { return description; }
    }
}
