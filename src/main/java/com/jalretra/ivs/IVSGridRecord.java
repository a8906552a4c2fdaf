/*
 * Holds one row of a grid as four strings (arrive, depart, vessvoy, ttranstime) and an int row
 * number, each set and read through its own getter and setter.
 */
package com.jalretra.ivs;

import org.apache.log4j.Logger;

public class IVSGridRecord
	{
	
	private static Logger logger = Logger.getLogger(IVSGridRecord.class.getName());

	private String arrive;
	private String depart;
	private String vessvoy;
	private String ttranstime;
	/**
	 * rownumber is a primitive int, so it reads as 0 until it is set.
	 */
	private int rownumber;
	
	public IVSGridRecord()
	{

	}

	public String getArrive() {
		return arrive;
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getVessvoy() {
		return vessvoy;
	}

	public void setVessvoy(String vessvoy) {
		this.vessvoy = vessvoy;
	}

	public String getTtranstime() {
		return ttranstime;
	}

	public void setTtranstime(String ttranstime) {
		this.ttranstime = ttranstime;
	}
	public int getRownumber() {
		return rownumber;
	}

	public void setRownumber(int rownumber) {
		this.rownumber = rownumber;
	}

	/**
	 * Builds a one-line form for logging such as "IVSGridRecord
	 * [arrive=...,depart=...,vessvoy=...,ttranstime=...]"; rownumber is not included, and a field
	 * that was never set prints as "null".
	 */
	public String toString() 
	   { 
		StringBuffer str = new StringBuffer("IVSGridRecord");
        str.append(" [");
        str.append("arrive="); str.append(this.arrive);
        str.append(",");
        str.append("depart="); str.append(this.depart);  
        str.append(",");
        str.append("vessvoy="); str.append(this.vessvoy);
        str.append(",");
        str.append("ttranstime="); str.append(this.ttranstime);
        str.append("]");
        return str.toString();
	   }
	}
