package com.jalretra.itinerary;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * This class represents a vessel schedule.
 */
public abstract class Itinerary {

    /**
     * The ID is the whole identity. equals and hashCode use only it, so two itineraries with the
     * same ID but different other fields count as one in a set. It starts as a new ItineraryID, so
     * getId is non-null unless setId(null) is called.
     */
    private ItineraryID id = new ItineraryID();
    private String billingMethodInd;
    private String vesselType;
    private String actualEstimatedInd;
    private String offset;
    private String cityLeg;
    private String vesselOperator;
    private Date timestamp;
    private String bkngInd;
    private String inetInd;


    /**
     * Constructor.
     */
    public Itinerary() {
    }

    /**
     * Each subclass returns a copy of its own type.
     */
    public abstract Object clone();

    /**
     * @see Object#toString()
     */
    public String toString() {
        // The reflection output includes every field, the ID among them.
        return ToStringBuilder.reflectionToString(
            this,
            ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * Returns the actualEstimatedInd.
     * @return String
     */
    public String getActualEstimatedInd() {
        return actualEstimatedInd;
    }

    /**
     * Returns the billingMethodInd.
     * @return String
     */
    public String getBillingMethodInd() {
        return billingMethodInd;
    }

    /**
     * Returns the cityLeg.
     * @return String
     */
    public String getCityLeg() {
        return cityLeg;
    }

    public ItineraryID getId() {
        return id;
    }

    /**
     * Returns the offset.
     * @return String
     */
    public String getOffset() {
        return offset;
    }

    /**
     * Returns the timestamp.
     * @return Date
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the vesselOperator.
     * @return String
     */
    public String getVesselOperator() {
        return vesselOperator;
    }

    /**
     * Returns the vesselType.
     * @return String
     */
    public String getVesselType() {
        return vesselType;
    }

    /**
     * Sets the actualEstimatedInd.
     * @param actualEstimatedInd The actualEstimatedInd to set
     */
    public void setActualEstimatedInd(String actualEstimatedInd) {
        this.actualEstimatedInd = actualEstimatedInd;
    }

    /**
     * Sets the billingMethodInd.
     * @param billingMethodInd The billingMethodInd to set
     */
    public void setBillingMethodInd(String billingMethodInd) {
        this.billingMethodInd = billingMethodInd;
    }

    /**
     * Sets the cityLeg.
     * @param cityLeg The cityLeg to set
     */
    public void setCityLeg(String cityLeg) {
        this.cityLeg = cityLeg;
    }

    public void setId(ItineraryID id) {
        this.id = id;
    }

    /**
     * Sets the offset.
     * @param offset The offset to set
     */
    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Sets the timestamp.
     * @param timestamp The timestamp to set
     */
    public void setTimestamp(Date timestamp) {
        // The Date is stored by reference, so a caller changing it afterwards changes this
        // timestamp.
        this.timestamp = timestamp;
    }

    /**
     * Sets the vesselOperator.
     * @param vesselOperator The vesselOperator to set
     */
    public void setVesselOperator(String vesselOperator) {
        this.vesselOperator = vesselOperator;
    }

    /**
     * Sets the vesselType.
     * @param vesselType The vesselType to set
     */
    public void setVesselType(String vesselType) {
        this.vesselType = vesselType;
    }

    /**
     * Returns the bkngInd.
     * @return String
     */
    public String getBkngInd() {
        return bkngInd;
    }

    /**
     * Returns the inetInd.
     * @return String
     */
    public String getInetInd() {
        return inetInd;
    }

    /**
     * Sets the bkngInd.
     * @param bkngInd The bkngInd to set
     */
    public void setBkngInd(String bkngInd) {
        this.bkngInd = bkngInd;
    }

    /**
     * Sets the inetInd.
     * @param inetInd The inetInd to set
     */
    public void setInetInd(String inetInd) {
        this.inetInd = inetInd;
    }

    /**
     * Compares two itinerary instances by key.
     * @param aThat
     * @return boolean
     */
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        // Any Itinerary subclass may match here. Itinerary1 and Itinerary2 override this method
        // and accept only their own type.
        if ((aThat instanceof Itinerary) == false) return false;
        Itinerary that = (Itinerary) aThat;
        return this.id.equals(that.getId());
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Must stay consistent with equals; both depend only on the ID.
        return this.id.hashCode();
    }

}
