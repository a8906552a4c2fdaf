/*
 * Holds a vessel's id, code and name as strings, each empty until set by the three-argument
 * constructor or a setter.
 */
package com.jalretra.sched.multitrade;

import org.apache.log4j.Logger;

public class MultiTradeVessel {
	public static Logger cat = Logger.getLogger(MultiTradeVessel.class);
	String vesselId = "";
	String vesselCode = "";
	String vesselName = "";

	/**
	 * Stores the arguments as given; a null argument replaces the empty-string default.
	 */
	public MultiTradeVessel(String vesselId, String vesselCode, String vesselName) {
		this.vesselId = vesselId;
		this.vesselCode = vesselCode;
		this.vesselName = vesselName;
	}
	
	public MultiTradeVessel() {
		
	}

	public String getVesselId() {
		return vesselId;
	}

	public void setVesselId(String vesselId) {
		this.vesselId = vesselId;
	}

	public String getVesselCode() {
		return vesselCode;
	}

	public void setVesselCode(String vesselCode) {
		this.vesselCode = vesselCode;
	}
	
	public String getVesselName() {
		return vesselName;
	}

	public void setVesselName(String vesselName) {
		this.vesselName = vesselName;
	}
}
