package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Vessel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Writes the Guam schedule as a tab-separated text file with CRLF line ends: one column per
 * westbound Guam voyage, one row per displayed port. Type "N" writes GuamText; type "I" writes
 * GuamIntermodalText, which has an INTERMODAL block (trade "I" ports) before the WESTBOUND one.
 */
public class Guam implements Constants
{
    private FileWriter writer;
    private static DateFormat df = new SimpleDateFormat("E MM/dd");
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    private static ItineraryManager itm = new ItineraryManager();
    private static final String trade = "U";

    /**
     * "N" for the Guam schedule, "I" for the Guam intermodal schedule.
     */
    private String type;
    private String tableName;
    /**
     * One LAX or SPE westbound departure per column, null where there is none; the start dates
     * of the west coast connection search.
     */
    private Date[] laxDates;

    public Guam(String type) throws IOException {
        this.type = type;
        init();
    }

    private void init() throws IOException {
        String outDir = ConfigProps.getValue("pfOutputDir");
        String key = "I".equals(type) ? "GuamIntermodalText" : "GuamText";
        String name = ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig").getString(key);
        File f = new File(outDir + "/" + name);
        writer = new FileWriter(f);
    }

    public void print() throws IOException, ResourceAccessException {
        if (writer == null) init();
        try {

        tableName = itm.getInactive();
        String value = ConfigProps.getValue("pdfDays.guam");
        // 90 days, as GuamManager extends, when "pdfDays.guam" doesn't parse.
        int days = 90;
        try {
            days = new Integer(value).intValue();
        } catch (NumberFormatException e) {
            //swallow
        }
        List schedules = itm.getMultiScheduleByPort("GUM", "A", trade, days, tableName, "W");
        if (schedules != null) {
            String[] vessels = new String[schedules.size()];
            String[] voyages = new String[schedules.size()];
            laxDates = new Date[schedules.size()];
            printVoyageHeader(schedules, vessels, voyages, "VESSEL", "VOYAGE");

            if ("I".equals(type)) {
                writer.write("INTERMODAL\r\n");
                printDates(vessels, voyages, "W", "D", "I");
                writer.write("\r\n");
            }

            writer.write("WESTBOUND\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            // Fills laxDates, which the connection block below searches from.
            printDates(vessels, voyages, "W", "D", trade);
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");
            printDates(vessels, voyages, "W", "A", trade);

            printWestBoundConnection(laxDates, "W", "D");

            writer.write("\r\n");
            writer.write("EASTBOUND\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            printDates(vessels, voyages, "E", "D", trade);
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");
            printDates(vessels, voyages, "E", "A", trade);
        }

        writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Fills vessels and voyages with each schedule's vessel code and voyage number, one column
     * per schedule, and writes the vessel name row and the voyage row under the given labels.
     */
    private void printVoyageHeader(List schedules, String[] vessels, String[] voyages,
                                   String vesselLabel, String voyageLabel) throws IOException, ResourceAccessException {
        StringBuffer names = new StringBuffer(vesselLabel + "\t");
        StringBuffer numbers = new StringBuffer(voyageLabel + "\t");
        int cnt = 0;
        for (Iterator it = schedules.iterator(); it.hasNext(); cnt++) {
            Itinerary sched = (Itinerary) it.next();
            vessels[cnt] = sched.getId().getVesselCode();
            voyages[cnt] = sched.getId().getVoyageNumber();
            names.append(Vessel.getVesselByCode(vessels[cnt]).getName()).append("\t");
            numbers.append(voyages[cnt]).append("\t");
        }
        writer.write(names + "\r\n");
        writer.write(numbers + "\r\n");
    }

    /**
     * One row per port of the trade's display list, with a date or an empty cell per column.
     */
    private void printDates(String[] vessels, String[] voyages, String direction,
                            String arrivalDepartureInd, String portTrade)
                            throws IOException, ResourceAccessException {
        List list = ifm.getPortCodesByDisplay(portTrade, direction, arrivalDepartureInd, "Y");
        if (list != null) {
            Iterator listIt = list.iterator();
            while (listIt.hasNext()) {
                String port = (String) listIt.next();
                if (port == null) continue;
                port = port.trim();
                writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
                for (int i = 0; i < vessels.length; i++) {
                    Date date = itm.getMultiTradeDateByVessel(vessels[i], voyages[i], direction,
                                                              arrivalDepartureInd, port, tableName);
                    if (date != null) {
                        if (("LAX".equals(port) || "SPE".equals(port)) && "W".equals(direction)
                            && "D".equals(arrivalDepartureInd)) {
                            laxDates[i] = date;
                        }
                        writer.write(df.format(date));
                    }
                    writer.write("\t");
                }
                writer.write("\r\n");
            }
        }
    }

    /**
     * The U and H vessels leaving SEA that connect with the LAX departures, under their own
     * VESSEL CONNECTION / VOYAGE CONNECTION header, with departure rows for PDX, SEA and OAK.
     * Nothing is written when no schedules are found.
     */
    private void printWestBoundConnection(Date[] dates, String direction, String arrivalDepartureInd)
                                          throws IOException, ResourceAccessException {
        String[] trades = {"U", "H"};
        List schedules = itm.getMultiScheduleByPort("SEA", "LAX", direction, arrivalDepartureInd,
                                                    trades, "X", dates, tableName);
        if (schedules != null && !schedules.isEmpty()) {
            String[] vessels = new String[schedules.size()];
            String[] voyages = new String[schedules.size()];
            writer.write("\r\n");
            printVoyageHeader(schedules, vessels, voyages, "VESSEL CONNECTION", "VOYAGE CONNECTION");
            writer.write("WESTBOUND CONNECTIONS\r\n");
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            printDates("PDX", vessels, voyages, "W", "D");
            printDates("SEA", vessels, voyages, "W", "D");
            printDates("OAK", vessels, voyages, "W", "D");
        }
    }

    private void printDates(String port, String[] vessels, String[] voyages,
                            String direction, String arrivalDepartureInd)
                            throws IOException, ResourceAccessException {
        writer.write(ifm.getCityName(port) + "\t");
        for (int i = 0; i < vessels.length; i++) {
            Date date = itm.getDateByVessel(vessels[i], voyages[i], direction,
                                            arrivalDepartureInd, port, tableName);
            if (date != null) {
                writer.write(df.format(date));
            }
            writer.write("\t");
        }
        writer.write("\r\n");
    }
}
