/*
 * Static helpers in nested classes: one parses UTC timestamps, and the other checks the character
 * rules for a password.
 */
package com.lannozo.lovelock.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static class Time {
        /**
         * Reads a time the server wrote in UTC with the given pattern.
         */
        public static long getTimeInMillis(String pattern, String time) throws ParseException {
            // A new format is built on each call because SimpleDateFormat is not thread-safe;
            // Locale.ENGLISH keeps month names independent of the device. For example, pattern
            // "yyyy-MM-dd HH:mm:ss" with "1970-01-01 00:00:01" returns 1000.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(time).getTime();
        }
    }

    public static class Password {
        public static boolean hasAtLeastOneLowerCase(String password) {
            // matches must cover the whole string, hence .* on both sides; \p{Ll} accepts any
            // Unicode lowercase letter, not only a to z.
            return password.matches(".*\\p{Ll}.*");
        }

        public static boolean hasAtLeastOneUpperCase(String password) {
            return password.matches(".*\\p{Lu}.*");
        }

        public static boolean hasAtLeastOneDigit(String password) {
            return password.matches(".*\\d.*");
        }
    }
}
