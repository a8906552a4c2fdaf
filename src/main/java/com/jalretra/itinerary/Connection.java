package com.jalretra.itinerary;

import java.util.Date;

/**
 * A connecting call: the vessel voyage that makes it and its date.
 */
public class Connection {
    private VesselVoyage id;
    private Date date;

    public VesselVoyage getId() {
        return id;
    }

    public void setId(VesselVoyage id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
