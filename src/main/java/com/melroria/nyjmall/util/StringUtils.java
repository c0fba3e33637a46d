/*
 * String checks that accept null: blank, and whole-integer form.
 */
package com.melroria.nyjmall.util;

public class StringUtils {

    /**
     * Null, empty and whitespace only are blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isInteger(String str) {
        // An optional leading minus and then digits only: "-12" passes, "+3", "1.0" and "" fail.
        return str != null && str.matches("-?\\d+");
    }
}
