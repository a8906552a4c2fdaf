package com.jalretra.itinerary;

import com.jalretra.sched.ConfigProps;

/**
 * 
 * Vessels that use their own voyage direction when palau.abcDir is "Y".
 *
 */
public class PalauException {
	private static final String KYS = "KYS";
	private static final String ASH = "ASH";
	
	/**
	 * True only when palau.abcDir is "Y" and the code is KYS or ASH. The setting is reread on
	 * every call.
	 */
	public static boolean isABException(String vesselCode) {
		String ind = ConfigProps.getValue("palau.abcDir");
		
		if ("Y".equals(ind) && (KYS.equals(vesselCode) || ASH.equals(vesselCode))) {
			return true;
		} else {
			return false;
		}
	}
}
