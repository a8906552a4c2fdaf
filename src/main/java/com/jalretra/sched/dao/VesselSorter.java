/*
 * Pairs a vessel, looked up by row ID at construction, with a numeric sort position parsed from
 * its stored text. Instances are ordered by that position alone, so a list of them can be sorted
 * with Collections.sort.
 */
package com.jalretra.sched.dao;

import com.jalretra.cache.CacheException;
import com.jalretra.sched.Vessel;

import java.text.DecimalFormat;

class VesselSorter implements Comparable {

	private static final DecimalFormat df10 = new DecimalFormat("##########");
	
	private int row;
	private Vessel vessel;

	public VesselSorter(String row, int rowID) throws CacheException {
		super();
		setRowString(row);
		setVesselRowID(rowID);
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setRowString(String sRow) {
		this.row = 0;
		try {
			// Text that cannot be parsed, including null, leaves the position at 0, so such
			// vessels sort before any vessel with a positive position.
			this.row = df10.parse(sRow).intValue();
		} catch (Exception e) {
			this.row = 0;
		}
	}

	public Vessel getVessel() {
		return vessel;
	}

	public void setVessel(Vessel vessel) {
		this.vessel = vessel;
	}

	public void setVesselRowID(int rowID) throws CacheException {
		vessel = Vessel.getVesselByRowID(rowID);
	}

	public int compareTo(Object o) throws ClassCastException {
		VesselSorter vs = (VesselSorter) o;
		if (row < vs.getRow())
			return -1;
		else if (row > vs.getRow())
			return 1;
		else
			return 0;
	}
}
