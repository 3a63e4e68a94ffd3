/*
 * String checks that treat null and the literals "null", "NULL" and "Null" as absent, and accept
 * as a timestamp only text that Long.parseLong parses.
 */
package com.prileto.util;

public class myFunction {

    /**
     * "12a" or a number beyond the long range returns false; "-5" passes.
     */
    public static Boolean isValidTimeStamp(String date) {
        try {
            if (date == null) return false;
            Long.parseLong(date);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static Boolean isNotNull(String data) {
        if (data == null) return false;
        if (data.equals("null")) return false;
        if (data.equals("NULL")) return false;
        if (data.equals("Null")) return false;
        return true;
    }

    /**
     * Exact negation of isNotNull; other casings such as "nULL" count as present.
     */
    public static Boolean isNull(String data) {
        if (data == null) return true;
        if (data.equals("null")) return true;
        if (data.equals("NULL")) return true;
        if (data.equals("Null")) return true;
        return false;
    }

}
