package com.jalretra.sched;

import java.util.Date;

/**
 * One transaction of a saved schedule: when it was made and what it did.
 */
public class TransactionIdentifier {
    private Date date;
    private String description;

    public TransactionIdentifier(Date date, String description) {
        this.date = date;
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
