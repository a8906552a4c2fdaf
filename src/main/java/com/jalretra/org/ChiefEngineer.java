package com.jalretra.org;

/**
 * Holds Chief Engineer properties of a Person.
 */

public class ChiefEngineer extends Person {

    /**
     * Only the last name is set; the first name stays an empty string.
     */
    public ChiefEngineer(String last) {
        super(last);
    }

    public ChiefEngineer(String last, String first) {
        super(last, first);
    }
}
