/*
 * Holds one vessel-to-trade assignment as strings: ids, display values, and the voyage range in
 * which it applies. The short and empty constructors leave unset fields as empty strings rather
 * than null. The Int accessors convert the voyage bounds for numeric comparison.
 */
package com.jalretra.sched.multitrade;

import org.apache.log4j.Logger;

public class MultiTrade {
	public static Logger cat = Logger.getLogger(MultiTrade.class);
	String vesselId = "";
	String tradeId = "";
	String vessel = "";
	String trade = "";
	String effectiveVoyage = "";
	String ineffectiveVoyage = "";

	/**
	 * Arguments are stored as given, with no parsing; voyage text is converted only on demand.
	 */
	public MultiTrade(String vesselId, String tradeId, String vessel, String trade, String effectiveVoyage, String ineffectiveVoyage) {
		this.vesselId = vesselId;
		this.tradeId = tradeId;
		this.vessel = vessel;
		this.trade = trade;	
		this.effectiveVoyage = effectiveVoyage;	
		this.ineffectiveVoyage = ineffectiveVoyage;
	}

	public MultiTrade(String vesselId, String tradeId) {
		this.vesselId = vesselId;
		this.tradeId = tradeId;
	}
	
	public MultiTrade() {
		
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
	
	public String getIneffectiveVoyage() {
		return ineffectiveVoyage;
	}

	public void setIneffectiveVoyage(String ineffectiveVoyage) {
		this.ineffectiveVoyage = ineffectiveVoyage;
	}
	
	/**
	 * Any parse failure, including empty text, null or "12A", yields 0; for example, "105" gives
	 * 105.
	 */
	public int getEffectiveVoyageInt() {
		int effVoy = 0;
		try{
			effVoy = Integer.parseInt(this.effectiveVoyage);
		}
		catch(Exception e){
			
		}
		return effVoy;
	}
	
/**
 * Same conversion for the upper bound. A result of 0 makes a check such as voyage < bound false
 * for every positive voyage.
 */
public int getIneffectiveVoyageInt() {
		int ineffVoy = 0;
		try{
			ineffVoy = Integer.parseInt(this.ineffectiveVoyage);
		}
		catch(Exception e){
			
		}
		return ineffVoy;
	}
}
