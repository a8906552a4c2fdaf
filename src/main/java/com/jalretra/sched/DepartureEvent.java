/*
 * Models a vessel leaving a port as a PortEvent whose event code is D; all state lives in
 * PortEvent and the constructors only forward their arguments to it.
 */
package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;

import java.util.Date;

/**
 * <code>DepartureEvent</code> represents the departure of a vessel from a port.
 */

public class DepartureEvent extends PortEvent {

    /**
     * Used by makeCopy as the empty target that PortEvent.copy fills.
     */
    public DepartureEvent() {
        super();
    }
    public DepartureEvent(Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade, java.util.Date time, PortEventStatus status, String publicNote, String privateNote) {
        super(port, t, b, vp, vessel, trade, time, status, publicNote, privateNote);
    }
    public DepartureEvent(int rowID, Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade, java.util.Date time, PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail) {
        super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail);
    }
    public DepartureEvent(int rowID, Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade, java.util.Date time, PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail, int draft) {
        super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail, draft);
    }
    /**
     * Fixed code that distinguishes departures from other port event types.
     */
    public String getCode() {
        return "D";
    }
    /**
     * Passing a new DepartureEvent to copy makes the copy keep this subclass.
     */
    public PortEvent makeCopy() {
        return super.copy(new DepartureEvent());
    }
    /**
     * Shows port code, vessel code and time, printing null for a missing port or vessel.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Port port = getPort();
        Vessel vess = getVessel();
        java.util.Date time = getTime();
        
        buf.append("DepartureEvent [");
        buf.append("port=");
        buf.append(port == null ? "null" : port.getCode());
        buf.append(",vess=");
        buf.append(vess == null ? "null" : vess.getCode());
        buf.append(",time=");
        buf.append(time);
        buf.append("]");
    return  buf.toString();
    }
    
}
