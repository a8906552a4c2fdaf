/*
 * Static searches that fetch voyage schedules by vessel, or by origin and destination port,
 * optionally bounded by start and end dates, always passing the one shared OPS_SCHEDULE_SEARCH
 * filter to a fresh ScheduleDAO.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ScheduleDAO;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a schedule marked as Operational.
 */

public abstract class OperationalSchedule extends Schedule implements Serializable {
   
   /**
    * Built once and passed to all four searches, so they all apply the same filter.
    */
   private static final ScheduleFilter OPS_SCHEDULE_SEARCH = new ScheduleFilter(1, 0, 0, 0);

   /**
    * Any DAOException from the DAO reaches the caller unwrapped.
    */
   public static Schedule searchVoyagesByVessel(Vessel v)
      throws DAOException {
      return new ScheduleDAO().searchVoyagesByVessel(v, OPS_SCHEDULE_SEARCH);
   }

   public static Schedule searchVoyagesByVessel(Vessel v, Date start, Date end)
      throws DAOException {
      return new ScheduleDAO().searchVoyagesByVessel(v, start, end, OPS_SCHEDULE_SEARCH);
   }

   public static Schedule searchVoyagesByPorts(Port origination, Port destination)
      throws DAOException {
      return new ScheduleDAO().searchVoyagesByPorts(origination, destination, OPS_SCHEDULE_SEARCH);
   }
   
   public static Schedule searchVoyagesByPorts(Port origination, Port destination, Date start, Date end)
      throws DAOException {
      return new ScheduleDAO().searchVoyagesByPorts(origination, destination, start, end, OPS_SCHEDULE_SEARCH);
   }
}
