package com.jalretra.utils;

/**
 * A name with the value that goes with it.
 */
public class NameValuePair {
    private String name;
    private Object value;

    public NameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
