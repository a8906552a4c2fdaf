package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;

import java.util.Date;

/**
 * This class represents the arrival of the vessel into a Port.
 *
 *
 */

public class ArrivalEvent extends PortEvent 
  {
  /**
   * Leaves every field at its default; makeCopy uses this as the blank target.
   */
  public ArrivalEvent() 
    {
    super();
    }
  
  /**
   * @param port
   * @param t
   * @param b
   * @param vp
   * @param vessel
   * @param trade
   * @param time
   * @param status
   * @param publicNote
   * @param privateNote
   */
  public ArrivalEvent(Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade, Date time, PortEventStatus status, String publicNote, String privateNote) 
    {
    super(port, t, b, vp, vessel, trade, time, status, publicNote, privateNote);
    }

  /**
   * @param rowID
   * @param port
   * @param t
   * @param b
   * @param vp
   * @param vessel
   * @param trade
   * @param time
   * @param status
   * @param publicNote
   * @param privateNote
   * @param auditTrail
   */
  public ArrivalEvent(
                        int rowID,
                        Port port, Terminal t, Berth b, String vp,
                        Vessel vessel,
                        Trade trade,
                        Date time,
                        PortEventStatus status,
                        String publicNote,
                        String privateNote,
                        AuditTrail auditTrail
                     ) 
    {
    super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail);
    }

  /**
   * @param rowID
   * @param port
   * @param t
   * @param b
   * @param vp
   * @param vessel
   * @param trade
   * @param time
   * @param status
   * @param publicNote
   * @param privateNote
   * @param auditTrail
   * @param draft
   */
  public ArrivalEvent(
            int rowID,
            Port port, Terminal t, Berth b, String vp,
            Vessel vessel,
            Trade trade,
            Date time,
            PortEventStatus status,
            String publicNote,
            String privateNote,
            AuditTrail auditTrail,
            int draft
         ) 
    {
    // Same as the constructor above, with the draft also passed on to PortEvent.
    super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail, draft);
    }

  public String getCode()
    {
    // Fixed type code for arrivals, the same for every instance.
    return "A";
    }

  public PortEvent makeCopy()
    {
    // Hands PortEvent.copy a new empty ArrivalEvent as its target, so the copy is built on this
    // class rather than on the base type.
    return super.copy(new ArrivalEvent());
    }

  public String toString()
    {
    // A null port or vessel prints "null" instead of throwing, and StringBuffer.append prints a
    // null time as "null".
    StringBuffer buf = new StringBuffer();
    Port port = getPort();
    Vessel vess = getVessel();
    Date time = getTime();
    buf.append("ArrivalEvent [port=").append(port==null?"null":port.getCode());
    buf.append(",vess=").append(vess==null?"null":vess.getCode());
    buf.append(",time=").append(time);
    buf.append("]");
    return buf.toString();
    }
  }
