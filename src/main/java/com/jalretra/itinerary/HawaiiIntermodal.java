/*
 * Writes a tab-separated Hawaii intermodal schedule text file for trade "H". Its header lists
 * vessel names and voyage numbers from westbound arrivals at HON. An INTERMODAL block of westbound
 * departure rows for ports listed under trade "I" comes first, then the westbound and eastbound
 * blocks. tableName is an instance field set at the start of print and read by printDates, so
 * printDates depends on print having set it. printDates uses offsetNeeded so that Guam-bound
 * voyages at PDX, SEA and OAK take the offset lookups instead of the pure date, and cutoff shifts
 * the start date for the second NAW row.
 */
package com.jalretra.itinerary;

import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Vessel;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class HawaiiIntermodal
implements Constants
{
    private java.io.FileWriter writer;
    /**
     * Each cell shows the abbreviated weekday followed by month/day; null dates leave an empty
     * cell, but the tab is still written.
     */
    private static DateFormat df = new SimpleDateFormat("E MM/dd");
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(HawaiiIntermodal.class);
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    private static ItineraryManager itm = new ItineraryManager();
    /**
     * Holds the inactive table name for the current print run and is shared with printDates.
     */
    private String tableName;


    /**
     * Used for the schedule query and the port lists; the NAW offset lookup passes "H" directly.
     */
    private static String trade = "H";

    public HawaiiIntermodal() throws IOException {
        init();
    }

    private void init()  throws IOException {

        String outDir = ConfigProps.getValue("pfOutputDir");
        String name = java.util.ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig").getString("HawaiiIntermodalText");
        // The file sits under pfOutputDir with the HawaiiIntermodalText name from the
        // ItineraryConfig bundle; FileWriter truncates any existing file.
        java.io.File f = new java.io.File(outDir+"/"+name);

        writer = new FileWriter(f);
    }

    public void print()  throws IOException, com.jalretra.ResourceAccessException {

        if (writer == null) init();
        try {

        tableName = itm.getInactive();
        String value = ConfigProps.getValue("pdfDays.haw");
        // pdfDays.haw sets the window, defaulting to 56 days when missing or not an integer.
        int days = 56;
        try {
            days  = new Integer(value).intValue();
        } catch (NumberFormatException e) {
            //swallow
        }
        List hawaiiShort = itm.getMultiScheduleByPort("HON", "A", trade,
                days,itm.getInactive(), "W");
        if (hawaiiShort != null) {
            int size = hawaiiShort.size();
            // The arrays are index-aligned, so element i of each is the i-th voyage column in
            // every row written below.
            String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            Date[] hono = new Date[size];
            int cnt = 0;
            Iterator it = hawaiiShort.iterator();
            while (it.hasNext()) {
                Itinerary sched = (Itinerary)it.next();
                Vessel v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                // The guard keeps writes inside the arrays if the iterator yields more elements
                // than the reported size.
                if (cnt < size) {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                }
                cnt++;
            }

            //print vessel and voyage stuff in here
            writer.write("VESSEL"+"\t");
            for (int i = 0; i < size;i++) {
                writer.write(vesselNames[i]+"\t");
            }
            writer.write("\r\n");
            writer.write("VOYAGE"+"\t");
            for (int i = 0; i < size;i++) {
                writer.write(voyages[i]+"\t");
            }

            writer.write("\r\n");
            writer.write("INTERMODAL\r\n");
            // Passing "I" as the trade selects the ports listed under that code for westbound
            // departures, while the date lookups still use the same vessels, voyages and
            // tableName.
            printDates(vessels,voyages,"W","D","I");

            writer.write("\r\n");
            writer.write("WESTBOUND\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            printDates(vessels,voyages,"W","D",trade);
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");

            //  get the west bound arrivls list
            List list =  ifm.getPortCodesByDisplay(trade,"W","A","Y");
            if (null != list) {

                // From the first NAW entry until a second one, rows take the "I" branch; after the
                // second, rows are labelled "II", and non-HON rows take their dates from the
                // cutoff rule.
                int nawCnt = 0;

                Iterator listIt = list.iterator();
                while (listIt.hasNext()) {
                    String port = (String)listIt.next();
                    if ("NAW".equals(port.trim())) {
                        nawCnt++;
                    }
                    if (nawCnt == 1) {
                        writer.write(ifm.getCityName(port) + " I "+"\t");
                        for (int i = 0;i<size;i++) {

                            int offset = ifm.getOffset("H","W","A", "NAW");
                            logger.debug("offset="+offset);
                            // The Honolulu date is moved by the NAW offset before the
                            // first-arrival search, so HON must precede NAW in the display list or
                            // hono[i] is still unset.
                            Date arrivalDate = hono[i];
                            arrivalDate = ifm.addOffset(arrivalDate, offset);
                            Date date = itm.getFirstArrivalDate("NAW","HON","B",arrivalDate,null,tableName, true);

                            if (date != null) {
                                String dateText = df.format(date);
                                writer.write(dateText);
                            }
                            writer.write("\t");
                        }
                    } else {
                        if (nawCnt > 1) {
                            writer.write(ifm.getCityName(port) + " II "+"\t");
                        } else {
                            writer.write(ifm.getCityName(port) + "\t");
                        }
                        for (int i = 0;i<size;i++) {
                            Date date = null;
                            // HON uses the plain vessel date; ports before any NAW entry use the
                            // extended lookup.
                            if ("HON".equals(port.trim())) {
                                date =  itm.getDateByVessel(vessels[i],
                                                             voyages[i],
                                                             "W", "A",
                                                             port.trim(),
                                                             tableName);
                            } else if (nawCnt >1) {
                                // nawIICutoff defaults to 5 and nawIIDay to 7, both compared with
                                // Calendar DAY_OF_WEEK values, where Sunday is 1 and Saturday is
                                // 7.
                                String setting = ConfigProps.getValue("nawIICutoff");
                                int cutoff = 5;
                                try {
                                    cutoff  = new Integer(setting).intValue();
                                } catch (NumberFormatException e) {
                                    //swallow
                                }
                                setting = ConfigProps.getValue("nawIIDay");
                                int day = 7;
                                try {
                                    day  = new Integer(setting).intValue();
                                } catch (NumberFormatException e) {
                                    //swallow
                                }
                                date =  itm.getFirstArrivalDate("NAW","HON",
                                                                "B", cutoff(hono[i],cutoff,day), null,
                                                                tableName, false);

                            } else {
                                date =  itm.getExtendedDateByVessel(vessels[i],
                                                             voyages[i],
                                                             "W", "A",
                                                             port.trim(),
                                                             tableName);
                            }

                            //save Honolulu dates for the NAW rows
                            if ("HON".equals(port.trim())) hono[i] = date;

                            if (date != null) {
                                String dateText = df.format(date);
                                writer.write(dateText);
                            }
                            writer.write("\t");
                        }
                    }
                    writer.write("\r\n");
                }
            }

            writer.write("\r\n");
            writer.write("EASTBOUND\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            printDates(vessels,voyages,"E","D",trade);
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");
            printDates(vessels,voyages,"E","A",trade);
        }

        // The finally block closes the writer even when a lookup throws; init runs again only if
        // writer is null.
        writer.flush();
        } finally {
            writer.close();
        }

    }

    /**
     * For every port displayed for the given trade, direction and indicator, writes the city name
     * and then one date per voyage column, reading tableName from the field that print sets.
     */
    private void printDates(String[] vessels,String[] voyages,
                            String direction, String arrivalDepartureInd,
                            String trade)
                            throws IOException, com.jalretra.ResourceAccessException {

        //get the port list for the given trade and direction
        List list =  ifm.getPortCodesByDisplay(trade,direction,arrivalDepartureInd,"Y");
        if (null != list) {
            Iterator listIt = list.iterator();
            while (listIt.hasNext()) {
                String port = (String)listIt.next();
                // Null entries are skipped and codes are trimmed before offsetNeeded compares
                // them, so padded codes still match.
                if (port == null ) continue;
                port = port.trim();
                writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
                for (int i = 0;i<vessels.length;i++) {
                    Date date = null;
                    // Guam-bound voyages take the pure date everywhere except PDX, SEA and OAK.
                    if (itm.isGuamBound(vessels[i],voyages[i]) && !offsetNeeded(port)) {
                        date = itm.getPureDateByVessel(vessels[i],
                                                     voyages[i],
                                                     direction, arrivalDepartureInd,
                                                     port,
                                                     tableName);
                    } else if ((!itm.isGuamBound(vessels[i],voyages[i]) || !("HON".equals(port) &&
                               "E".equals(direction) &&
                               "D".equals(arrivalDepartureInd)))) {
                        // Reached for voyages that are not Guam-bound at any port and for
                        // Guam-bound voyages at PDX, SEA or OAK; neighbor islands use the extended
                        // date and other ports the plain vessel date.
                        if (itm.isNeighborIsland(port.trim())) {
                            date =  itm.getExtendedDateByVessel(vessels[i],
                                                         voyages[i],
                                                         direction, arrivalDepartureInd,
                                                         port.trim(), tableName);
                        } else {
                            date =  itm.getDateByVessel(vessels[i],
                                                  voyages[i],
                                                  direction, arrivalDepartureInd,
                                                  port.trim(),
                                                  tableName);
                        }
                    }
                    if (date != null) {
                        String dateText = df.format(date);
                        writer.write(dateText);
                    }
                    writer.write("\t");
                }
                writer.write("\r\n");
            }
        }
    }

    /**
     * Returns false only for an exact match on PDX, SEA or OAK, and true for every other code.
     */
    private boolean offsetNeeded(String port) {
        boolean needed = true;
        if ("PDX".equals(port) ||
            "SEA".equals(port) ||
            "OAK".equals(port)) {
            needed = false;
        }

        return needed;
    }

    /**
     * When the weekday is at or past cutoff, moves the date ahead 7 days, or 6 if it already falls
     * on dayToDisplay. With cutoff 5 and dayToDisplay 7 (Saturday), a Friday (6) moves to the next
     * Friday and a Saturday moves 6 days to the next Friday. A Tuesday (3) is returned unchanged.
     */
    private Date cutoff(Date d, int cutoff, int dayToDisplay) {
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTime(d);
      int daysToRollAhead = 7;
      if (gc.get(GregorianCalendar.DAY_OF_WEEK) == dayToDisplay) {
          daysToRollAhead--;
      }
      if (gc.get(GregorianCalendar.DAY_OF_WEEK) >= cutoff) {
          gc.add(Calendar.DAY_OF_MONTH, daysToRollAhead);
      }
      return gc.getTime();
    }
}
