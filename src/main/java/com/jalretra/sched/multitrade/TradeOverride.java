/*
 * Holds one trade override for a vessel as strings: the vessel and trade ids, their display
 * values, the voyage and direction where the override starts and stops, and a free-text note.
 * Every field starts as an empty string, so objects from the short or empty constructor return ""
 * rather than null for unset values. No conversion or validation is done; voyages and directions
 * stay as text, and any numeric comparison is left to callers.
 */
package com.jalretra.sched.multitrade;

import org.apache.log4j.Logger;

public class TradeOverride {
	public static Logger cat = Logger.getLogger(TradeOverride.class);
	String vesselId = "";
	String tradeId = "";
	String vessel = "";
	String trade = "";
	String effectiveVoyage = "";
	String effectiveDirection = "";
	String ineffectiveVoyage = "";
	String ineffectiveDirection = "";
	String note = "";
	
	

	/**
	 * Arguments follow the field order, with each direction right after its voyage. Because all
	 * parameters are String, swapping neighbouring arguments still compiles and silently stores
	 * the wrong values.
	 */
	public TradeOverride(String vesselId, String tradeId, String vessel, String trade, String effectiveVoyage, String effectiveDirection, String ineffectiveVoyage, String ineffectiveDirection, String note) {
		this.vesselId = vesselId;
		this.tradeId = tradeId;
		this.vessel = vessel;
		this.trade = trade;
		this.effectiveVoyage = effectiveVoyage;
		this.effectiveDirection = effectiveDirection;
		this.ineffectiveVoyage = ineffectiveVoyage;
		this.ineffectiveDirection = ineffectiveDirection;
		this.note = note;
	}

	/**
	 * Sets only the ids; the display values, voyage range, directions and note remain empty
	 * strings.
	 */
	public TradeOverride(String vesselId, String tradeId) {
		this.vesselId = vesselId;
		this.tradeId = tradeId;
	}
	
	public TradeOverride() {
		
	}

	public String getVesselId() {
		return vesselId;
	}

	public void setVesselId(String vesselId) {
		this.vesselId = vesselId;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
	
	public String getVessel() {
		return vessel;
	}

	public void setVessel(String vessel) {
		this.vessel = vessel;
	}
	
	public String getTrade() {
		return trade;
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}
	
	public String getEffectiveVoyage() {
		return effectiveVoyage;
	}

	public void setEffectiveVoyage(String effectiveVoyage) {
		this.effectiveVoyage = effectiveVoyage;
	}
	
	public String getEffectiveDirection() {
		return effectiveDirection;
	}

	public void setEffectiveDirection(String effectiveDirection) {
		this.effectiveDirection = effectiveDirection;
	}
	
	public String getIneffectiveVoyage() {
		return ineffectiveVoyage;
	}

	public void setIneffectiveVoyage(String ineffectiveVoyage) {
		this.ineffectiveVoyage = ineffectiveVoyage;
	}
	
	public String getIneffectiveDirection() {
		return ineffectiveDirection;
	}

	public void setIneffectiveDirection(String ineffectiveDirection) {
		this.ineffectiveDirection = ineffectiveDirection;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
