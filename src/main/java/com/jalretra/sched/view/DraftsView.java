/*
 * Builds, on first call, a list of past port calls with their drafts. getPortCalls keeps
 * departures that pass the optional port, trade, vessel and voyage filters, pairs each with its
 * arrival, copies drafts from DraftsDAO onto both events, and wraps them in a PortCallViewBean. It
 * then links the beans to their neighbours and caches an unmodifiable list that later calls return
 * unchanged.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.AcoeDraft;
import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.Trade;
import com.jalretra.sched.TransactionUtils;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.VoyageID;
import com.jalretra.sched.dao.DraftsDAO;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DraftsView {
    
    private final Schedule schedule;
    
    /**
     * A null filter places no restriction on that attribute; the five-argument constructor sets
     * all four, the one-argument constructor leaves them null.
     */
    private Port port = null;
    private Trade trade = null;
    private VoyageID voyageId = null;
    private Vessel vessel = null;
    
    
    private List portCalls = null;
    
    public DraftsView(Schedule schedule) {
        this.schedule = schedule;
    }
    
    public DraftsView(Schedule schedule, Port port, Trade trade, Vessel vessel, VoyageID voyageId) {
        this.schedule = schedule;
        this.port = port;
        this.trade = trade;
        this.vessel = vessel;
        this.voyageId = voyageId;
    }
    
    public List getPortCalls() throws Exception {
        if (portCalls != null) {
            return portCalls;
        }
        LinkedList list = new LinkedList();
        PortCallViewBean portCall = null;
        
        PortEvent dep;
        //events later than today are skipped
        Date today = new java.util.Date();
        
        for (Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
            PortEvent event = (PortEvent)i.next();
            Port eventPort = event.getPort();
            
            // Skips any event whose row identifier matches the port call added last, so events
            // sharing a row with an already built call are not examined again.
            if (portCall != null &&
                    event.getRowIdentifier().equals(portCall.getRowIdentifier()))
                continue;
            if (!(event instanceof DepartureEvent))
                continue;
            
            if (port != null && !port.equals(eventPort))
                continue;
            
            // Events at ports coded LAY or ANC, compared without regard to case, never produce a
            // port call.
            if ("LAY".equalsIgnoreCase(eventPort.getCode()) ||  "ANC".equalsIgnoreCase(eventPort.getCode()))
                continue;
            
            if (trade != null &&
                    !trade.equals(event.getTrade()))
                continue;
            if (vessel != null &&
                    !vessel.equals(event.getVessel()))
                continue;
            if(event.getTime().after(today))
                continue;

            
            boolean found = false;
            // With a voyage filter, a departure qualifies when any of its voyages compares equal
            // to voyageId; without one, every departure that got this far qualifies.
            if (voyageId == null) {
                found = true;
            } else {
                for (Iterator j = event.getVoyages().iterator(); j.hasNext();) {
                    Voyage voy = (Voyage)j.next();
                    if (voyageId.compareTo(voy.getVoyageID()) == 0)
                        found = true;
                }
            }
            
            if (found)
                dep = event;
            else
                continue;
            
            // Departures with no voyages are dropped. Otherwise the arrival is looked up by the
            // departure's row identifier, and the drafts fetched for the departure are written
            // onto both events before they are grouped, arrival first.
            if (dep.getVoyages().size() > 0) {
                
                
                TransactionUtils utils = TransactionUtils.getInstance();
                ArrivalEvent arr = utils.findArrivalByRowID(event.getRowIdentifier(), schedule);
                
                
                //fetch the arrival and sailing drafts
                DraftsDAO dao = new DraftsDAO();
                DepartureEvent depEvent = (DepartureEvent)dep;
                try {
                    AcoeDraft acoeDraft = dao.getDrafts(depEvent);
                    arr.setDraft(acoeDraft.getArrivalDraft());
                    dep.setDraft(acoeDraft.getSailingDraft());
                }
                catch (Exception e) {
                    // A failure from the DAO leaves getPortCalls before portCalls is assigned, so
                    // the next call starts over.
                    throw e;
                }
                
                portCall = new PortCallViewBean();
                list.add(portCall);
                portCall.getPortEvents().add(arr);
                portCall.getPortEvents().add(dep);
            }
        }
        
        // Two passes link each bean to its neighbours: the forward pass sets previous, the
        // backward pass sets next, leaving the first bean's previous and the last bean's next
        // null.
        PortCallViewBean prev = null;
        for (int i = 0; i < list.size(); i++) {
            PortCallViewBean curr = (PortCallViewBean)list.get(i);
            curr.setPrevious(prev);
            prev = curr;
        }
        PortCallViewBean next = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            PortCallViewBean curr = (PortCallViewBean)list.get(i);
            curr.setNext(next);
            next = curr;
        }
        
        portCalls = Collections.unmodifiableList(list);
        return portCalls;
    }
    
    public Schedule getSchedule() {
        return schedule;
    }
}
