package com.jalretra.sched.offsets;

import com.jalretra.dao.DAOException;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Value object containing the data for a schedule offset
 *
 */
public class ScheduleOffset
    implements Comparable
{
  public static Logger cat = Logger.getLogger(ScheduleOffset.class);

  private String id;
  private String tradeCode;
  private String direction;
  private String arrivalDeparture;
  private String cityName;
  private String cityCode;
  private int offsetTime;
  private int displayOrder;
  private String offsetPort;

  // The following attributes apply only to the old FMS

  // Indicates if the offset can be displayed on the dialog or not, if one of the offsets is
  // not displayed, we don't let them change the values for any offsets
  private boolean displayable;

  // Message from the trade lane maintainer to the user explaining why the offsets have been
  // configured as they are.  If the displayable flag is false, we display this message.
  private String message;

  public ScheduleOffset(String tradeCode,
                        String direction,
                        String arrDep,
                        String cityName,
                        String cityCode,
                        int time, 
                        int displayOrder,
                        String offsetPort,
                        boolean displayable,
                        String message)
  {
    // The id packs the key fields into one string. The city code is right-padded to four chars so
    // the display order starts at index 7, given one-char trade code, direction and flag. For
    // example "T", "E", "A", "HNL", 3 gives "TEAHNL 3". A city code longer than four chars is not
    // cut and shifts the order.
    this.id = tradeCode + direction + arrDep + StringUtils.rightPad(cityCode, 4) + displayOrder;
    arrivalDeparture = arrDep;
    this.cityCode = cityCode;
    this.cityName = cityName;
    this.direction = direction;
    this.offsetTime = time;
    this.displayOrder = displayOrder;
    this.tradeCode = tradeCode;
    this.offsetPort = offsetPort;
    this.displayable = displayable;
    this.message = message;
  }

  /**
   * Creates an offset with an empty offset port and message, not displayable.
   */
  public ScheduleOffset(String tradeCode,
                        String direction,
                        String arrDep,
                        String cityName,
                        String cityCode,
                        int time,
                        int displayOrder)
  {
    this(tradeCode, direction, arrDep, cityName, cityCode, time, displayOrder, "", false, "");
  }
  
  /**
   * Builds an offset from an id string: trade code, direction and arrival/departure flag
   * (one char each), a four-char city code, then the display order.
   */
  public ScheduleOffset(String id,
                        int time)
  {
    // This reverses the id built above. "TEAHNL 3" gives trade "T", direction "E", flag "A", city
    // code "HNL " with its padding kept, and display order 3. An id under eight chars or with a
    // non-numeric tail throws. City name is left empty.
    this(id.substring(0, 1), id.substring(1, 2), id.substring(2, 3), "", id.substring(3, 7), time, 
         Integer.parseInt(id.substring(7)), "", false, "");
  }

  /**
   * Returns a man readable char, 'A' = arrival, 'D' = departures
   */
  public String getArrivalDeparture()
  {
    return arrivalDeparture;
  }

  public void setArrivalDeparture(String arrivalDeparture)
  {
    this.arrivalDeparture = arrivalDeparture;
  }

  /**
   * Returns a man readable char, 'E' = eastbound, 'W' = westbound
   */
  public String getDirection()
  {
    return direction;
  }

  public void setDirection(String direction)
  {
    this.direction = direction;
  }

  /**
   * Returns a man readable char, 'T' = trans, 'M' = mix
   */
  public String getTradeCode()
  {
    return tradeCode;
  }

  public void setTradeCode(String tradeCode)
  {
    this.tradeCode = tradeCode;
  }

  public String getCityCode()
  {
    return cityCode;
  }

  public void setCityCode(String cityCode)
  {
    this.cityCode = cityCode;
  }

  public String getCityName()
  {
    return cityName;
  }

  public void setCityName(String cityName)
  {
    this.cityName = cityName;
  }

  public int getOffsetTime()
  {
    return offsetTime;
  }

  public void setOffsetTime(int offsetTime)
  {
    this.offsetTime = offsetTime;
  }

  public int getDisplayOrder()
  {
    return displayOrder;
  }

  public void setDisplayOrder(int displayOrder)
  {
    this.displayOrder = displayOrder;
  }

  public String getId()
  {
    return id;
  }

  /**
   * The other setters do not rebuild the id. After changing trade code, direction, flag, city code
   * or display order, set it here to keep it in step.
   */
  public void setId(String id)
  {
    this.id = id;
  }

  // BEGIN OLD FMS METHODS //

  public boolean isDisplayable()
  {
    return displayable;
  }

  public void setDisplayable(boolean displayable)
  {
    this.displayable = displayable;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  // END OLD FMS METHODS

  public String getOffsetPort()
  {
    return offsetPort;
  }
  
  public void setOffsetPort(String offsetPort)
  {
    this.offsetPort = offsetPort;
  }
  
  ///////////////// OVERRIDDEN STANDARD METHODS ////////////////////////

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this);
  }

  public int compareTo(Object obj)
  {
    // Anything but a ScheduleOffset throws ClassCastException.
    ScheduleOffset anotherObj = (ScheduleOffset)obj;
    // Ordering uses the id string alone, so display orders compare as text. With the other parts
    // equal, order 10 sorts before 2.
    return new CompareToBuilder()
        .append(id, anotherObj.id)
        .toComparison();
  }

  //////////////////// STATIC DAO METHODS /////////////////////////////

  public static List getScheduleOffsets(String tradeCode, String direction, String arrDep)
      throws DAOException
  {
    // Each static call builds a new ScheduleOffsetDAO, so no DAO is shared between calls.
    return new ScheduleOffsetDAO().getScheduleOffsets(tradeCode, direction, arrDep);
  }

  public static void updateScheduleOffsets(List offsetList)
      throws DAOException
  {
    new ScheduleOffsetDAO().updateScheduleOffsets(offsetList);
  }

  public static List getMasterScheduleOffsets(String tradeCode)
      throws DAOException
  {
    return new ScheduleOffsetDAO().getMasterScheduleOffsets(tradeCode);
  }

  public static void updateMasterScheduleOffsets(List objList)
      throws DAOException
  {
    new ScheduleOffsetDAO().updateMasterScheduleOffsets(objList);
  }

  public static void insertMasterScheduleOffset(ScheduleOffset obj)
      throws DAOException
  {
    new ScheduleOffsetDAO().insertMasterScheduleOffset(obj);
  }

  public static void deleteMasterScheduleOffset(ScheduleOffset obj)
      throws DAOException
  {
    new ScheduleOffsetDAO().deleteMasterScheduleOffset(obj);
  }

  public static boolean validateCityCode(String code)
      throws DAOException
  {
    return new ScheduleOffsetDAO().validateCityCode(code);
  }
}
