/*
 * Turns an ISO 8601 duration into a clock string by adding up its number-and-unit parts as
 * seconds.
 */
package com.cynevel.mytv.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationFormatter {

    public static final int REQUEST_TIMEOUT = 5000;

    private static final Pattern PART = Pattern.compile("(\\d+)([DHMS])");

    // ISO 8601 duration ("PT1H2M3S") to clock form: "1:02:03", or "04:05" with no hours.
    public static String format(String duration) {
        int seconds = 0;
        Matcher m = PART.matcher(duration);
        while (m.find()) {
            // The unit's index in "DHMS" picks its multiplier, so "PT1H2M3S" gives 3600 + 120 + 3
            // = 3723 seconds, and days fold into hours: "P1DT2H" gives 26 hours.
            seconds += Integer.parseInt(m.group(1)) * new int[]{86400, 3600, 60, 1}["DHMS".indexOf(m.group(2))];
        }
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // With no hours, minutes are not reduced mod 60; "PT4M5S" gives 245 seconds and so
        // "04:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
