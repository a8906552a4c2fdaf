/*
 * Builds a PDF table of the China-trade vessel arrival schedules at LAX. getIntermodelSchedule
 * fetches the itineraries; print copies each itinerary's vessel name, voyage and vessel code into
 * three parallel arrays, looks up one date per displayed port per voyage and a city name per port,
 * then render lays these out five voyages per page. The parallel arrays and tableName are instance
 * fields that print sets and the date lookup and renderers read, so print must run before them,
 * and one instance can build only one report at a time.
 */
package com.jalretra.proforma;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.jalretra.ProformaException;
import com.jalretra.ResourceAccessException;
import com.jalretra.itinerary.Constants;
import com.jalretra.itinerary.Itinerary;
import com.jalretra.itinerary.ItineraryFormatManager;
import com.jalretra.itinerary.ItineraryManager;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Vessel;
import com.jalretra.utils.NameValuePair;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ChinaIntermodalReport extends Proforma implements Constants {

  private ItineraryFormatManager ifm = new ItineraryFormatManager();
  private ItineraryManager itm = new ItineraryManager();
  /**
   * Static and shared by all instances; SimpleDateFormat is not thread-safe, so getDates formats
   * inside a block synchronized on it; output is the abbreviated weekday then month/day.
   */
  private static DateFormat df = new SimpleDateFormat("E MM/dd");
  private static Logger log = Logger.getLogger(ChinaIntermodalReport.class);
  /**
   * Voyage columns per page; every table has one extra leading column for port names.
   */
  private int noOfColumnPerPage = 5;
  /**
   * Parallel arrays filled by print, where index i of each refers to the same itinerary, in
   * schedule-list order.
   */
  private String[] vesselNames = null;
  private String[] voyages = null;
  private String[] vessels = null;
  /**
   * Active schedule table from ItineraryManager, passed to the schedule query and to every date
   * lookup.
   */
  private String tableName = null;
  /**
   * @return the LAX arrival schedules for the China trades
   * @throws ResourceAccessException
   */
  public List getIntermodelSchedule() throws ResourceAccessException{
    tableName = itm.getActive();
    // Day horizon from the pdfDays.china setting; a value that fails to parse keeps 189.
    String s                 = ConfigProps.getValue("pdfDays.china");
    int days = 189;
    try{
     days = new Integer( s).intValue();
    }catch(NumberFormatException nfe){
      log.debug("Number fomrat exception");
    }
    ArrayList tradeList = new ArrayList();
    // The schedule query takes the trades as a list, so the CHINA_TRADES constant array is copied
    // into one.
    for( int i = 0;i < CHINA_TRADES.length; i++){
      tradeList.add( CHINA_TRADES[i]);
    }
    int offset = 35;
    try{
      // Start offset from chinaMltStartOffset; a value that fails to parse keeps 35.
      String o = ConfigProps.getValue("chinaMltStartOffset");
      offset = Integer.parseInt( o);
    }catch (NumberFormatException nfe){
      // keep the default offset
    }
    List schedules = itm.getMultiScheduleByPort("LAX", "A", tradeList, days,tableName,"E", offset);
    return schedules;
  }
  /**
   * @param document
   * @throws ResourceAccessException
   */
  public void printAll(Document document) throws ResourceAccessException,ProformaException{
    // Fetches and prints in one call; print throws ProformaException when the query finds nothing.
    List schedules = getIntermodelSchedule();
    print(document, schedules);
  }

  public void print(Document document,List schedules) throws ResourceAccessException,ProformaException{
    // A null or empty list aborts before any field is touched, so the arrays keep whatever an
    // earlier call left.
    if( schedules == null || schedules.size() == 0){
      log.debug("No fo Schedules :" + (schedules == null ? 0 : schedules.size()));
      throw new ProformaException("No Itinerary found .");
    }
    // Refreshed here so that a caller passing its own schedules still gets the current table for
    // the date lookups.
    tableName = itm.getActive();
      int size = schedules.size();
      vesselNames = new String[size];
      voyages = new String[size];
      vessels = new String[size];
      int cnt=0;
      for( Iterator it = schedules.iterator(); it.hasNext();){
        Itinerary sched = (Itinerary)it.next();
        Vessel v = Vessel.getVesselByCode( sched.getId().getVesselCode());
        if( cnt<size){
          vesselNames[cnt] = v.getName();
          voyages[cnt] = sched.getId().getVoyageNumber();
          vessels[cnt] = sched.getId().getVesselCode();
        }
        cnt++;
      }
      // Port codes for the body rows, trimmed with nulls dropped; their order becomes the row
      // order.
      ArrayList prorts = (ArrayList)getPortNames("I","E","A");
      // One NameValuePair per port, holding the code and a date array with one slot per voyage, in
      // the same order as voyages.
      ArrayList portDates = getPortsDates( prorts, "E", "A");
      Hashtable cityCodeName = getCityCodeNamePair( prorts);
      render(document, portDates, cityCodeName);
  }
  /**
   * @param document
   * @param portDates
   * @param cityCodeName
   * @throws ProformaException
   */
  private void render(Document document, ArrayList portDates, Hashtable cityCodeName) throws ProformaException{
    try{
      PdfPTable mainTable = null;
      // Opens the document only if the caller has not already done so.
      if( !document.isOpen())
        document.open();
      long sTime = System.currentTimeMillis();
      // Ceiling division: 12 voyages at 5 per page give 12 % 5 = 2, so 12 / 5 + 1 = 3 pages.
      int noOfpages = voyages.length%noOfColumnPerPage;
      noOfpages = (noOfpages==0)?(voyages.length/noOfColumnPerPage):(voyages.length/noOfColumnPerPage + 1);
      for( int i = 0; i < noOfpages; i++){
        // Page i covers voyages from i*5 up to, but not including, min((i+1)*5, count); with 12
        // voyages the last page covers 10 and 11.
        int startIndx = i*noOfColumnPerPage;
        int endIndx = (i+1)*noOfColumnPerPage;
        if( endIndx > voyages.length)
          endIndx = voyages.length;
        PdfPCell cell = null;
        // Each page's table is added only when the next page starts, followed by a page break; the
        // last table is added after the loop. print guarantees at least one voyage, so mainTable
        // is set by then.
        if( i != 0)
        {
          document.add(mainTable);
          document.newPage();
        }
        mainTable = new PdfPTable(noOfColumnPerPage + 1);
        // The first three rows added below (logo header, black banner, vessel/voyage row) repeat
        // at the top of each PDF page when the table splits across pages.
        mainTable.setHeaderRows(3);
        mainTable.setWidthPercentage(100);
        cell = getHeader("CHINA INTERMODAL");
        cell.setColspan(noOfColumnPerPage + 1);
        mainTable.addCell(cell);
        cell = renderBlackHeader("INTERMODAL",noOfColumnPerPage + 1);
        cell.setBorder(Cell.NO_BORDER);
        mainTable.addCell( cell);
        renderVesVoyheadar( mainTable, startIndx, endIndx);
        renderBody( mainTable, portDates, cityCodeName, startIndx, endIndx);
      }
      // Elapsed milliseconds times 0.001 gives seconds.
      log.debug("Total time taken for china Intermodel report is  :" + ((System.currentTimeMillis() - sTime)*0.001));
      document.add(mainTable);
    }catch(DocumentException de){
      log.error(de.getMessage(),de);
      throw new ProformaException(de.getMessage());
    }catch(Exception ioe){
      log.error(ioe.getMessage(),ioe);
      throw new ProformaException(ioe.getMessage());
    }
  }
  /**
   * @param pageHeader table the port rows are added to
   * @throws DocumentException
   */
  private void renderBody( PdfPTable pageHeader, ArrayList portsDates,Hashtable cityCodeName, int start, int end) throws DocumentException,ResourceAccessException{
    PdfPCell cell = null;
    // One row per port: a label, the dates for this page's voyages, then blank cells to fill the
    // row to noOfColumnPerPage + 1 columns.
    for(int i = 0; i < portsDates.size(); i++){
      NameValuePair pair = (NameValuePair)portsDates.get(i);
      String portCode = pair.getName();
      String[] dates = ((String[])pair.getValue());
      boolean isFirst = true;
      for( int k = start; k < end; k++) {
        if( isFirst){
              // Falls back to the port code when no city name is known, and shows it in upper
              // case.
              String cName = (String)cityCodeName.get(portCode);
              if( cName == null)
                cName = portCode;
              //Disply in upper case
              cName = cName.toUpperCase();
        cell = renderPlainLabel( cName, i);
        pageHeader.addCell(cell);
        isFirst = false;
            }
        // dates[k] lines up with voyages[k] because getDates walks the voyages in the same order.
        cell = renderCell( dates[k], i);
        pageHeader.addCell(cell);
      }
      // A last page with voyages 10 and 11 has dif 2, so 3 blank cells complete the row of 6.
      int dif = end - start;
      for( int j = dif; j <  noOfColumnPerPage; j++){
        cell = renderCell("",i);
        pageHeader.addCell(cell);
      }
    }
  }
  /**
   * @param vesVouHeadar
   * @throws DocumentException
   */
  private void renderVesVoyheadar(PdfPTable vesVouHeadar, int start, int end) throws DocumentException{
    PdfPCell cell = null;
    // An empty corner cell above the port-name column, then one cell per voyage holding the vessel
    // name and voyage on two lines, padded with blanks just like the body rows.
    for(int i = start; i < end; i++){
      if( i==start){
        cell= renderPlainLabel("");
        vesVouHeadar.addCell(cell);
      }
      cell = renderCell( vesselNames[i] +"\n" + voyages[i]);
      vesVouHeadar.addCell(cell);
    }
    int dif = end - start;
    for( int j = dif; j <  noOfColumnPerPage; j++){
      cell = renderCell("");
      vesVouHeadar.addCell(cell);
    }
  }
  private List getPortNames( String trade, String direction, String arrivalDepartureInd) throws ResourceAccessException{
    // Trims each code and skips nulls; if the lookup returns null, the result is an empty list and
    // the body gets no rows.
    List list = ifm.getPortCodesByDisplay( trade, direction, arrivalDepartureInd, "Y");
    ArrayList ports = new ArrayList();
    if( list != null){
      for( Iterator listIt= list.iterator(); listIt.hasNext();){
        String port = (String)listIt.next();
        if( port == null)
          continue;
        ports.add(port.trim());
      }
    }
    return ports;
  }
  private List getDates(String direction,String arrivalDepartureInd, String portName) throws ResourceAccessException{
    String dtStr = "";
    ArrayList list = new ArrayList();
    // One entry per voyage; a voyage with no date at this port gives an empty string, which
    // renders as a blank cell.
    for( int i = 0; i < vessels.length; i++){
      Date date = itm.getMultiTradeDateByVessel(vessels[i],voyages[i],direction,arrivalDepartureInd, portName,tableName);
      dtStr = "";
      if( date != null){
        synchronized (df) {
          dtStr = df.format(date);
        }
      }
      list.add(dtStr);
    }
    return list;
  }
  /**
   * @param origin port codes
   * @return Hashtable of port code to city name
   */
  private Hashtable getCityCodeNamePair( List origin){
    String cityName = null;
    Hashtable table = new Hashtable();
    for( Iterator listIt= origin.iterator(); listIt.hasNext();){
      String str = (String)listIt.next();
      if( str == null) continue;
      // The lookup uses the upper-cased code but the key stays as given; a missing name maps the
      // code to itself.
      cityName = ifm.getCityName(str.toUpperCase());
      if( cityName != null)
        table.put(str,cityName);
      else {
        table.put(str,str);
      }
    }
    return table;
  }
  /**
   * @param portCodes
   * @return ArrayList
   */
  private ArrayList getPortsDates(ArrayList portCodes,String direction,String ariveDepart) throws ResourceAccessException{
    ArrayList returnList = new ArrayList();
    ArrayList list = null;
    for( int i=0; i< portCodes.size();i++){
      // The cast relies on getDates building an ArrayList; trimming it first keeps its capacity
      // equal to the voyage count.
      list = (ArrayList)getDates(direction, ariveDepart, (String)portCodes.get(i));
      list.trimToSize();
      // renderBody casts the value back to String[] and indexes it by voyage.
      NameValuePair pair = new NameValuePair((String)portCodes.get(i),(String[])toArray(list));
      returnList.add( pair);
    }
    return returnList;
  }
  /**
   * @param list Convert ArrayList to String array
   * @return String[]
   */
  private String[] toArray( ArrayList list){
    String[] arr = new String[list.size()];
    for( int i =0; i< list.size();i++){
      arr[i] = (String)list.get(i);
    }
    return arr;
  }
  protected PdfPCell getHeader( String name) throws DocumentException, IOException{
    // A two-column borderless table wrapped in a single cell: the logo image on the left and the
    // right-aligned title, set in headerStyle, on the right.
    PdfPTable header = new PdfPTable(2);
    header.setWidthPercentage(100);
    String dir = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig").getString("ImageDirectory");
    String logo = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig").getString("Logo");
    // The path is a plain concatenation, so the ImageDirectory value needs its trailing separator;
    // the image is scaled to 35%.
    Image jpg = Image.getInstance( dir + logo);
    jpg.scalePercent( 35);
    PdfPCell headerCell1 = new PdfPCell(jpg);
    headerCell1.setBorder( Cell.NO_BORDER);
    header.addCell( headerCell1);

    Paragraph paragraph = new Paragraph( name, headerStyle);
    PdfPCell headerCell2 = new PdfPCell(paragraph);
    headerCell2.setBorder( Cell.NO_BORDER);
    headerCell2.setHorizontalAlignment( Cell.ALIGN_RIGHT);
    header.addCell(headerCell2);
    PdfPCell cell = new PdfPCell(header);
    cell.setBorder( Cell.NO_BORDER);
    return cell;
  }
}
