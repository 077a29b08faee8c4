/*
 * Gson fills the two doubles by field name, and a key absent from the JSON leaves 0.0.
 */
package com.gallanix.model;

/** Attendance share of the dashboard pie chart, in percent. */
public class SmsChart {
    private double used_percentage, remaining_percentage;

    public double getUsedPercentage() { return used_percentage; }
    public double getRemainingPercentage() { return remaining_percentage; }
}
