/*
 * Carries one port call's draft figures for export: vessel, voyage number and direction, port,
 * arrival and sailing drafts as whole numbers, an event id and the event's date and time. It is a
 * plain holder with a no-argument constructor, a full constructor, and a getter and setter for
 * each field; nothing here checks or converts the values.
 */
package com.jalretra.sched.view;

import java.util.Date;

public class DraftsExportViewBean {
    private String vesselCode;
    private int voyageNumber;
    private String voyageDirection;
    private String portCode;
    private int arrivalDraft;
    private int sailingDraft;
    private int eventId;
    private Date eventDateTime;
    
    /**
     * Leaves the ints at zero and the references null until the setters fill them.
     */
    public DraftsExportViewBean() {}
    
    /**
     * Arguments are stored field by field, with the parameter evenId going into eventId; the Date
     * is kept as the same reference the caller passed, so later changes to that Date object show
     * through this bean.
     */
    public DraftsExportViewBean(String vesselCode, int voyageNumber, String voyageDirection, String portCode, int arrivalDraft, int sailingDraft, int evenId, Date eventDateTime){
        this.vesselCode = vesselCode;
        this.voyageNumber = voyageNumber;
        this.voyageDirection = voyageDirection;
        this.portCode = portCode;
        this.arrivalDraft = arrivalDraft;
        this.sailingDraft = sailingDraft;
        this.eventId = evenId;
        this.eventDateTime = eventDateTime;
    }

    public int getArrivalDraft() {
        return arrivalDraft;
    }

    public void setArrivalDraft(int arrivalDraft) {
        this.arrivalDraft = arrivalDraft;
    }

    public String getPortCode() {
        return portCode;
    }

    public void setPortCode(String portCode) {
        this.portCode = portCode;
    }

    public int getSailingDraft() {
        return sailingDraft;
    }

    public void setSailingDraft(int sailingDraft) {
        this.sailingDraft = sailingDraft;
    }

    public String getVesselCode() {
        return vesselCode;
    }

    public void setVesselCode(String vesselCode) {
        this.vesselCode = vesselCode;
    }

    public String getVoyageDirection() {
        return voyageDirection;
    }

    public void setVoyageDirection(String voyageDirection) {
        this.voyageDirection = voyageDirection;
    }

    public int getVoyageNumber() {
        return voyageNumber;
    }

    public void setVoyageNumber(int voyageNumber) {
        this.voyageNumber = voyageNumber;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public Date getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }
}
