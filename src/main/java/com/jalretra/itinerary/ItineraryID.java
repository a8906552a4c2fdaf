/*
 * Identifies one port call of a voyage by vessel, voyage number, direction, city,
 * arrival/departure indicator, trade and date, and is built to serve as a map or set key. All
 * seven fields start non-null, as empty strings and the construction time. equals, hashCode and
 * clone all go through the getters over the same seven fields, so two IDs match only when every
 * field matches exactly.
 */
package com.jalretra.itinerary;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ItineraryID implements Serializable
{
    private String vesselCode = "";
    private String voyageNumber = "";
    private String voyageDirection = "";
    private String cityCode = "";
    private String arrivalDepartureInd = "";
    /**
     * Defaults to the moment of construction, so two fresh IDs made in different milliseconds are
     * not equal until setDate gives them the same date.
     */
    private Date date = new Date();
    private String trade = "";

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Prints every field, one per line, by reflection, so new fields appear without changes
        // here.
        return ToStringBuilder.reflectionToString(
                this,
                ToStringStyle.MULTI_LINE_STYLE);
    }

    public String getArrivalDepartureInd()
    {
        return arrivalDepartureInd;
    }

    public String getCityCode()
    {
        return cityCode;
    }

    public String getVesselCode()
    {
        return vesselCode;
    }

    public String getVoyageDirection()
    {
        return voyageDirection;
    }

    public String getVoyageNumber()
    {
        return voyageNumber;
    }

    public void setArrivalDepartureInd(String string)
    {
        arrivalDepartureInd = string;
    }

    public void setCityCode(String string)
    {
        cityCode = string;
    }

    public void setVesselCode(String string)
    {
        vesselCode = string;
    }

    public void setVoyageDirection(String string)
    {
        voyageDirection = string;
    }

    public void setVoyageNumber(String string)
    {
        voyageNumber = string;
    }

    public Date getDate()
    {
        return date;
    }

    public String getTrade()
    {
        return trade;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setTrade(String string)
    {
        trade = string;
    }

    /**
     * Sums the seven field hashes, which stays consistent with equals because both use the same
     * fields. Every field must be non-null here, or a NullPointerException follows, so setters
     * must not be given null.
     */
    public int hashCode()
    {
        return getVesselCode().hashCode()
                + getVoyageNumber().hashCode()
                + getVoyageDirection().hashCode()
                + getCityCode().hashCode()
                + getArrivalDepartureInd().hashCode()
                + getTrade().hashCode()
                + getDate().hashCode();
    }

    public Object clone()
    {
        // Copies field by field through the setters. The strings are immutable, but the Date
        // object is shared with the original, so changing it in place through one ID also changes
        // the other's date and hash.
        ItineraryID id = new ItineraryID();
        id.setArrivalDepartureInd(getArrivalDepartureInd());
        id.setCityCode(getCityCode());
        id.setDate(getDate());
        id.setTrade(getTrade());
        id.setVesselCode(getVesselCode());
        id.setVoyageDirection(getVoyageDirection());
        id.setVoyageNumber(getVoyageNumber());

        return id;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if ((obj == null) || !(obj instanceof ItineraryID))
            return false;
        ItineraryID o = (ItineraryID) obj;        
        // String comparison is exact and case-sensitive, and Date equality is to the millisecond.
        // A null field in obj throws a NullPointerException instead of returning false.
        if (!o.getArrivalDepartureInd().equals(getArrivalDepartureInd())
            || !o.getCityCode().equals(getCityCode())
            || !o.getVoyageDirection().equals(getVoyageDirection())
            || !o.getVesselCode().equals(getVesselCode())
            || !o.getVoyageNumber().equals(getVoyageNumber())
            || !o.getDate().equals(getDate())
            || !o.getTrade().equals(getTrade()))
                return false;
        return true;
    }

}
