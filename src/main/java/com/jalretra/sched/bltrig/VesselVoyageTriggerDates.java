package com.jalretra.sched.bltrig;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.bltrig.dao.VesselVoyageTriggerDatesDAO;

import java.util.Date;
import java.util.List;

/**
 * POJO representing a voyages billing trigger date and other data.
 */
public class VesselVoyageTriggerDates {
  /**
   * The no-arg constructor leaves every field null and there are no setters, so such an instance
   * reports null everywhere.
   */
  private String vesselCode = null;
  private String vesselNumber = null;
  private String vesselDirSeq = null;
  private Date billingTriggerDate = null;
  private String portCalls = null;

  /**
   * Creates a new voyage trigger date data POJO.
   */
  public VesselVoyageTriggerDates() {
  }

  /**
   * Initialize a POJO with the data provided.
   *
   * @param vesselCode vessel unique code.
   * @param vesselNumber voyage number.
   * @param vesselDirSeq voyage direction sequence.
   * @param billingTriggerDate date at which voyage billing will trigger.
   * @param portCalls list of port calls for the voyage
   */
  public VesselVoyageTriggerDates(String vesselCode, String vesselNumber, String vesselDirSeq,
                                  Date billingTriggerDate, String portCalls) {
    // References are stored as given; the Date is not copied, so later changes to the caller's
    // Date show up here.
    this.vesselCode = vesselCode;
    this.vesselNumber = vesselNumber;
    this.vesselDirSeq = vesselDirSeq;
    this.billingTriggerDate = billingTriggerDate;
    this.portCalls = portCalls;
  }

  public String getVesselCode() {
    return vesselCode;
  }

  public String getVesselNumber() {
    return vesselNumber;
  }

  public String getVesselDirSeq() {
    return vesselDirSeq;
  }

  public Date getBillingTriggerDate() {
    return billingTriggerDate;
  }

  public String getPortCalls() {
    return portCalls;
  }

  @Override
  public String toString() {
    // Null fields print as the text "null".
    return "Code: " + vesselCode + ", #: " + vesselNumber + ", Dir: " + vesselDirSeq + ", Date: " + billingTriggerDate + ", Ports: " + portCalls;
  }

  /**
   * Accesses the data store and generates a list of all voyages that
   * contain billing trigger dates within a window of 14 days starting
   * at the present date.
   *
   * @return List of {@link VesselVoyageTriggerDates} with the billing trigger
   * information filled in.
   * @throws com.jalretra.ResourceAccessException thrown if the access to the datastore fails.
   */
  public static List getTriggeredVVD() throws ResourceAccessException {
    // A new DAO is made on each call. Its DAOException must be a ResourceAccessException for this
    // signature to compile, so it passes straight through.
    return new VesselVoyageTriggerDatesDAO().getTriggeredVVD();
  }
}
