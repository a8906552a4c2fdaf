/*
 * Writes a tab-separated, CRLF-terminated table of inter-island sailings to vs_midpac_out.txt in
 * the configured output directory. The constructor opens the file and print fills it and closes
 * it. print fetches its columns of vessel and voyage from the table named by getInactive, then
 * writes one row of formatted dates per port through the printDates overloads. The first
 * printDates call also stores each column's HON departure date in the shared dates array, guarded
 * by the datesLoaded flag. Those stored dates seed the westbound connection blocks, where
 * getScheduleByPortAndDay or getScheduleByPort turn each date into a search window through
 * getPureMultiScheduleByPort and keep one itinerary per date; because print closes the writer on
 * every exit, each instance produces one file.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Vessel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Midpac implements Constants{
    /**
     * Opened by init and closed at the end of print; every row of the output goes through it.
     */
    private FileWriter writer;
    /**
     * Formats each date as the weekday abbreviation followed by MM/dd; being static, this one
     * SimpleDateFormat is shared by all instances.
     */
    private static DateFormat df = new SimpleDateFormat("E MM/dd");
    private static Logger logger = Logger.getLogger(Midpac.class);
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    private static ItineraryManager itm  = new ItineraryManager();
    /**
     * Default of 90 days of schedule, replaced in print when pdfDays.midpac parses as an integer.
     */
    private int days = 90;
    /**
     * One slot per column of the main table, filled with that column's HON departure date by the
     * first printDates call; a slot stays null when no date was found, and the connection lookups
     * skip null slots.
     */
    private Date[] dates;
    /**
     * Set once the HON departure row has been written, so later printDates calls stop overwriting
     * dates.
     */
    private boolean datesLoaded = false;
    
    public Midpac() throws IOException {
        init();
    }
    
    /**
     * Builds the path by appending /vs_midpac_out.txt to the pfOutputDir setting; FileWriter
     * creates or truncates the file, so earlier output is gone as soon as a Midpac is constructed.
     */
    private void init() throws IOException {
        String outDir = ConfigProps.getValue("pfOutputDir");
        File f = new File (outDir+"/vs_midpac_out.txt");
        writer = new FileWriter(f);
    }

    /**
     *write vs_midpac_out.txt
     */
    public void print()  throws IOException, ResourceAccessException {
        if(writer == null) init();
        try {
        // This table name is passed to every lookup in the report, so all rows describe the same
        // itinerary table.
        String tableName = itm.getInactive();
        String value = ConfigProps.getValue("pdfDays.midpac");
        // A missing or non-numeric setting makes new Integer throw NumberFormatException (a null
        // string does too), which leaves the current days value in place.
        try {
            days = new Integer(value);
        } catch (NumberFormatException e) {}
        // Default start offset of 28, replaced by midpacStartOffset when that setting parses as an
        // integer.
        int offset = 28;
        String s = ConfigProps.getValue("midpacStartOffset");
        try {
            offset = new Integer(s);
        } catch (NumberFormatException e) {}
        // A null result writes no rows, but the writer is still flushed and closed, leaving an
        // empty file.
        List schedules = itm.getScheduleByVessel("ISL", days, "A", "HON", tableName, offset);
        if(schedules != null) {
            int size = schedules.size();
            String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            // Sized to this schedule count, so its slots line up with the vessel and voyage
            // columns.
            dates = new Date[size];
            Itinerary sched;
            Vessel v;
            int cnt = 0;
            Iterator it = schedules.iterator();
            while(it.hasNext()) {
                sched = (Itinerary)it.next();
                v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                // Keeps writes inside the arrays that were sized from the same list.
                if(cnt < size) {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                }
                cnt += 1;
            }
            // Each header row is a label, then one tab-terminated cell per column, then CRLF.
            writer.write("VESSEL" + "\t");
            for(int i = 0; i< size; i++) {
                writer.write(vesselNames[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("VOYAGE" + "\t");
            for(int i = 0; i< size; i++) {
                writer.write(voyages[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("WESTBOUND" + "\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS" + "\r\n");
            // This must be the first printDates call: it copies each column's HON departure date
            // into dates, and the flag set on the next line stops later rows from overwriting
            // them.
            printDates("HON", vessels, voyages, "W", "D", tableName);
            datesLoaded = true;
            writer.write("\r\n");
            writer.write("ARRIVES" + "\r\n");
            // Writes one ARRIVES row for each port that getPortCodesByDisplay returns for the M
            // trade with westbound arrivals.
            printDates(vessels, voyages, "W", "A", tableName);
            writer.write("\r\n");
            writer.write("EASTBOUND" + "\r\n");
            //write HONOLULU ARRIVAL DATES
            writer.write("\r\n");
            writer.write("ARRIVES" + "\r\n");
            // Eastbound HON arrivals for the same columns; dates is left alone because datesLoaded
            // is now true.
            printDates("HON", vessels, voyages, "E", "A", tableName);
            writer.write("\r\n");
            writer.write("WESTBOUND CONNECTIONS" + "\r\n");
            //LOS ANGELES
            writer.write("\r\n");
            writer.write("DEPARTS" + "\r\n");
            // Each connection block searches from the stored HON departure dates: LAX keeps only
            // itineraries on Calendar day 7 (Saturday), OAK takes the first itinerary per date
            // with no weekday check, and SEA keeps only day 1 (Sunday).
            printWestBoundConnection("LAX", dates, "W", "D", tableName, 7);
            //OAKLAND
            printWestBoundConnection("OAK", dates, "W", "D", tableName);
            //SEATTLE
            printWestBoundConnection("SEA", dates, "W", "D", tableName, 1);
        }
        // The flush runs only when nothing was thrown; the close in the finally block runs either
        // way.
        writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Writes one row: the city name for port, then for each column the formatted date of that
     * vessel and voyage at the port, or an empty cell when there is no date, so the row always has
     * vessels.length cells after the name.
     */
    private void printDates(String port,String[]vessels,String[]voyages,String direction,String arrivalDepartureInd,String tableName)
    throws IOException, ResourceAccessException{
        writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
        Date date;
        String s;
        for(int i = 0; i < vessels.length; i++) {
            date = itm.getDateByVessel(vessels[i], voyages[i], direction, arrivalDepartureInd, port.trim(), tableName);
            if(date != null) {
                s = df.format(date);
                writer.write(s);
                // Records into dates only while datesLoaded is false, which in print is the HON
                // departure row alone; index i matches the column because vessels and dates were
                // sized from the same schedule list.
                if(dates != null && datesLoaded == false) {
                    dates[i] = date;
                }
            }
            writer.write("\t");
        }
        writer.write("\r\n");
    }

    /**
     * Same row format as the single-port overload, repeated for every port in the display list;
     * this overload never records into dates.
     */
    private void printDates(String[]vessels,String[]voyages,String direction,String arrivalDepartureInd,String tableName)
    throws IOException, ResourceAccessException{
        // A null port list writes no rows at all.
        List list = ifm.getPortCodesByDisplay("M", direction, arrivalDepartureInd,"Y");
        if(list != null) {
            Date date;
            String s, port;
            Iterator listIt = list.iterator();
            while(listIt.hasNext()) {
                port = (String)listIt.next();
                writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
                for(int i = 0; i < vessels.length; i++) {
                    date = itm.getDateByVessel(vessels[i], voyages[i], direction, arrivalDepartureInd, port.trim(), tableName);
                    if(date != null) {
                        s = df.format(date);
                        writer.write(s);
                    }
                    writer.write("\t");
                }
                writer.write("\r\n");
            }
        }
    }
    
    /**
     * Builds a second table of vessel and voyage for port from the itineraries picked by
     * getScheduleByPortAndDay, at most one per stored HON date, then writes the port's date row
     * for those columns. direction and arrivalDepartureInd steer only the search; the date row is
     * always looked up as W and D.
     */
    private void printWestBoundConnection(String port,Date[] dates,String direction,String arrivalDepartureInd
            ,String tableName,int dayOfWeek) throws IOException, ResourceAccessException {
        // Trade codes are fixed here: H is passed as the schedule trade and M as the trade whose
        // offset shifts each start date.
        List schedules = getScheduleByPortAndDay(port, direction, arrivalDepartureInd, "H", "M", dates, tableName, dayOfWeek);
        if(schedules != null) {
            int size = schedules.size();
            String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            Itinerary sched;
            Vessel v;
            int cnt = 0;
            Iterator it = schedules.iterator();
            while(it.hasNext()) {
                sched = (Itinerary)it.next();
                v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                if(cnt < size) {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                }
                cnt += 1;
            }
            writer.write("VESSEL" + "\t");
            for(int i = 0; i < size; i++) {
                writer.write(vesselNames[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("VOYAGE" + "\t");
            for(int i = 0; i < size; i++) {
                writer.write(voyages[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("HEADER" + "\r\n");
            //write dates
            printDates(port, vessels, voyages, "W", "D", tableName);
        }
    }
    
    /**
     * Same output as the day-filtered overload, but the columns come from getScheduleByPort, which
     * takes the first itinerary found for each date.
     */
    private void printWestBoundConnection(String port,Date[] dates,String direction,String arrivalDepartureInd
            ,String tableName)  throws IOException, ResourceAccessException {
        List schedules = getScheduleByPort(port, direction, arrivalDepartureInd, "H", "M", dates, tableName);
        if(schedules != null) {
            int size = schedules.size();
            String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            Itinerary sched;
            Vessel v;
            int cnt = 0;
            Iterator it = schedules.iterator();
            while(it.hasNext()) {
                sched = (Itinerary)it.next();
                v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                if(cnt < size) {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                }
                cnt += 1;
            }
            writer.write("VESSEL" + "\t");
            for(int i = 0; i < size; i++) {
                writer.write(vesselNames[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("VOYAGE" + "\t");
            for(int i = 0; i < size; i++) {
                writer.write(voyages[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("HEADER" + "\r\n");
            //write dates
            printDates(port, vessels, voyages, "W", "D", tableName);
        }
    }
    
    /**
     * Retrieve schedule by port starting at the specified dates.
     * 
     * @param cityCode
     *            String, port code
     * @param direction
     *            String, either W - westbound or E - eastbound
     * @param arrivalDepartureInd
     *            String, additional parameter specifying source or destination
     * @param trade
     *            String, either H -hawaii or M -midpacific.
     * @param offsetTrade
     *            String, either H -hawaii or M -midpacific.
     * @param dates
     *            Date[], the start dates to begin the search.
     * @param tableName
     *            String, either itinerary - the active table or itinerary_weekly (copy) - the inactive table.
     * @param dayOfWeek
     *            int, the calendar day of week the itinerary has to fall on.
     * @return List, a list of itinerary records for specified parameters.
     */
    public List getScheduleByPortAndDay(String cityCode, String direction, String arrivalDepartureInd, String trade,
    String offsetTrade, Date[] dates, String tableName, int dayOfWeek) throws ResourceAccessException {
        // Collects at most one itinerary per non-null start date, so the result can be shorter
        // than dates and its columns need not align with the main table.
        List list = new ArrayList();
        Date date = null;
        List schedules;
        Itinerary itinerary;
        Date d;
        GregorianCalendar cal;
        for(int i = 0; i < dates.length; i++) {
            try {
                date = dates[i];
                if(date != null) {
                    // Each date becomes its own search window; getPureMultiScheduleByPort derives
                    // the window's start and end.
                    schedules = getPureMultiScheduleByPort(cityCode, direction, arrivalDepartureInd, trade, offsetTrade,
                    date, tableName);
                    if(schedules != null) {
                        Iterator it = schedules.iterator();
                        boolean dayFound = false;
                        // Stops at the first match, in the order the schedules come back.
                        while(it.hasNext() && !dayFound) {
                            itinerary = (Itinerary)it.next();
                            d = itinerary.getId().getDate();
                            cal = new GregorianCalendar();
                            cal.setTime(d);
                            // dayOfWeek uses Calendar numbering, Sunday 1 through Saturday 7.
                            if(cal.get(GregorianCalendar.DAY_OF_WEEK) == dayOfWeek) {
                                // Only itineraries with no offset flag or flag N are taken; one on
                                // the right weekday with another flag is passed over and the
                                // search goes on.
                                if(itinerary.getOffset() == null || itinerary.getOffset().equals("N")) {
                                    dayFound = true;
                                    list.add(itinerary);
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                // Any failure, a ResourceAccessException from the lookup included, is wrapped
                // again and ends the whole loop.
                throw new ResourceAccessException(e);
            }
        }
        return list; 
    }

    /**
     * Computes a search window and returns what ItineraryManager finds in it. The start is date
     * shifted by the port's offset for offsetTrade, subtracted for departures and added otherwise;
     * the end is start plus the M-trade window length. For example, a D indicator, a port offset
     * of 5 and a window of 84 give a start 5 days before date and an end 84 days after that start.
     */
    public List getPureMultiScheduleByPort(String cityCode, String direction, String arrivalDepartureInd,
    String trade, String offsetTrade, Date date, String tableName) throws ResourceAccessException {
        
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        int offsetNumber = ifm.getOffset(offsetTrade, direction, arrivalDepartureInd, cityCode);
        if("D".equals(arrivalDepartureInd)){// subtract from date
            offsetNumber = -offsetNumber;
        }
        gc.add(GregorianCalendar.DATE, offsetNumber);
        Date start = gc.getTime();

        // A window length below 1 falls back to 84 days; this local days hides the field of the
        // same name and leaves it untouched.
        int defaultDays = 84;
        int days = ifm.getOffset("M", direction, arrivalDepartureInd, "XXXX");
        if(days < 1){
            days = defaultDays;
        }
        // gc still holds start, so end is measured from the shifted start, not from the original
        // date.
        gc.add(GregorianCalendar.DATE, days);
        Date end = gc.getTime();
        // The argument order differs from this method's own: direction is passed last.
        return itm.getPureMultiScheduleByPort(cityCode, arrivalDepartureInd, trade, start, end, tableName, direction);
    }

    public List getScheduleByPort(String cityCode, String direction, String arrivalDepartureInd,
    String trade, String offsetTrade, Date[] dates, String tableName) throws ResourceAccessException {
        // For each non-null date, keeps only the first itinerary returned for its window, with no
        // weekday or offset-flag check.
        List list = new ArrayList();
        Date date = null;
        List schedules;
        Itinerary itinerary;
        Iterator it;
        for(int i = 0; i < dates.length; i++) {
            try {
                date = dates[i];
                if(date != null) {
                    schedules = getPureMultiScheduleByPort(cityCode, direction, arrivalDepartureInd, trade, offsetTrade,
                    date, tableName);
                    if(schedules != null) {
                        it = schedules.iterator();
                        if(it.hasNext()) {
                            itinerary = (Itinerary)it.next();
                            list.add(itinerary);
                        }
                    }
                }
            } catch(Exception e) {
                throw new ResourceAccessException(e);
            }
        }
        return list; 
    }
}
