/*
 * Builds a tab-separated Palau schedule board and writes it, with CRLF line endings, to a file
 * under the configured output directory. print() reads westbound Guam arrival schedules, and their
 * order fixes the column order for every dated row. It then writes vessel and voyage header rows,
 * mainland departures, a block of mainland connection vessels, Guam arrivals, and the westbound
 * and eastbound island connection blocks. The fields laxDates and guamDates are filled by earlier
 * rows and read by later blocks, so the call order in print() matters. One FileWriter per instance
 * is closed in print()'s finally block.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Writes the Palau schedule board as a tab separated text file.
 */
public class Palau implements Constants {

	/**
	 * Opened by init(); new FileWriter(File) truncates any existing file of the same name.
	 */
	private FileWriter writer;

	/**
	 * Formats a date as an abbreviated day-of-week name followed by two-digit month and day
	 * separated by a slash.
	 */
	private static DateFormat df = new SimpleDateFormat("E MM/dd");

	private static Logger logger = Logger.getLogger(Palau.class);

	private static ItineraryFormatManager ifm = new ItineraryFormatManager();
	private static ItineraryManager itm = new ItineraryManager();
	
	/**
	 * Guam arrival date for each header column, filled by fillGuamArriveDates and passed as the
	 * date list to both printMultiConnections calls; columns with no date stay null.
	 */
	private Date[] guamDates;
	/**
	 * LAX or SPE departure date for each header column, filled as a side effect of the array
	 * printDates and then passed to printWestBoundConnection.
	 */
	private Date[] laxDates;
	/**
	 * Island arrivals keyed by connection column index; a later port recorded for the same index
	 * replaces the earlier entry.
	 */
	private Map connections = new HashMap();

	public Palau() throws IOException {
		init();
	}

	private void init() throws IOException {
		String outDir = ConfigProps.getValue("pfOutputDir");
		
		ResourceBundle bundle = ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig");
		
		String name = bundle.getString("PalauText");

		// The file name comes from the PalauText key of the ItineraryConfig bundle, joined to
		// pfOutputDir with "/".
		File f = new File(outDir + "/" + name);

		writer = new FileWriter(f);
	}

	public void print() throws IOException, ResourceAccessException {
		if (writer == null)
			init();
		

		
		try {
		String tableName = itm.getInactive();
		
		// A missing or non-numeric pdfDays.palau value makes new Integer throw
		// NumberFormatException, so days stays at 56.
		String value = ConfigProps.getValue("pdfDays.palau");
		
		int days = 56;
		
		try {
			days = new Integer(value).intValue();
		} catch (NumberFormatException e) {
		}
		
		
		// Each returned itinerary becomes one column, and every per-column array below is indexed
		// in this list's order.
		List schedules = itm.getMultiScheduleByPort("GUM", "A", "U", days, itm.getInactive(),"W");
		
		if (schedules != null) {
			int size = schedules.size();
			
			String[] vesselNames = new String[size];
			String[] voyages = new String[size];
			String[] vessels = new String[size];
			String[] directions = new String[size];
			
			
			guamDates = new Date[size];
			laxDates = new Date[size];
			
			int cnt = 0;
			Itinerary sched = null;
			Iterator it = schedules.iterator();
			while (it.hasNext()) {
				sched = (Itinerary) it.next();
				
				Vessel v = Vessel.getVesselByCode(sched.getId().getVesselCode());
				
				// Entries beyond the list's initial size are counted but not stored.
				if (cnt < size) {
					vesselNames[cnt] = v.getName();
					voyages[cnt] = sched.getId().getVoyageNumber();
					vessels[cnt]=sched.getId().getVesselCode();
					directions[cnt]=sched.getId().getVoyageDirection();
				}
				
				cnt++;
			}
			
			writer.write("VESSEL\t");
			for (int i=0;i<size;i++) {
				writer.write(vesselNames[i] + "\t");
			}
			writer.write("\r\n");
			
			writer.write("VOYAGE\t");
			for (int i=0;i<size;i++) {
				writer.write(voyages[i] + "\t");
			}
			writer.write("\r\n");
			
			
			
			writer.write("WESTBOUND MAINLAND CONNECTIONS\r\n");
			writer.write("\r\n");
			writer.write("DEPARTS\r\n");
			
			// Besides writing departure rows, this call records laxDates, so it must run before
			// printWestBoundConnection.
			printDates(vessels,voyages,"W","D","U",tableName,directions);
			
			writer.write("\r\n");
			
			//sets the guam arrival dates used for the island connections
			fillGuamArriveDates("GUM","U",vessels,voyages,"W","A",tableName);
			
			
			// Uses laxDates to find the mainland connection vessels for the Guam columns.
			printWestBoundConnection(laxDates,"W","D",tableName);
			
			
			writer.write("ARRIVES\r\n");
			
			// A single Guam arrival row, written after the connection block even though guamDates
			// was filled before it.
			printDates("GUM","U", vessels, voyages, "W", "A", tableName);
			
			writer.write("\r\n");
			writer.write("WESTBOUND MICRONESIA ISLAND CONNECTIONS\r\n");
			
			printMultiConnections(guamDates,"W","A",tableName);
			
			
			writer.write("\r\n");
			writer.write("EASTBOUND\r\n");
			
			// Reuses the same Guam arrival dates, so the eastbound block is selected from the same
			// Guam arrival dates as the westbound one.
			printMultiConnections(guamDates,"E","A",tableName);
			
			
			
		}

		writer.flush();
		} finally {
		// Runs even when a lookup throws, so the file handle is released on failure.
		writer.close();
		}
	}
	
	/**
	 * Writes one row per port returned in display order, with one tab-separated date cell per
	 * column, and leaves the cell empty when no date is found.
	 */
	private void printDates(String[] vessels,String[] voyages, String direction, String arrivalDepartureInd, String trade, String tableName,String[] directions )throws IOException, ResourceAccessException{
		List list = ifm.getPortCodesByDisplay(trade, direction, arrivalDepartureInd,"Y");
		
		if (list != null) {
			// Eastbound departures are looked up with the westbound direction code.
			if ("E".equals(direction) && "D".equals(arrivalDepartureInd))
				direction="W";
			//the ports are ordered by display order
			Date date = null;
			String port = null;
			String dir = null;
			ConfigProps.getValue("palau.abcDir");
			
			Iterator listIt = list.iterator();
			while (listIt.hasNext()) {
				port = (String) listIt.next();
				
				writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
				
				for (int i=0;i<vessels.length;i++) {
					dir = direction;
					// For vessels flagged by PalauException, the column's own voyage direction
					// replaces the requested one.
					if (PalauException.isABException(vessels[i])) {
						dir = directions[i];
					}
					
					date = itm.getMultiTradeDateByVessel(vessels[i],voyages[i], dir, arrivalDepartureInd,port.trim(), tableName);
					
					if (date != null) {
						// If both LAX and SPE appear in the list, the one later in display order
						// wins for that column.
						if (("LAX".equals(port.trim()) || "SPE".equals(port.trim())) && "D".equals(arrivalDepartureInd)) {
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
	
	private void printMultiConnections(Date[] dates, String direction, String arrivalDepartureInd, String tableName)throws IOException, ResourceAccessException{
		// The map is read by Integer keys 0 to size-1, each holding up to two itineraries.
		Map schedules = itm.getMultiScheduleByDates("GUM", "D", "Z", dates, "*", tableName);  
		
		if (schedules != null) {
			// Each key yields two slots; for example, 3 keys give 6 slots written as 3 tab cells
			// of the form "A;B".
			int size = schedules.size()*2;
			String[] vesselNames = new String[size];
			String[] voyages = new String[size];
			String[] vessels = new String[size];
			String[] directions = new String[size];
			
			Vessel v = null;
			int cnt = 0;
			Itinerary sched = null;
			
			for (int i=0;i<schedules.size();i++) {
				sched = null;
				
				Itinerary[] scheds = (Itinerary[])(Itinerary[]) schedules.get(new Integer(i));
				
				for (int k=0;k<2;k++) {
					// A missing key or null slot becomes empty strings, which keeps later pairs
					// aligned.
					if (scheds != null && scheds[k] != null) {
						sched = scheds[k];
						
						v = Vessel.getVesselByCode(sched.getId().getVesselCode());
						
						vesselNames[cnt] = v.getName();
						voyages[cnt] = sched.getId().getVoyageNumber();
						vessels[cnt]=sched.getId().getVesselCode();
						directions[cnt]=sched.getId().getVoyageDirection();
					} else {
						vesselNames[cnt] = "";
						voyages[cnt] = "";
						vessels[cnt]="";
						directions[cnt]="";
					}
					
					
					
					cnt++;
				}
			}
			
			writer.write("VVD\t");
			for (int i=0;i<size;i++) {
				writer.write(vesselNames[i] + " ");
				// Even slots end with ";" and odd slots end with a tab, so each pair of slots
				// shares one cell.
				if ((i % 2) == 0) {
					writer.write(voyages[i] + directions[i] + ";");
				} else {
					writer.write(voyages[i] + directions[i] + "\t");	
				}
			}
			writer.write("\r\n");
			
			
			// Only the westbound block has a Guam departure row.
			if ("W".equals(direction)) {
				writer.write("DEPARTS\r\n");
				
				printMultiConnectionDates("GUM", "Z",vessels, voyages, direction, "D", tableName,directions);
			}
		
			writer.write("\r\n");
			writer.write("ARRIVES\r\n");
			
			
			
			
			
			//get the s.o. connections
			List list = ifm.getPortCodesByDisplay("X", direction, arrivalDepartureInd,"Y");
				
			if (list != null) {
				//the ports are ordered by display order
				String port = null;
				
				Iterator listIt = list.iterator();
				while (listIt.hasNext()) {
					port = (String) listIt.next();
					
					printMultiConnectionDates(port.trim(),"Z", vessels,voyages, direction, "A", tableName,directions);
					
				}
			}
		}
	}
	/**
	 * Looks up arrivals with getDateByVessel rather than the multi-trade lookup; guamDates is set
	 * only for a GUM arrival in trade U, and other columns stay null.
	 */
	private void fillGuamArriveDates(String port,String trade, String[] vessels,String[] voyages, String direction, String arrivalDepartureInd,String tableName)throws IOException, ResourceAccessException{
		Date date = null;
		for (int i=0;i<vessels.length;i++) {
			date = itm.getDateByVessel(vessels[i],voyages[i], direction, arrivalDepartureInd,port.trim(), tableName);
			
			if (date != null) {
				if ("GUM".equals(port) && "A".equals(arrivalDepartureInd) && "U".equals(trade))
					guamDates[i]=date;
			}
			
		}
	}
	
	
	/**
	 * Writes a single row for one port, with one cell per column.
	 */
	private void printDates(String port,String trade, String[] vessels,String[] voyages, String direction, String arrivalDepartureInd,String tableName)throws IOException, ResourceAccessException{
		
		Date date = null;
		
		writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
		
		for (int i=0;i<vessels.length;i++) {
			
			date = itm.getMultiTradeDateByVessel(vessels[i],voyages[i], direction, arrivalDepartureInd,port, tableName);
			
			if (date != null) {
				String s = df.format(date);
				writer.write(s);
				
			}
			
			writer.write("\t");
		}
		
		writer.write("\r\n");
	}
	
	/**
	 * Writes one row of paired cells; a missing date prints as a space, so the ";" and tab
	 * separators stay in place.
	 */
	private void printMultiConnectionDates(String port,String trade, String[] vessels,String[] voyages, String direction, String arrivalDepartureInd,String tableName,String[] directions)throws IOException, ResourceAccessException{
		
		Date date = null;
		
		writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
		
		Connection conn=null;
		
		for (int i=0;i<vessels.length;i++) {
			//go direction
			String dir="";
			ConfigProps.getValue("palau.abcDir");
			dir = direction;
			if (PalauException.isABException(vessels[i])) {
				dir = directions[i];
			}
			
			date = itm.getDateByVessel(vessels[i],voyages[i], dir, arrivalDepartureInd,port.trim(), tableName);
			
			String s = " ";
			if (date != null) {
				s = df.format(date);
			}
			
			if ((i % 2) == 0) {
				writer.write(s + ";");
			} else {
				writer.write(s + "\t");	
			}
			
			//record the connections for YAP and PUX arrivals
			if (("YAP".equals(port) || "PUX".equals(port)) && date !=  null ) {
				conn = new Connection();
				
				VesselVoyage id = new VesselVoyage();
				id.setVesselCode(vessels[i]);
				id.setVoyageNumber(voyages[i]);
				
				conn.setId(id);
				conn.setDate(date);
				connections.put(new Integer(i),conn);
			}
		}
		
		writer.write("\r\n");
	}
	
	private String safeNull(String s) {
		return s==null?" ":s;
	}
	
	
	/**
	 * Selects mainland vessels for trades U and H using the per-column LAX dates, then writes
	 * header rows and PDX, SEA and OAK departure rows in that fixed order.
	 */
	private void printWestBoundConnection(Date[] dates, String direction, String arrivalDepartureInd, String tableName)throws IOException, ResourceAccessException{
		String[] trades = {"U","H"};
		List schedules = itm.getMultiScheduleByPort("SEA", "LAX" , direction, arrivalDepartureInd, trades, "X", dates, tableName);
		if (schedules != null) {
			int size = schedules.size();
			
			String[] vesselNames = new String[size];
			String[] voyages = new String[size];
			String[] vessels = new String[size];
			
			
			Vessel v = null;
			int cnt = 0;
			Itinerary sched = null;
			Iterator it = schedules.iterator();
			while (it.hasNext()) {
				sched = (Itinerary) it.next();
				
				v = Vessel.getVesselByCode(sched.getId().getVesselCode());
				
				// Same guard as in print(): list entries beyond the initial size are skipped.
				if (cnt < size) {
					vesselNames[cnt] = v.getName();
					voyages[cnt] = sched.getId().getVoyageNumber();
					vessels[cnt]=sched.getId().getVesselCode();
				}
				
				cnt++;
			}
			
			writer.write("VESSEL CONNECTION\t");
			for (int i=0;i<size;i++) {
				
				writer.write(vesselNames[i]+ "\t");
				
			}
			writer.write("\r\n");
			
			writer.write("VOYAGE CONNECTION\t");
			for (int i=0;i<size;i++) {
				
				writer.write(voyages[i]+ "\t");
			}
			writer.write("\r\n");
			
			writer.write("WESTBOUND CONNECTIONS FOR GUAM VESSELS\r\n");
			
			writer.write("\r\n");
			writer.write("DEPARTS\r\n");
			
			printDates("PDX", vessels, voyages, "W", "D");
			printDates("SEA", vessels, voyages, "W", "D");
			printDates("OAK", vessels, voyages, "W", "D");
			
			

		}
	}
	
	
	/**
	 * Unlike the other overloads, it takes no table name and calls itm.getInactive() once per
	 * cell.
	 */
	private void printDates(String port,
							String[] vessels,
			String[] voyages,
			String direction,
			String arrivalDepartureInd)throws IOException, ResourceAccessException{
		
		Date date = null;
		
			writer.write(ifm.getCityName(port.toUpperCase()) + "\t");
		
			for (int i=0;i<vessels.length;i++) {
				
				date = itm.getDateByVessel(vessels[i],voyages[i], direction, arrivalDepartureInd,port.trim(), itm.getInactive());
				
				if (date != null) {
					String s = df.format(date);
					writer.write(s);
				}
				
				writer.write("\t");
			}
			
			writer.write("\r\n");
			
		
	}

}
