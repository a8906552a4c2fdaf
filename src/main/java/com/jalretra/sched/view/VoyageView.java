/*
 * Derives voyage view beans from a schedule's port events by pairing each departure with the
 * arrival that follows it. The events are read once in schedule order, the beans are sorted by
 * departure time and the result is cached, so later changes to the schedule are not seen.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.Voyage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VoyageView {

  private final Schedule schedule;
  private List voyages;

  public VoyageView(Schedule schedule) {
    this.schedule = schedule;
  }

  public List getVoyages() {
    if (voyages != null) {
      return voyages;
    }
    List list = new ArrayList();
    // A null schedule yields a fresh empty list that is not cached.
    if (schedule == null) {
      return list;
    }

    DepartureEvent departure = null;
    ArrivalEvent arrival = null;

    List tempVoyages = null;
    Iterator i = schedule.getPortEvents().iterator();
    while (i.hasNext()) {
      PortEvent event = (PortEvent) i.next();
      // A departure opens a new group with one bean per voyage it carries; a second departure
      // before any arrival replaces the open group.
      if (event instanceof DepartureEvent) {
        departure = (DepartureEvent) event;
        tempVoyages = new ArrayList();
        Iterator j = departure.getVoyages().iterator();
        while (j.hasNext()) {
          VoyageViewBean vb = new VoyageViewBean();
          Voyage voyage = (Voyage) j.next();
          vb.setVoyage(voyage);
          tempVoyages.add(vb);
        }
      } else if (event instanceof ArrivalEvent) {
        // An arrival with no open departure is skipped; otherwise every bean in the group gets the
        // same departure and arrival.
        if (departure != null) {
          arrival = (ArrivalEvent) event;
          Iterator j = tempVoyages.iterator();
          while (j.hasNext()) {
            VoyageViewBean vb = (VoyageViewBean) j.next();
            vb.setDeparture(departure);
            vb.setArrival(arrival);
            list.add(vb);
          }
        }      
        departure = null;
        arrival = null;
        tempVoyages = null;
      }
    }

    // Collections.sort is stable, so beans with equal departure times keep schedule order.
    Collections.sort(list, 
      new Comparator() {
        public int compare(Object o1, Object o2) {
          VoyageViewBean v1 = (VoyageViewBean) o1;
          VoyageViewBean v2 = (VoyageViewBean) o2;
          return v1.getDeparture().getTime().compareTo(v2.getDeparture().getTime());
        }
      });

    voyages = Collections.unmodifiableList(list);
    return voyages;
  }
}
