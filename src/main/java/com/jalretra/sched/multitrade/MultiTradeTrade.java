/*
 * Holds a trade's id, code and name as strings, each empty until set by the three-argument
 * constructor or a setter.
 */
package com.jalretra.sched.multitrade;

import org.apache.log4j.Logger;

public class MultiTradeTrade {
	public static Logger cat = Logger.getLogger(MultiTradeVessel.class);
	String tradeId = "";
	String tradeCode = "";
	String tradeName = "";

	/**
	 * Stores the arguments as given; a null argument replaces the empty-string default.
	 */
	public MultiTradeTrade(String tradeId, String tradeCode, String tradeName) {
		this.tradeId = tradeId;
		this.tradeCode = tradeCode;
		this.tradeName = tradeName;
	}
	
	public MultiTradeTrade() {
		
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}
	
	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}
}
