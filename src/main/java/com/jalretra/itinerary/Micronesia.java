/*
 * Writes a tab-separated text proof of Guam and Micronesia island sailings to a file named by the
 * ItineraryConfig bundle in the configured output directory. print drives the run: it loads LAX
 * departure schedules for the CHINA_TRADES entries from the table named by itm.getInactive() and
 * makes one column per vessel. It then writes departure and arrival rows, West Coast connection
 * rows and island connection tables. The helpers share state through the instance: the first
 * printDates fills laxDates, which printWestBoundConnection reads, and fillGuamArriveDates fills
 * guamDates, which both printMultiConnections calls read, so that order must be kept. The writer
 * is closed when print ends, whether it succeeds or throws.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Micronesia implements Constants
{

    /**
     * Opened by init; since FileWriter overwrites, constructing an instance truncates any earlier
     * output file.
     */
    private FileWriter writer;
    
    /**
     * Formats each cell as an abbreviated weekday in the default locale followed by MM/dd, with no
     * year.
     */
    private static DateFormat df = new SimpleDateFormat("E MM/dd");
    
    private static Logger logger = Logger.getLogger(Micronesia.class);
    
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    private static ItineraryManager itm = new ItineraryManager();
    
    /**
     * Both arrays are sized in print to the number of LAX schedule columns and indexed by column;
     * an entry stays null where no date was found.
     */
    private Date[] guamDates;
    private Date[] laxDates;
    // connections are based on guam connections only
    // index refers to each entry in the connecting ships arrays
    // not the index of the guam's vessels
    // stores the arrival date of the ship before the connection
    private Map connections = new HashMap();
    
    
    
	public Micronesia() throws IOException
	{
		init();
	}
	
	/**
	 * Needs the pfOutputDir property and the MicronesiaText bundle key. A missing bundle or key
	 * throws MissingResourceException, and a path that cannot be opened throws IOException out of
	 * the constructor.
	 */
	private void init() throws IOException
	{
		String outDir = ConfigProps.getValue("pfOutputDir");
		String name = ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig").getString("MicronesiaText");
		File f = new File(outDir + "/" + name);
		writer = new FileWriter(f);
	}
	
	public void print() throws IOException, ResourceAccessException
    {
        if (writer == null)
        {
            init();
        }
        try
        {
        // Name of the table that all later lookups read; it is passed to every helper except the
        // three-argument printDates, which asks itm for it again.
        String tableName = itm.getInactive();
        
        String value = ConfigProps.getValue("pdfDays.micronesia");
        // Kept as the day horizon when pdfDays.micronesia doesn't parse as an integer; a null
        // value also throws NumberFormatException, so it falls back here too.
        int days = 189;
        try
        {
            days = new Integer(value).intValue();
        } catch (NumberFormatException ne){}
        
        ArrayList tradeList = new ArrayList();
        
        for (int j = 0; j < CHINA_TRADES.length; j++)
        {
            tradeList.add(CHINA_TRADES[j]);
        }
        
        // Start offset passed with the horizon to the schedule query; it stays 15 when
        // micronesiaStartOffset doesn't parse.
        int offset = 15;
        try
        {
            String o = ConfigProps.getValue("micronesiaStartOffset");
            offset = Integer.parseInt(o);
        } catch (NumberFormatException ne){}
        
        // Westbound LAX departures for the listed trades; each returned Itinerary becomes one
        // column, in list order, in every row that follows.
        List schedules = itm.getMultiScheduleByPort("LAX", "D", tradeList, days, tableName,"W",offset);
        
        if (schedules != null)
        {
        	int size = schedules.size();
        	String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            String[] directions = new String[size];
        	// Recreated on each run at the column count, so their indexes line up with the vessels
        	// and voyages arrays.
        	guamDates = new Date[size];
        	laxDates = new Date[size];
        	int cnt = 0;
            for (Iterator it = schedules.iterator(); it.hasNext();)
            {
                Itinerary sched = (Itinerary)it.next();
                Vessel v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                if (cnt < size)
                {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                    directions[cnt] = sched.getId().getVoyageDirection();
                }
                cnt++;
            }       
            writer.write("VESSEL\t");
            for (int i = 0; i < size; i++)
            {
                writer.write(vesselNames[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("VOYAGE\t");
            for (int i = 0; i < size; i++)
            {
                writer.write(voyages[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("WESTBOUND GUAM VESSELS\r\n");
            
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            // Must run before printWestBoundConnection, because this call fills laxDates from the
            // LAX or SPE departure row.
            printDates(vessels, voyages, "W", "D", "U",tableName, directions);
            writer.write("\r\n");
            // Must run before both printMultiConnections calls, which match Guam connections
            // against guamDates; it writes no output itself.
            fillGuamArriveDates("GUM", "U", vessels, voyages, "W", "A",tableName);
            writer.write("ARRIVES\r\n");
            
            // Guam arrival row for the same columns, read with the multi-trade date query, while
            // guamDates was filled through getDateByVessel.
            printDates("GUM", "U", vessels, voyages, "W", "A",tableName );
            
            printWestBoundConnection(laxDates,"W","D", tableName);
            
            writer.write("\r\n");
            writer.write("WESTBOUND MICRONESIA ISLAND CONNECTIONS\r\n");
            // The westbound table shows the VVD header; the eastbound call below passes true to
            // hide it but reuses the same Guam arrival dates.
            printMultiConnections(guamDates,"W","A", tableName, false);           
            writer.write("\r\n");
            writer.write("EASTBOUND\r\n");
            
            printMultiConnections(guamDates,"E","A", tableName, true);
        }        
        
        writer.flush();
        }
        finally
        {
            writer.close();
        }
        
    }	
	
	/**
	 * Writes one row per port flagged for display for the trade, direction and indicator, with one
	 * date cell per vessel column and an empty cell where no date exists. Vessels for which
	 * PalauException.isABException is true are looked up in their own voyage direction. While
	 * writing a LAX or SPE departure row, it stores each date found in laxDates at that column's
	 * index.
	 */
	private void printDates(String[] vessels,
        String[] voyages,
        String direction,
        String arrivalDepartureInd,
        String trade,
        String tableName, String[] directions)
        throws IOException, ResourceAccessException
    {
        List list = ifm.getPortCodesByDisplay(trade, direction, arrivalDepartureInd, "Y");
        if (list != null)
        {
            // An eastbound departure request is looked up as westbound dates.
            if ("E".equals(direction) && "D".equals(arrivalDepartureInd))
            {
                direction = "W";
            }
            for (Iterator listIt = list.iterator(); listIt.hasNext();)
            {
                String port = (String)listIt.next();
                writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
                for (int i = 0; i < vessels.length; i++)
                {
                    String dir = direction;
                    if (PalauException.isABException(vessels[i]))
                    {
                        dir = directions[i];
                    }
                    Date date = itm.getMultiTradeDateByVessel(vessels[i], voyages[i], dir, arrivalDepartureInd, port.trim(), tableName);
                    if (date != null)
                    {
                        // If both LAX and SPE rows are displayed, the later row overwrites the
                        // earlier date for that column.
                        if (("LAX".equals(port.trim()) || "SPE".equals(port.trim()))
                            && "D".equals(arrivalDepartureInd))
                        {
                            laxDates[i] = date;
                        }
                        String s = df.format(date);
                        writer.write(s);
                    }
                    writer.write("\t");
                }
                writer.write("\r\n");
            }
        }
    }
	
    /**
     * Builds a connection table from Guam departures that match each date in dates. The returned
     * map is read by Integer keys 0 to size-1, and each value holds up to two itineraries, so
     * every key yields a pair of columns. For 3 keys the arrays hold 6 columns, filled with empty
     * strings where an itinerary is missing so later pairs stay aligned.
     */
    private void printMultiConnections(Date[] dates, String direction, String arrivalDepartureInd
            , String tableName, boolean hideVVD) throws IOException, ResourceAccessException
    {
        
        Map schedules = itm.getMultiScheduleByDates("GUM","D", "Z", dates, "*", tableName);        
        
        if (schedules != null)
        {
            
            int size = schedules.size() * 2;
            String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            String[] directions = new String[size];
            int cnt = 0;
            for (int i = 0; i < schedules.size(); i++)
            {
                Itinerary[] scheds = (Itinerary[]) schedules.get(new Integer(i));   
                for (int k = 0; k < 2; k++) 
                {
                    if(scheds != null && scheds[k] != null)
                    {
                        Itinerary sched = scheds[k];
                        Vessel v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                        
                        vesselNames[cnt] = v.getName();
                        voyages[cnt] = sched.getId().getVoyageNumber();
                        vessels[cnt] = sched.getId().getVesselCode();
                        directions[cnt] = sched.getId().getVoyageDirection();
                    }
                    else 
                    {
                        vesselNames[cnt] = "";
                        voyages[cnt] = "";
                        vessels[cnt] = "";
                        directions[cnt] = "";
                    }
                    cnt++;
                }  
            }      
            
            // Each pair shares one tab cell: the even column ends with ';' and the odd one with a
            // tab, giving for example 'NAME1 12W;NAME2 34W' and then a tab.
            if (!hideVVD)
            {
                writer.write("VVD\t");
                for (int i = 0; i < size; i++)
                {
                    writer.write(vesselNames[i] + " ");
                    if (i % 2 ==0)
                    {
                        writer.write(voyages[i] + directions[i] + ";");
                    }
                    else
                    {
                        writer.write(voyages[i] + directions[i] + "\t");
                    }
                }
            }
            // Written even when the VVD row is hidden, which leaves an empty line.
            writer.write("\r\n");
            // Only the westbound table gets a Guam departure row.
            if ("W".equals(direction))
            {
                writer.write("DEPARTS\r\n");
                printMultiConnectionDates("GUM", "Z", vessels, voyages, direction, "D", tableName, directions);
            }
            writer.write("\r\n");
            writer.write("ARRIVES\r\n");
            // Arrival rows come from the ports displayed for trade X in this direction; each row
            // may also record YAP or PUX connections.
            List list =
                    ifm.getPortCodesByDisplay("X", direction, arrivalDepartureInd, "Y");
            if (list != null)
            {
                for (Iterator listIt = list.iterator(); listIt.hasNext();)
                {
                    String port = (String)listIt.next();
                    
                    printMultiConnectionDates(port.trim(), "Z", vessels, voyages, direction, "A", tableName, directions);
                }
            }
            
        }
    }
    
    /**
     * Records Guam arrival dates by column into guamDates without writing output. A null date
     * leaves that slot null, and a date is stored only for port GUM, indicator A and trade U,
     * which is how print calls this method.
     */
    private void fillGuamArriveDates(String port,
            String trade,
            String[] vessels,
            String[] voyages,
            String direction,
            String arrivalDepartureInd,
            String tableName)
            throws IOException, ResourceAccessException
	    {   
	    	for (int i = 0; i < vessels.length; i++)
	        {
	            Date date = itm.getDateByVessel(vessels[i], voyages[i], direction, arrivalDepartureInd, port.trim(), tableName);
	            if (date != null)
	            {
	                if ("GUM".equals(port) && "A".equals(arrivalDepartureInd) && 
	                        "U".equals(trade))
	                {
	                    guamDates[i] = date;
	                }
	            }
	        }
	        
	    }
    
    /**
     * Single-row form for one given port. It uses the multi-trade date query and the given
     * direction for every vessel, without the PalauException direction override or the laxDates
     * side effect.
     */
    private void printDates(String port,
            String trade,
            String[] vessels,
            String[] voyages,
            String direction,
            String arrivalDepartureInd,
            String tableName)
            throws IOException, ResourceAccessException
    {    	
    			
        writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
        for (int i = 0; i < vessels.length; i++)
        {
            Date date = itm.getMultiTradeDateByVessel(vessels[i], voyages[i], direction, arrivalDepartureInd, port, tableName);
            if (date != null)
            {
                String s = df.format(date);
                writer.write(s);
            }
            writer.write("\t");
        }
        writer.write("\r\n");
    }
    
    /**
     * Writes one row for one port across the paired columns. A missing date becomes a single
     * space, so the ';' and tab separators keep the pairs aligned. Vessels for which
     * PalauException.isABException is true use their own direction.
     */
    private void printMultiConnectionDates(String port,
            String trade,
            String[] vessels,
            String[] voyages,
            String direction,
            String arrivalDepartureInd,
            String tableName, String[] directions)
            throws IOException, ResourceAccessException
    {
        
        writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
        for (int i = 0; i < vessels.length; i++)
        {
            ConfigProps.getValue("palau.abcDir");
            String dir = direction;
            if(PalauException.isABException(vessels[i]))
            {
                dir = directions[i];
            }
            Date date = itm.getDateByVessel(vessels[i], voyages[i], dir, arrivalDepartureInd, port.trim(), tableName);
            String s = " ";
            if (date != null)
            {
                s = df.format(date);
            }
            if (i % 2 ==0)
            {
                // keep vessels together
                writer.write(s + ";");
            }
            else
            {
                writer.write(s + "\t");
            }
            // Each YAP or PUX date found is saved in connections under the column index; a later
            // row for the same column replaces the earlier entry, since HashMap.put overwrites.
            if (("YAP".equals(port) || "PUX".equals(port)) && date != null)
            {
                Connection conn = new Connection();
                  // store the vessel, voyage and date of the connection
                  VesselVoyage id = new VesselVoyage();
                  id.setVesselCode(vessels[i]);
                  id.setVoyageNumber(voyages[i]);
                  conn.setId(id);
                  conn.setDate(date);
                  connections.put(new Integer(i), conn);
          }
        }
        writer.write("\r\n");
    }
    
    private String safeNull(String s)
    {
        return (s == null)?" ":s;
    }
    
    /**
     * Finds SEA/LAX schedules for trades U and H that match the LAX departure dates gathered
     * earlier. It writes their own vessel and voyage header rows, followed by PDX, SEA and OAK
     * westbound departure rows. Nothing is written when the query returns null.
     */
    private void printWestBoundConnection(Date[] dates,
            String direction,
            String arrivalDepartureInd,
            String tableName) throws IOException, ResourceAccessException
    {
        
        String[] trades = new String[] {"U","H"};
        
        List schedules =
                itm.getMultiScheduleByPort("SEA", "LAX", direction, arrivalDepartureInd, trades, "X", dates, tableName);
        
        if (schedules != null)
        {
            
            int size = schedules.size();
            String[] vesselNames = new String[size];
            String[] voyages = new String[size];
            String[] vessels = new String[size];
            int cnt = 0;
            for (Iterator it = schedules.iterator(); it.hasNext();)
            {
                Itinerary sched = (Itinerary)it.next();
                Vessel v = Vessel.getVesselByCode(sched.getId().getVesselCode());
                if (cnt < size)
                {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                }
                cnt++;
            }
            writer.write("\r\n");
            writer.write("VESSEL CONNECTION\t");
            for (int i = 0; i < size; i++)
            {
                writer.write(vesselNames[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("VOYAGE CONNECTION\t");
            for (int i = 0; i < size; i++)
            {
                writer.write(voyages[i] + "\t");
            }
            writer.write("\r\n");
            writer.write("WESTBOUND CONNECTIONS FOR GUAM VESSELS\r\n");
            
            writer.write("\r\n");
            writer.write("DEPARTS\r\n");
            // These rows use the five-argument printDates, which takes its table from
            // itm.getInactive() rather than the tableName passed here.
            printDates("PDX", vessels, voyages, "W", "D");
            printDates("SEA", vessels, voyages, "W", "D");
            printDates("OAK", vessels, voyages, "W", "D");
            writer.write("\r\n");
        }
    }
    
    private void printDates(String port,
            String[] vessels,
            String[] voyages,
            String direction,
            String arrivalDepartureInd)
            throws IOException, ResourceAccessException
    {
        writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
        for (int i = 0; i < vessels.length; i++)
        {
            // itm.getInactive() is called again for every vessel in the row.
            Date date = itm.getDateByVessel(vessels[i], voyages[i], direction, arrivalDepartureInd, port.trim(), itm.getInactive());
            if (date != null)
            {
                String s = df.format(date);
                writer.write(s);
            }
            writer.write("\t");
        }
        writer.write("\r\n");
    }
}
