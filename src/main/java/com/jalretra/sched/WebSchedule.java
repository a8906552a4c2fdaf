/*
 * Offers static schedule searches by vessel, by port pair or by date range, each with optional
 * start and end dates. Each call makes a new ScheduleDAO and passes one shared filter, and any
 * DAOException reaches the caller unwrapped.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ScheduleDAO;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract base class for web schedule searches.
 */
public abstract class WebSchedule extends Schedule implements Serializable
{
  /**
   * One immutable-reference filter shared by all five searches, so changing these arguments
   * changes every web search at once.
   */
  private static final ScheduleFilter WEB_SCHEDULE_SEARCH =
    new ScheduleFilter(0, 0, 1, 0);

  public static Schedule searchVoyagesByVessel(Vessel vess) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByVessel(vess, WEB_SCHEDULE_SEARCH);
  }

  /**
   * Same search as above, limited by the given start and end dates.
   */
  public static Schedule searchVoyagesByVessel(Vessel vess, Date start, Date end) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByVessel(vess, start, end, WEB_SCHEDULE_SEARCH);
  }

  public static Schedule searchVoyagesByPorts(Port origination, Port destination)
    throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByPorts(origination, destination,
                                                  WEB_SCHEDULE_SEARCH);
  }

  /**
   * The origination port comes first and the destination port second, in the same order the DAO
   * receives them.
   */
  public static Schedule searchVoyagesByPorts(Port origination, Port destination, Date start, Date end)
    throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByPorts(origination, destination,
                                                  start, end, WEB_SCHEDULE_SEARCH);
  }

  public static Schedule searchVoyagesByDate(Date start, Date end) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByDate(start, end, WEB_SCHEDULE_SEARCH);
  }
}
