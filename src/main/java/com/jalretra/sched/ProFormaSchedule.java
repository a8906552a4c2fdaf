/*
 * Offers static searches for voyages in a date range. Each call hands the dates, a ScheduleFilter
 * and the report context to a new ScheduleDAO and returns the Schedule it produces.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ScheduleDAO;

import java.io.Serializable;
import java.util.Date;

public abstract class ProFormaSchedule extends Schedule implements Serializable {

    /**
     * Built with the three-argument constructor, so proForma and webOrProforma are REQUIRED while
     * operational and bookable stay DEFAULT.
     */
    private static final ScheduleFilter PF_SCHEDULE_SEARCH = new ScheduleFilter(ScheduleFilter.DEFAULT, ScheduleFilter.DEFAULT, ScheduleFilter.REQUIRED);

    /**
     * Search for Proforma voyages between the dates
     */
    public static Schedule searchVoyagesByDate(Date startDate, Date endDate, ReportContext report) throws DAOException {
        return ProFormaSchedule.searchVoyagesByDate(startDate, endDate, PF_SCHEDULE_SEARCH, report);
    }

    public static Schedule searchVoyagesByDate(Date startDate, Date endDate, ScheduleFilter filter, ReportContext report) throws DAOException {
        // A new DAO is made per call, so no DAO state carries over between searches.
        ScheduleDAO dao = new ScheduleDAO();
        return dao.searchVoyagesByDate(startDate, endDate, filter, report);
    }
}
