/*
 * Writes a tab-separated Hawaii schedule text file. It starts with a header of vessel names and
 * voyage numbers taken from westbound arrivals at HON, followed by westbound departure and arrival
 * rows and eastbound departure and arrival rows, one row per displayed port and one column per
 * voyage. The constructor opens the output file and print fills and closes it. printDates writes
 * the ordinary rows and chooses a date lookup per vessel and port. print writes the westbound
 * arrival rows itself because the NAW rows are derived from Honolulu arrival dates held in the
 * hono array, with cutoff shifting the start date for the second NAW row.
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

public class Hawaii
implements Constants
{
    private java.io.FileWriter writer;
    /**
     * Each cell shows the abbreviated weekday followed by month/day; a null date leaves the cell
     * empty, but the tab is still written so columns stay aligned.
     */
    private static DateFormat df = new SimpleDateFormat("E MM/dd");
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Hawaii.class);
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    private static ItineraryManager itm = new ItineraryManager();

    public Hawaii() throws IOException {
        init();
    }

    private void init()  throws IOException {

        String outDir = ConfigProps.getValue("pfOutputDir");
        String name = java.util.ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig").getString("HawaiiText");
        // The file sits under pfOutputDir with the HawaiiText name from the ItineraryConfig
        // bundle; FileWriter truncates any existing file.
        java.io.File f = new java.io.File(outDir+"/"+name);

        writer = new FileWriter(f);

    }

    public void print()  throws IOException, com.jalretra.ResourceAccessException {

        if (writer == null) init();
        try {

        // The inactive table name fetched here is used for every lookup in this print run.
        String tableName = itm.getInactive();
        String activeInactiveInd = "I";
        String value = ConfigProps.getValue("pdfDays.haw");
        // pdfDays.haw sets the window, defaulting to 56 days when missing or not an integer.
        int days = 56;
        try {
            days  = new Integer(value).intValue();
        } catch (NumberFormatException e) {
            //swallow
        }
        List hawaiiShort = itm.getMultiScheduleByPort("HON", "A",
                                                      "H", days,
                                                      tableName,
                                                      "W");
        if (hawaiiShort != null) {
            int size = hawaiiShort.size();
            // The arrays are index-aligned: element i of each describes the i-th schedule
            // returned, which becomes the i-th column in every row.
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
            writer.write("WESTBOUND\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            printDates(vessels,voyages,"W","D",tableName);
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");

            //get the west bound arrivls list
            List list =  ifm.getPortCodesByDisplay("H","W","A","Y");
            // nawCnt counts NAW entries seen so far. From the first NAW entry until a second one,
            // rows take the "I" branch; after the second, rows are labelled "II", and non-HON rows
            // take their dates from the cutoff rule.
            if (null != list) {
                int nawCnt = 0;
                Iterator listIt = list.iterator();
                while (listIt.hasNext()) {
                    String port = (String)listIt.next();

                    if ("NAW".equals(port.trim())) {
                        nawCnt++;
                    }
                    if (nawCnt == 1) {
                        // Each column starts from the saved Honolulu arrival, moves it by the NAW
                        // offset and looks up the first arrival from that date, so HON must
                        // precede NAW in the display list or hono[i] is still unset.
                        writer.write(ifm.getCityName(port) + " I "+"\t");
                        for (int i = 0;i<size;i++) {
                            int offset = ifm.getOffset("H","W","A", "NAW");
                            logger.debug("offset="+offset);
                            Date arrivalDate = hono[i];
                            arrivalDate = ifm.addOffset(arrivalDate, offset);
                            Date date = itm.getFirstArrivalDate("NAW","HON","B",arrivalDate,null, tableName, true);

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
                                // nawIICutoff defaults to 5 and nawIIDay to 2; both are compared
                                // with Calendar DAY_OF_WEEK values, where Sunday is 1 and Saturday
                                // is 7.
                                String setting = ConfigProps.getValue("nawIICutoff");
                                int cutoff = 5;
                                try {
                                    cutoff  = new Integer(setting).intValue();
                                } catch (NumberFormatException e) {
                                    //swallow
                                }
                                setting = ConfigProps.getValue("nawIIDay");
                                int rollover = 2;
                                try {
                                    rollover  = new Integer(setting).intValue();
                                } catch (NumberFormatException e) {
                                    //swallow
                                }
                                date =  itm.getFirstArrivalDate("NAW","HON",
                                                                "B", cutoff(hono[i],cutoff,rollover), null,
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
            printDates(vessels,voyages,"E","D",tableName);
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");
            printDates(vessels,voyages,"E","A",tableName);

        }

        // The finally block closes the writer even when a lookup throws; init runs again only if
        // writer is null.
        writer.flush();
        } finally {
            writer.close();
        }

    }

    /**
     * For every port displayed for Hawaii in the given direction and indicator, writes the city
     * name and then one date per voyage column. Guam-bound voyages use the pure date, except that
     * the HON cell on eastbound departures stays blank. For other voyages, neighbor islands use
     * the extended date and every other port uses the plain vessel date.
     */
    private void printDates(String[] vessels,String[] voyages,
                            String direction, String arrivalDepartureInd,
                            String tableName)
                            throws IOException, com.jalretra.ResourceAccessException {

         //get the port list for the given direction
         List list =  ifm.getPortCodesByDisplay("H",direction,arrivalDepartureInd,"Y");
         if (null != list) {
             Iterator listIt = list.iterator();
             while (listIt.hasNext()) {
                 String port = (String)listIt.next();

                 writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
                 for (int i = 0;i<vessels.length;i++) {
                     Date date = null;
                     if (itm.isGuamBound(vessels[i],voyages[i])) {
                         if (!("HON".equals(port.trim()) &&
                              "E".equals(direction) &&
                              "D".equals(arrivalDepartureInd))) {
                             date = itm.getPureDateByVessel(vessels[i],
                                                          voyages[i],
                                                          direction, arrivalDepartureInd,
                                                          port.trim(),
                                                          tableName);
                         }
                     } else if (itm.isNeighborIsland(port.trim())) {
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
     * Moves the date ahead when its weekday is at or past cutOffDay, by 7 + rollOverDay - weekday
     * days, which lands on rollOverDay of the following week. With cutOffDay 5 (Thursday) and
     * rollOverDay 2 (Monday), a Friday (6) moves 3 days to Monday and a Saturday (7) moves 2 days
     * to Monday. A Wednesday (4) is returned unchanged.
     */
    private Date cutoff(Date d, int cutOffDay, int rollOverDay) {
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTime(d);
      if (gc.get(GregorianCalendar.DAY_OF_WEEK) >= cutOffDay) {
         int daysToRollAhead = 7 + rollOverDay - gc.get(GregorianCalendar.DAY_OF_WEEK) ;
         gc.add(Calendar.DAY_OF_MONTH, daysToRollAhead);
      }
      return gc.getTime();
    }

}
