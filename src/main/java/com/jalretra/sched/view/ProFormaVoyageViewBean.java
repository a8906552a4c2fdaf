/*
 * Holds one voyage of a departure together with that departure, the arrival that follows it and
 * the vessel's next port, as filled by ProFormaVoyageView; the fields are plain references with
 * getters and setters, and nextPort may be null when no later port was found.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.Voyage;

public class ProFormaVoyageViewBean {
    
    private DepartureEvent departure;
    private ArrivalEvent arrival;
    private Voyage voyage;
    private Port nextPort;
 
    public ArrivalEvent getArrival() {
        return arrival;
    }

    public void setArrival(ArrivalEvent arrival) {
        this.arrival = arrival;
    }

    public DepartureEvent getDeparture() {
        return departure;
    } 

    public void setDeparture(DepartureEvent departure) {
        this.departure = departure;
    }

    public Voyage getVoyage() {
        return voyage;
    }

    public void setVoyage(Voyage voyage) {
        this.voyage = voyage;
    }

    public Port getNextPort() {
        return nextPort;
    }

    public void setNextPort(Port next) {
        nextPort = next;
    }
}
