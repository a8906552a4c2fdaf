/*
 * Groups the schedule's port events into port calls, one PortCallViewBean per run of consecutive
 * events sharing a row identifier. It links each bean to its neighbours and caches the result as
 * an unmodifiable list on first call.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.PortEvent;
import com.jalretra.sched.Schedule;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PortCallView {

    private final Schedule schedule;
    public Schedule getSchedule() { return schedule; }
    
    private List portCalls = null;
    
    public PortCallView(Schedule schedule) {
        this.schedule = schedule;
    }
    
    public List getPortCalls() {
        if (portCalls != null)
            return portCalls;
        LinkedList list = new LinkedList();
        PortCallViewBean portCall = null;
        
        for (Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
            PortEvent event = (PortEvent)i.next();
            event.getPort();
            
            // A new bean starts only when the row identifier differs from the current bean's, so
            // events with the same identifier that are not adjacent become separate calls;
            // identifiers A, A, B, A give three beans.
            if (portCall == null ||
                    !event.getRowIdentifier().equals(portCall.getRowIdentifier())) {
                portCall = new PortCallViewBean();
                list.add(portCall);
            }
            portCall.getPortEvents().add(event);
        }       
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
}
