/*
 * Abstract base that holds a first and a last name, each starting empty and changeable later;
 * toString joins them as first name, a space, then last name.
 */
package com.jalretra.org;

/**
 * This class represents a Person.
 */

public abstract class Person {

    private String last = "";
    private String first = "";

    public Person(String last) {
        setLastName(last);
    }

    public Person(String last, String first) {
        setLastName(last);
        setFirstName(first);
    }

    public String getLastName() {
        return last;
    }

    public String getFirstName() {
        return first;
    }

    public void setLastName(String name) {
        last = name;
    }

    public void setFirstName(String name) {
        first = name;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(25);

        // A null first name also drops the space, so the result is just the last name, and a null
        // last name leaves a trailing space.
        if (first != null) {
            sb.append(first + " ");
        }

        if (last != null) {
            sb.append(last);
        }

        return sb.toString();
    }

}
