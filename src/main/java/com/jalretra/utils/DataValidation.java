package com.jalretra.utils;

public class DataValidation {

    /**
     * @return "" for null, else s itself
     */
    public static String fixNull(String s) {
        return s == null ? "" : s;
    }
}
