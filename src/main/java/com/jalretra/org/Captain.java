package com.jalretra.org;

/**
 * Holds Captain properties of a Person.
 */

public class Captain extends Person {

    /**
     * Only the last name is set; the first name stays an empty string.
     */
    public Captain(String last) {
        super(last);
    }

    public Captain(String last, String first) {
        super(last, first);
    }
}
