/*
 * Pair of a vessel id and a port id used as a value key; two keys are equal when both ids match.
 */
package com.jalretra.sched;

class VPPKey {
	private int vesselID;
	private int portID;

	public VPPKey(int vesselID, int portID) {
		this.vesselID = vesselID;
		this.portID = portID;
	}
	
	public int getVesselID() {
		return vesselID;
	}
	
	public int getPortID() {
		return portID;
	}	
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		
		if(!(o instanceof VPPKey))
			return false;
		
		VPPKey k = (VPPKey)o;
		
		return (getVesselID() == k.getVesselID() && getPortID() == k.getPortID());
	}
	
	public int compareTo( Object obj )
	{
		// Orders by vessel id, then by port id. The argument is cast without a type check.
		VPPKey k = (VPPKey)obj;
		
		int cmp = (new Integer(getVesselID())).compareTo(new Integer(k.getVesselID()));
		
		if (cmp != 0)
			return(cmp);
		
		return( (new Integer(getPortID())).compareTo(new Integer(k.getPortID())) );
	}
	
	@Override
	public int hashCode() {
		// Halves each id with integer division: vessel 5 and port 7 give 2+3 = 5. Equal keys
		// always get equal hashes.
		return ((getVesselID()/2 + getPortID()/2));
	}
	
}
