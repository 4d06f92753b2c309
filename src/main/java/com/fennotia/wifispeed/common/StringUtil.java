/*
 * One check for text that contains something other than whitespace.
 */
package com.fennotia.wifispeed.common;

public class StringUtil {

    /** Not null and not only whitespace. */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
