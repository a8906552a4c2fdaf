/*
 * Pairs each departure in the schedule with the arrival that follows it and turns every voyage of
 * that departure into a ProFormaVoyageViewBean holding the departure, arrival, voyage and the
 * vessel's next port after the arrival. Beans are sorted by departure vessel, then departure time,
 * and cached as an unmodifiable list on first call.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.Voyage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProFormaVoyageView {
    private final Schedule schedule;
    private List voyages;
    
    public ProFormaVoyageView(Schedule schedule) {
        this.schedule = schedule;
    }
    
    public List getVoyages() {
        if (voyages != null) {
            return voyages;
        }
        List list = new ArrayList();
        ProFormaVoyageViewBean vb;
        DepartureEvent departure = null;
        ArrivalEvent arrival = null;
        Port nextPort = null;
        List tempVoyages = null;
        List events = schedule.getPortEvents();
        PortEvent event, temp;
        for (int x=0; x<events.size(); x++) {
           event = (PortEvent)events.get(x);
           // A departure starts a fresh set of beans, one per voyage; a later departure before any
           // arrival replaces the earlier set, which is then discarded.
           if (event instanceof DepartureEvent) {
               departure = (DepartureEvent)event;
               tempVoyages = new ArrayList();
               for (Iterator j = departure.getVoyages().iterator(); j.hasNext(); ) {
                   vb = new ProFormaVoyageViewBean();
                   Voyage voyage = (Voyage)j.next();
                   vb.setVoyage(voyage);
                   tempVoyages.add(vb);
               }
           }
           else if (event instanceof ArrivalEvent) {
               // An arrival with no pending departure produces nothing, and the reset below runs
               // either way so the next pair starts clean.
               if (departure != null) {
                   arrival = (ArrivalEvent)event;
                   nextPort = arrival.getPort();
                   try {
                       int k = 1;
                       // Scans later events until one for the same vessel has a port other than
                       // the arrival's port object; events of other vessels are passed over.
                       // Example: an arrival at P followed by events for the same vessel at P and
                       // then Q gives Q.
                       while (nextPort == arrival.getPort()) {
                           temp = (PortEvent)events.get(x + k);
                           if (arrival.getVessel().equals(temp.getVessel())) {
                               nextPort = temp.getPort();
                           }
                           k++;
                       }
                   }
                   catch (IndexOutOfBoundsException ranPastEndOfList) {
                       nextPort = null;
                   }
                   for (Iterator j = tempVoyages.iterator(); j.hasNext(); ) {
                       vb = (ProFormaVoyageViewBean)j.next();
                       vb.setDeparture(departure);
                       vb.setArrival(arrival);
                       vb.setNextPort(nextPort);
                       list.add(vb);
                   }
               }
               departure = null;
               arrival = null;
               nextPort = null;
               tempVoyages = null;
           }
        }
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                ProFormaVoyageViewBean v1 = (ProFormaVoyageViewBean)o1;
                ProFormaVoyageViewBean v2 = (ProFormaVoyageViewBean)o2;
                if (v1.getDeparture().getVessel().compareTo(v2.getDeparture().getVessel()) == 0)
                    return v1.getDeparture().getTime().compareTo(v2.getDeparture().getTime());
                else
                    return v1.getDeparture().getVessel().compareTo(v2.getDeparture().getVessel()); 
            }
        });
        voyages = Collections.unmodifiableList(list);
        return voyages;
    }
}
