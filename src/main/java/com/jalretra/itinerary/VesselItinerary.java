package com.jalretra.itinerary;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A record of the itinerary schedule.
 */
public class VesselItinerary {
	/**
	 * Never null on a new instance, because equals and hashCode dereference it. setId must not
	 * pass null.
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
	private String gatesBkngInd;
	private String opsInd;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Lists every field by reflection, one per line.
		return ToStringBuilder.reflectionToString(
			this,
			ToStringStyle.MULTI_LINE_STYLE
		);
	}
	
	
	public String getGatesBkngInd() {
		return gatesBkngInd;
	}
	public void setGatesBkngInd(String gatesBkngInd) {
		this.gatesBkngInd = gatesBkngInd;
	}
	
	
	public String getOpsInd() {
		return opsInd;
	}
	public void setOpsInd(String opsInd) {
		this.opsInd = opsInd;
	}
	
	
	/**
	 * @return Returns the actualEstimatedInd.
	 */
	public String getActualEstimatedInd() {
		return actualEstimatedInd;
	}
	/**
	 * @return Returns the billingMethodInd.
	 */
	public String getBillingMethodInd() {
		return billingMethodInd;
	}
	/**
	 * @return Returns the cityLeg.
	 */
	public String getCityLeg() {
		return cityLeg;
	}
	/**
	 * @return Returns the id.
	 */
	public ItineraryID getId() {
		return id;
	}
	/**
	 * @return Returns the offset.
	 */
	public String getOffset() {
		return offset;
	}
	/**
	 * @return Returns the timestamp.
	 */
	public Date getTimestamp() {
		return timestamp;
	}
	/**
	 * @return Returns the vesselOperator.
	 */
	public String getVesselOperator() {
		return vesselOperator;
	}
	/**
	 * @return Returns the vesselType.
	 */
	public String getVesselType() {
		return vesselType;
	}
	/**
	 * @param string The actualEstimatedInd to set.
	 */
	public void setActualEstimatedInd(String string) {
		actualEstimatedInd = string;
	}
	/**
	 * @param string The billingMethodInd to set.
	 */
	public void setBillingMethodInd(String string) {
		billingMethodInd = string;
	}
	/**
	 * @param string The cityLeg to set.
	 */
	public void setCityLeg(String string) {
		cityLeg = string;
	}
	/**
	 * @param itineraryID The id to set.
	 */
	public void setId(ItineraryID itineraryID) {
		// Replaces the id used for equality and hashing. Change it only while the record is
		// outside any hash-based set.
		id = itineraryID;
	}
	/**
	 * @param string The offset to set.
	 */
	public void setOffset(String string) {
		offset = string;
	}
	/**
	 * @param date The timestamp to set.
	 */
	public void setTimestamp(Date date) {
		timestamp = date;
	}
	/**
	 * @param string The vesselOperator to set.
	 */
	public void setVesselOperator(String string) {
		vesselOperator = string;
	}
	/**
	 * @param string The vesselType to set.
	 */
	public void setVesselType(String string) {
		vesselType = string;
	}
	/**
	 * @return Returns the bkngInd.
	 */
	public String getBkngInd() {
		return bkngInd;
	}

	/**
	 * @return Returns the inetInd.
	 */
	public String getInetInd() {
		return inetInd;
	}

	/**
	 * @param string The bkngInd to set.
	 */
	public void setBkngInd(String string) {
		bkngInd = string;
	}

	/**
	 * @param string The inetInd to set.
	 */
	public void setInetInd(String string) {
		inetInd = string;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object aThat) {
		// Equality and hash use only the id, so records that differ in other fields still count as
		// duplicates in a HashSet. An id must not change while the record is in one.
		if ( this == aThat ) return true;
		if ( !(aThat instanceof VesselItinerary) ) return false;

		VesselItinerary that = (VesselItinerary)aThat;
		
		//this is all that is required to determine uniqueness.  
		return (id.equals(that.getId()));
	}
	
	/**
	 * Must stay consistent with equals, which also compares only the id.
	 */
	public int hashCode(){
		return id.hashCode();
	}
}
