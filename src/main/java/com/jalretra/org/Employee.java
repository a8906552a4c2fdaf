package com.jalretra.org;

/**
 * This class represents an Employee, a Person with an employee ID.
 */

public abstract class Employee extends Person {

    private SSN id = null;

    /**
     * The ID is stored as given; null is accepted and is returned by getEmployeeID.
     */
    public Employee(String last, String first, SSN employeeID) {
        super(last, first);
        setEmployeeID(employeeID);
    }

    public SSN getEmployeeID() {
        return id;
    }

    public void setEmployeeID(SSN id) {
        this.id = id;
    }

}
