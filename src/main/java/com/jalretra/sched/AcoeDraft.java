package com.jalretra.sched;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class is prototype for Acoe Draft.
 *
 *
 */
public class AcoeDraft 
{
  private static final Logger cat = Logger.getLogger(AcoeDraft.class);    
  /**
   * Created with the object and never replaced; getRowIdentifier always returns this same
   * instance.
   */
  private final RowIdentifier rowIdentifier = new RowIdentifier();
  private String port;
  private String vessel;
  private int voyageNumber;
  
  private String direction;
  /**
   * The int fields read 0 until set, so a zero cannot be told apart from a value never set.
   */
  private int arrivalDraft;
  private int sailingDraft;
  private int wtRecid;
  /**
   * Null until setDepartureDate is called.
   */
  private Date departureDate;
  
  public AcoeDraft() 
  {
    super();
  }

  /**
   * @return Returns the port.
   */
  public String getPort() 
  {
    return port;
  }
  /**
   * @param port The port to set.
   */
  public void setPort(String port) 
  {
    this.port = port;
  }
  /**
   * @return Returns the vessel.
   */
  public String getVessel() 
  {
    return vessel;
  }
  /**
   * @param vessel The vessel to set.
   */
  public void setVessel(String vessel) 
  {
    this.vessel = vessel;
  }
  /**
   * @return Returns the voyageNumber.
   */
  public int getVoyageNumber() 
  {
    return voyageNumber;
  }
  /**
   * @param voyageNumber The voyageNumber to set.
   */
  public void setVoyageNumber(int voyageNumber) 
  {
    this.voyageNumber = voyageNumber;
  }
  /**
   * @return Returns the direction.
   */
  public String getDirection() 
  {
    return direction;
  }
  /**
   * @param direction The direction to set.
   */
  public void setDirection(String direction) 
  {
    this.direction = direction;
  }
  /**
   * @return Returns the arrivalDraft.
   */
  public int getArrivalDraft() 
  {
    return arrivalDraft;
  }
  /**
   * @param arrivalDraft The arrivalDraft to set.
   */
  public void setArrivalDraft(int arrivalDraft) 
  {
    this.arrivalDraft = arrivalDraft;
  }
  /**
   * @return Returns the sailingDraft.
   */
  public int getSailingDraft() 
  {
    return sailingDraft;
  }
  /**
   * @param sailingDraft The sailingDraft to set.
   */
  public void setSailingDraft(int sailingDraft) 
  {
    this.sailingDraft = sailingDraft;
  }
  /**
   * @return Returns the wtRecid.
   */
  public int getWtRecid() 
  {
    return wtRecid;
  }
  /**
   * @param wtRecid The wtRecid to set.
   */
  public void setWtRecid(int wtRecid) 
  {
    this.wtRecid = wtRecid;
  }
  /**
   * @return Returns the cat.
   */
  public static Logger getCat() 
  {
    return cat;
  }
  /**
   * @return Returns the rowIdentifier.
   */
  public RowIdentifier getRowIdentifier() 
  {
    return rowIdentifier;
  }
  /**
   * @return Returns the departureDate.
   */
  public Date getDepartureDate() 
  {
    return departureDate;
  }
  /**
   * @param departureDate The departureDate to set.
   */
  public void setDepartureDate(Date departureDate) 
  {
    // The Date is stored as given, not copied, so later changes to it by the caller show up here.
    this.departureDate = departureDate;
  }
  
}
