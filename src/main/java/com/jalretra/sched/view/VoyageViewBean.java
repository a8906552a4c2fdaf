/*
 * Holds one voyage with the departure event it leaves on and the arrival event that ends it;
 * VoyageView fills these through the setters and VoyageReportViewBean copies them.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Voyage;

public class VoyageViewBean {

  private DepartureEvent departure;
  private ArrivalEvent arrival;
  private Voyage voyage;

	public VoyageViewBean() {
	}

	public ArrivalEvent getArrival() {
		return arrival;
	}

  public void setArrival(ArrivalEvent arrival) {
    this.arrival = arrival;
  }
  
	public DepartureEvent getDeparture() {
		return departure;
	}
  
  public void setDeparture(DepartureEvent departure) {
    this.departure = departure;
  }
  
	public Voyage getVoyage() {
		return voyage;
	}
  
  public void setVoyage(Voyage voyage) {
    this.voyage = voyage;
  }
  
}
