/*
 * Converts date text from one SimpleDateFormat pattern to another.
 */
package com.gallanix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtils {
    /** Re-formats a date text; "" for null, the input itself when it does not parse. */
    public static String changeDateTimeFormat(String value, String fromPattern, String toPattern) {
        if (value == null)
            return "";
        try {
            // Both formats use Locale.US, so an MMM pattern reads and writes English month names
            // such as "Mar" whatever the device locale.
            return new SimpleDateFormat(toPattern, Locale.US)
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
