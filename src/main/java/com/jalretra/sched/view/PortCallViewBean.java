/*
 * Holds the port events of one port call in insertion order, plus links to the previous and next
 * call set by the views that build it. Location and row getters read the first event, getArrival
 * returns the first arrival and getDeparture the last departure, and isBookingOnly is judged from
 * the departure's first voyage.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.Berth;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.RowIdentifier;
import com.jalretra.sched.Terminal;
import com.jalretra.sched.Voyage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortCallViewBean {

    private final List portEvents = new ArrayList();
    private PortCallViewBean previous, next;

    public PortCallViewBean() {
    }
    
    /**
     * Returns the live list, not a copy; the views fill the bean by adding to it directly.
     */
    public List getPortEvents() { return portEvents; }
    
    /**
     * False when there is no departure or it has no voyages; otherwise true exactly when the
     * departure's first voyage is not operational.
     */
    public boolean isBookingOnly() {
        DepartureEvent de = getDeparture();
        if (de == null)
            return false;
        List voyages = de.getVoyages();
        if (voyages.size() == 0)
            return false;
        Voyage primary = (Voyage)voyages.get(0);
        return !primary.isOperational();
    }
    
    public int getRowID() {
        // An empty bean yields 0 here and null from the other first-event getters.
        if (portEvents.size() == 0) {
            return 0;
        }
        PortEvent pe = (PortEvent)portEvents.get(0);
        return pe.getRowID();
    }
    
    public RowIdentifier getRowIdentifier() {
        if (portEvents.size() == 0)
            return null;
        PortEvent pe = (PortEvent)portEvents.get(0);
        return pe.getRowIdentifier();
    }

    public Port getPort() {
        if (portEvents.size() == 0)
            return null;
        PortEvent pe = (PortEvent)portEvents.get(0);
        return pe.getPort();
    }

    public Terminal getTerminal() {
        if (portEvents.size() == 0)
            return null;
        PortEvent pe = (PortEvent)portEvents.get(0);
        return pe.getTerminal();
    }

    public Berth getBerth() {
        if (portEvents.size() == 0)
            return null;
        PortEvent pe = (PortEvent)portEvents.get(0);
        return pe.getBerth();
    }

    public String getPosition() {
        if (portEvents.size() == 0)
            return null;
        PortEvent pe = (PortEvent)portEvents.get(0);
        return pe.getPosition();
    }
    
    public ArrivalEvent getArrival() {
        for (Iterator i = portEvents.iterator(); i.hasNext();) {
            PortEvent event = (PortEvent)i.next();
            if (event instanceof ArrivalEvent)
                return (ArrivalEvent)event;
        }
        return null;
    }
    
    /**
     * Unlike getArrival, this does not stop at the first match, so with two departures in one call
     * the later one is returned.
     */
    public DepartureEvent getDeparture() {
        DepartureEvent depEvent = null;
        for (Iterator i = portEvents.iterator(); i.hasNext();) {
            PortEvent event = (PortEvent)i.next();
            if (event instanceof DepartureEvent) {
                depEvent = (DepartureEvent)event;
            }
        }
        return depEvent;
    }

    public PortCallViewBean getPrevious() { return previous; }
    public void setPrevious(PortCallViewBean bean) { previous = bean; }
    public PortCallViewBean getNext() { return next; }
    public void setNext(PortCallViewBean bean) { next = bean; }
}
