/*
 * Builds a landscape A4 PDF of China vessel schedules, one page for each group of up to five
 * voyages, each optionally followed by a page printed by ChinaIntermodalReport.
 * printCoreAndIntermodalReport drives the run: it builds the shared footer, creates the writer
 * with this object registered for page events, loads schedules through getSchedule and copies them
 * into the parallel vesselNames, voyages and vessels arrays via setSchedules. render then builds
 * westbound and eastbound departure and arrival grids page by page. The page events draw a "Page N
 * of" label with a template whose total is written at close, plus the footer on every page.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.jalretra.ProformaException;
import com.jalretra.ResourceAccessException;
import com.jalretra.itinerary.Constants;
import com.jalretra.itinerary.Itinerary;
import com.jalretra.itinerary.ItineraryFormatManager;
import com.jalretra.itinerary.ItineraryManager;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Vessel;
import com.jalretra.utils.NameValuePair;

import java.io.FileOutputStream;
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

public class ChinaReport extends Proforma implements Constants{
    private ItineraryFormatManager ifm = new ItineraryFormatManager();
    private ItineraryManager itm = new ItineraryManager();
    /**
     * Shared static formatter giving a short weekday plus month/day; SimpleDateFormat keeps
     * internal state, so getDates formats inside a block synchronized on it.
     */
    private static DateFormat df = new SimpleDateFormat("E MM/dd");
    private static Logger log = Logger.getLogger(ChinaReport.class);
    /**
     * Static, and read by onStartPage on every page, so it must be assigned before the document
     * opens; printCoreAndIntermodalReport does this first.
     */
    private static PdfPTable pageFooter;
    /**
     * Voyage columns per page; every grid table also has one extra leading column for the port or
     * blank label.
     */
    private int noOfColumnPerPage = 5;
    private String runningDirection = null;
    private String runningArriveDepart = null;
    /**
     * Port code to display name, rebuilt by render before any grid is drawn; getBoundCell reads
     * it.
     */
    private Hashtable cityCodeNamePair = new Hashtable();
    private PdfPTable table = null;
    private Document document = null;
    private String tableName = null;
    private List schedules = null;
    private String[] vesselNames = null;
    private String[] voyages = null;
    private String[] vessels = null;
    /**
     * Each list holds one NameValuePair per port: the port code and a String[] of formatted dates
     * index-aligned with voyages, with an empty string where no date exists.
     */
    private ArrayList eastBoundArriveDates = null;
    private ArrayList eastBoundDepartDates = null;
    private ArrayList westBoundArriveDates = null;
    private ArrayList westBoundDepartDates = null;
    private String headingString = "CHINA SCHEDULE";
    private static final String WEST_BOUND_HEADING = "WESTBOUND MAINLAND CONNECTIONS";
    private static final String EAST_BOUND_HEADING = "EASTBOUND  CONNECTIONS";
    private static final String DEPARTS = "DEPARTS";
    private static final String ARRIVES = "ARRIVES";
    /** The template with the total number of pages. */
    public PdfTemplate pageNoTable;
    /** The font used for the page numbers. */
    public BaseFont pageNoFont;
    /** The size of the page number font. */
    public static final int pageNoFontSize = 10;

    public ChinaReport() {
    }

    public void printCoreAndIntermodalReport(java.lang.String pdfName)
            throws IOException, DocumentException, ProformaException, ResourceAccessException {
        // Active table name, reused by getSchedule and getDates for every lookup.
        tableName = itm.getActive();
        // Built before the document exists so that onStartPage can write it on the first page.
        pageFooter = this.renderFooter();
        Document doc = getinitilizedDocement(pdfName, true);
        document = doc;
        // Margins are set before render opens the document, so they also apply to page one and to
        // the page number position.
        document.setMargins(50f, 50f, 50f, 50f);
        try {
            setSchedules(getSchedule());
            render();
        }
        finally {
            // Closing in finally flushes the file and triggers onCloseDocument even when render
            // fails; a document that was never opened is left alone.
            if (document.isOpen()) {
                document.close();
            }
        }
    }

    /**
     * Copies each Itinerary's vessel name, voyage number and vessel code into the three arrays at
     * the same index. Any failure, such as a vessel lookup error, is rethrown as ProformaException
     * carrying only the message. The list must be non-null.
     */
    public void setSchedules(List sch) throws ProformaException {
        schedules = sch;
        int size = schedules.size();
        vesselNames = new String[size];
        voyages = new String[size];
        vessels = new String[size];
        int cnt = 0;
        try {
            tableName = itm.getActive();
            Iterator it = schedules.iterator();
            while (it.hasNext()) {
                Itinerary sched = (Itinerary) it.next();
                Vessel v = Vessel.getVesselByCode(sched.getId().
                                                  getVesselCode());

                // The index check keeps the loop from writing past arrays sized from the list's
                // size() when the iterator yields more items than that.
                if (cnt < size) {
                    vesselNames[cnt] = v.getName();
                    voyages[cnt] = sched.getId().getVoyageNumber();
                    vessels[cnt] = sched.getId().getVesselCode();
                }

                cnt++;
            }
        }
        catch (Exception exp) {
            throw new ProformaException(exp.getMessage());
        }
    }

    /**
     * PageSize.A4.rotate() gives landscape. The writer must be registered before open so
     * onOpenDocument creates the page number template and font.
     */
    public Document getinitilizedDocement(String pdfName, boolean eneblepageEvent) throws IOException, DocumentException {
        Document doc = new Document(PageSize.A4.rotate());
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(pdfName));
        if (eneblepageEvent) {
            writer.setPageEvent(this);
        }
        return doc;
    }

    /**
     * Reads the day window ("pdfDays.china", default 90) and start offset ("chinaMltStartOffset",
     * default 35) from config, then queries multi-trade schedules at LAX for every CHINA_TRADES
     * entry.
     */
    public List getSchedule() throws ResourceAccessException {
        tableName = itm.getActive();
        String days = ConfigProps.getValue("pdfDays.china");
        int numberOfDays = 90;

        try {
            // A null or non-numeric setting throws NumberFormatException, which is ignored so the
            // default stays; for example "abc" leaves 90.
            numberOfDays = (new Integer(days)).intValue();
        }
        catch (NumberFormatException nfe) {
        }
        ArrayList tradeList = new ArrayList();
        for (int i = 0; i < CHINA_TRADES.length; i++) {
            tradeList.add(CHINA_TRADES[i]);
        }
        int offset = 35;
        try {
        		String o = ConfigProps.getValue("chinaMltStartOffset");
        		offset = Integer.parseInt(o);
        	} catch( NumberFormatException nfe ) {
        		// ignore;
        }

        List schedules = itm.getMultiScheduleByPort("LAX", "A", tradeList,
                numberOfDays, tableName, "E", offset);
        // The empty-result exception is raised inside the try, so the generic catch logs it a
        // second time and rethrows a new ResourceAccessException with the same message.
        try {
            if (schedules == null || schedules.size() == 0) {
                log.error(" No Schedule for China to generate PDF ");
                throw new ResourceAccessException(
                        "No Schedule for China to generate PDF");
            }
            log.debug(" No of Schedule for China is :" + schedules.size());
            return schedules;

        }
        catch (Exception exp) {
            log.error(" Error in get getSchedule ", exp);
            throw new ResourceAccessException(exp.getMessage());
        }
    }

    /**
     * Data should be set
     * @throws ProformaException
     */
    private void render() throws ProformaException {

        // Precondition: setSchedules has filled the three arrays with equal lengths; otherwise
        // nothing is drawn.
        try {
            if (vesselNames == null || voyages == null || vessels == null ||
                voyages.length != vessels.length ||
                vessels.length != vesselNames.length) {
                throw new ProformaException(
                        "Please populate vesselNames ,voyages, vessels values ");
            }
            // Opening fires onOpenDocument, which must run before any page starts because
            // onStartPage uses pageNoFont and pageNoTable.
            if (!document.isOpen()) {
                document.open();
            }
            //Render West Bound Departures

            ArrayList westBoundDepartProrts = (ArrayList) getPortNames("E", "W",
                    "D");
            //Render West Bound Arrivals

            ArrayList westBoundArriveProrts = (ArrayList) getPortNames("E", "W",
                    "A");
            //Render East Bound Departures

            ArrayList eastBoundDepartProrts = (ArrayList) getPortNames("E", "E",
                    "D");
            //Render East Bound Arrivals

            ArrayList eastBoundArriveProrts = (ArrayList) getPortNames("E", "E",
                    "A");
            // Each of these calls makes one date lookup per port per voyage.
            westBoundDepartDates = this.getPortsDates(westBoundDepartProrts, "W",
                    "D");

            westBoundArriveDates = this.getPortsDates(westBoundArriveProrts, "W",
                    "A");
            eastBoundDepartDates = this.getPortsDates(eastBoundDepartProrts, "E",
                    "D");

            eastBoundArriveDates = this.getPortsDates(eastBoundArriveProrts, "E",
                    "A");

            // Union of all port codes in first-seen order, so every city name is looked up once.
            List pList = new ArrayList();
            this.addToUniqueList(pList, westBoundDepartProrts);
            this.addToUniqueList(pList, westBoundArriveProrts);
            this.addToUniqueList(pList, eastBoundDepartProrts);
            this.addToUniqueList(pList, eastBoundArriveProrts);
            cityCodeNamePair = this.getCityCodeNamePair(pList);
            long start = System.currentTimeMillis();

            // Ceiling division: 12 voyages give 12/5 = 2 with remainder 2, so 3 pages; 10 voyages
            // give exactly 2.
            int noOfpages = (voyages.length % noOfColumnPerPage == 0) ?
                            voyages.length / noOfColumnPerPage :
                            (voyages.length / noOfColumnPerPage) + 1;
            ChinaIntermodalReport intermodal = new ChinaIntermodalReport();
            List list4 = intermodal.getIntermodelSchedule();
            for (int i = 0; i < noOfpages; i++) {
                if (i > 0) {
                    document.newPage();
                }
                // One-column outer table; each block is a nested table inside a single cell.
                // Header row 1 repeats the logo heading if the table runs onto another page.
                table = new PdfPTable(1);
                table.setHeaderRows(1);
                table.addCell(getHeader(headingString));
                table.setWidthPercentage(100f);

                // Voyage slice for this page: with 12 voyages, i = 1 covers indexes 5 to 9 and i =
                // 2 covers 10 and 11, after endIndx is clamped from 15 to 12.
                int startIndx = i * noOfColumnPerPage;
                int endIndx = (i + 1) * noOfColumnPerPage;
                if (endIndx > voyages.length) {
                    endIndx = voyages.length;
                }
                PdfPCell cell = null;
                runningDirection = WEST_BOUND_HEADING;
                cell = renderBlackHeader(runningDirection, noOfColumnPerPage + 1);
                table.addCell(cell);

                table.addCell(getVesVoyheadar(startIndx, endIndx));

                runningArriveDepart = DEPARTS;
                PdfPCell header = renderGrayHeader(runningArriveDepart,
                        noOfColumnPerPage + 1);
                table.addCell(header);
                table.addCell(getBoundCell(this.westBoundDepartDates, startIndx,
                                           endIndx));
                runningArriveDepart = ARRIVES;
                header = renderGrayHeader(runningArriveDepart,
                                          noOfColumnPerPage + 1);
                table.addCell(header);
                table.addCell(getBoundCell(this.westBoundArriveDates, startIndx,
                                           endIndx));
                // Blank spacer row separating the westbound and eastbound blocks.
                cell = renderBlankSpacing(1);

                table.addCell(cell);

                runningDirection = EAST_BOUND_HEADING;
                cell = renderBlackHeader(runningDirection, noOfColumnPerPage + 1);
                table.addCell(cell);
                table.addCell(getVesVoyheadar(startIndx, endIndx));
                runningArriveDepart = DEPARTS;
                header = renderGrayHeader(DEPARTS, noOfColumnPerPage + 1);
                table.addCell(header);
                table.addCell(getBoundCell(this.eastBoundDepartDates, startIndx,
                                           endIndx));
                runningArriveDepart = ARRIVES;
                header = renderGrayHeader(runningArriveDepart,
                                          noOfColumnPerPage + 1);
                table.addCell(header);
                table.addCell(getBoundCell(this.eastBoundArriveDates, startIndx,
                                           endIndx));
                document.add(table);
                // An intermodal page is added only when the intermodal list has at least endIndx
                // entries, and it takes the same index slice as the voyages. With 7 entries and 12
                // voyages, page 1 (0 to 5) gets one and page 2 (end 10) does not.
                if(endIndx <=list4.size() ) {
                  document.newPage();
                  intermodal.print(document, list4.subList(startIndx, endIndx));
                }
            }
        }
        catch (DocumentException de) {
            log.error(de.getMessage(), de);
            throw new ProformaException(de.getMessage());
        }
        catch (IOException ioe) {
            log.error(ioe.getMessage(), ioe);
            throw new ProformaException(ioe.getMessage());
        }
        catch (Exception ioe) {
            log.error(ioe.getMessage(), ioe);
            throw new ProformaException(ioe.getMessage());
        }

    }

    /**
     * Returns the trimmed port codes the format manager lists for this trade, direction and
     * arrive/depart indicator with the "Y" argument. Null codes are skipped, and a null list
     * yields an empty list.
     */
    private List getPortNames(String trade, String direction,
                              String arrivalDepartureInd) throws IOException,
            ResourceAccessException {
        List list = ifm.getPortCodesByDisplay(trade, direction,
                                              arrivalDepartureInd, "Y");
        ArrayList ports = new ArrayList();
        if (list != null) {
            Iterator listIt = list.iterator();
            while (listIt.hasNext()) {
                String port = (String) listIt.next();
                if (port == null) {
                    continue;
                }
                ports.add(port.trim());
            }
        }
        return ports;
    }

    /**
     * Returns one string per voyage in vessels order, empty where the lookup returns null.
     * getBoundCell relies on that empty value to spot ports with no calls.
     */
    private List getDates(String direction, String arrivalDepartureInd,
                          String portName) throws
            ResourceAccessException {
        String dtStr = "";
        ArrayList list = new ArrayList();
        for (int i = 0; i < vessels.length; i++) {
            Date date = itm.getMultiTradeDateByVessel(vessels[i],
                    voyages[i], direction, arrivalDepartureInd, portName,
                    tableName);
            dtStr = "";
            if (date != null) {
                synchronized (df) {
                    dtStr = df.format(date);
                }

            }
            list.add(dtStr);
        }

        return list;
    }

    /**
     * Appends each item not already present by equals, keeping order; the passed list itself is
     * changed and returned.
     */
    private List addToUniqueList(List orign, List addList) {
        Iterator listIt = addList.iterator();
        while (listIt.hasNext()) {
            Object obj = listIt.next();
            if (!orign.contains(obj)) {
                orign.add(obj);
            }
        }
        return orign;

    }

    /**
     * Looks each code up upper-cased but keys the result by the code as given. A code with no city
     * name maps to itself, and null entries are skipped.
     */
    private Hashtable getCityCodeNamePair(List origin) {
        String cityName = null;
        Hashtable table = new Hashtable();
        Iterator listIt = origin.iterator();
        while (listIt.hasNext()) {
            String str = (String) listIt.next();
            if (str != null) {
                cityName = ifm.getCityName(str.toUpperCase());
                if (cityName != null) {
                    table.put(str, cityName);
                }
                else {
                  table.put(str,str);
                }
            }
        }
        return table;
    }

    /**
     * Returns one NameValuePair per port in portCodes order, each holding the port's String[] of
     * dates.
     */
    private ArrayList getPortsDates(ArrayList portCodes, String direction,
                                    String ariveDepart) throws ResourceAccessException {
        ArrayList returnList = new ArrayList();
        ArrayList list = null;
        for (int i = 0; i < portCodes.size(); i++) {
            list = (ArrayList) getDates(direction, ariveDepart,
                                        (String) portCodes.get(i));
            list.trimToSize();
            NameValuePair pair = new NameValuePair((String) portCodes.get(i),
                    toArray(list));
            returnList.add(pair);
        }
        return returnList;
    }

    private String[] toArray(ArrayList list) {
        String[] arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = (String) list.get(i);
        }
        return arr;
    }

    /**
     * Three-column borderless footer of two rows. The middle cell of the second row is the time
     * the footer was built, so every page shows the same timestamp.
     */
    protected PdfPTable renderFooter() throws DocumentException, IOException {

        PdfPTable footer = new PdfPTable(3);
        footer.setWidthPercentage(100f);

        PdfPCell f1 = new PdfPCell(new Paragraph("CUSTOMER SERVICE",
                headerStyle));
        f1.setBorder(0);
        footer.addCell(f1);

        PdfPCell f2 = new PdfPCell(new Paragraph("WWW.SHIPPING.EXAMPLE", headerStyle));
        f2.setBorder(0);
        f2.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f2);

        PdfPCell f3 = new PdfPCell(new Paragraph("INTERMODAL SERVICE",
                headerStyle));
        f3.setBorder(0);
        f3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.addCell(f3);

        PdfPCell f4 = new PdfPCell(new Paragraph("1(555)555-0100", headerStyle));
        f4.setBorder(0);
        footer.addCell(f4);

        Date now = new Date();
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        String fdate = df.format(now);
        PdfPCell f5 = new PdfPCell(new Paragraph(fdate, dateStyle));
        f5.setBorder(0);
        f5.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f5);

        PdfPCell f6 = new PdfPCell(new Paragraph("1(555)555-0100", headerStyle));
        f6.setBorder(0);
        f6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.addCell(f6);
        return footer;
    }


    /**
     * Builds a nested table of noOfColumnPerPage + 1 columns: per port, the upper-cased city name,
     * then the dates for voyages start to end - 1, then empty padding cells. A port whose dates
     * are all empty in this slice is left out. The loop index i, the port's position in the full
     * list, is passed to the cell renderers.
     */
    private PdfPCell getBoundCell(ArrayList portsDates, int start, int end) throws
            DocumentException {
        PdfPTable boundTable = new PdfPTable(noOfColumnPerPage + 1);
        PdfPCell cell = null;
        for (int i = 0; i < portsDates.size(); i++) {
            NameValuePair pair = (NameValuePair) portsDates.get(i);
            String portCode = pair.getName();
            // Each dates array has one entry per voyage, so indexes start to end - 1 stay in
            // range.
            String[] dates = (String[]) ((String[]) pair.getValue());
            boolean isBlankRow = true;
            for (int k = start; k < end; k++) {
                if (!"".equals(dates[k])) {
                    isBlankRow = false;
                    break;
                }
            }
            if (isBlankRow) {
                continue;
            }
            boolean isFirst = true;
            for (int k = start; k < end; k++) {

                if (isFirst) {
		    String cName = (String)this.cityCodeNamePair.get(portCode);
		    if(cName == null) {
			cName = portCode;
		    }
		    cName = cName.toUpperCase();
                    cell = renderPlainLabel(cName, i);
                    boundTable.addCell(cell);
                    isFirst = false;
                }
                cell = renderCell(dates[k], i);
                boundTable.addCell(cell);
            }
            // Padding fills short rows: with start 10 and end 12, dif is 2, so 3 empty cells
            // follow, giving 1 + 2 + 3 = 6 cells, a full row.
            int dif = end - start;
            for (int j = dif; j < noOfColumnPerPage; j++) {
                cell = renderCell("", i);
                boundTable.addCell(cell);
            }

        }
        PdfPCell returnCell = new PdfPCell(boundTable);

        return returnCell;

    }

    /**
     * Header row for a voyage slice: a blank label cell, then "vessel name, newline, voyage" per
     * voyage, padded with empty cells to the same width as getBoundCell's rows.
     */
    private PdfPCell getVesVoyheadar(int start, int end) throws DocumentException {
        PdfPTable vesVouHeadar = new PdfPTable(noOfColumnPerPage + 1);
        PdfPCell cell = null;
        for (int i = start; i < end; i++) {
            if (i == start) {
                cell = renderPlainLabel("");
                vesVouHeadar.addCell(cell);
            }
            cell = renderCell(vesselNames[i] + "\n" + voyages[i]);
            vesVouHeadar.addCell(cell);
        }
        // Same padding rule as getBoundCell: 2 voyages on the last page get 3 empty cells.
        int dif = end - start;
        for (int j = dif; j < noOfColumnPerPage; j++) {
            cell = renderCell("");
            vesVouHeadar.addCell(cell);
        }
        PdfPCell returnCell = new PdfPCell(vesVouHeadar);
        return returnCell;
    }

    /**
     * Two-column borderless heading: the logo from PdfConfig's ImageDirectory and Logo values
     * joined with no separator and scaled to 35%, and the title aligned right. A missing bundle or
     * key throws MissingResourceException.
     */
    protected PdfPCell getHeader(String name) throws DocumentException, IOException {
        PdfPTable header = new PdfPTable(2);
        header.setWidthPercentage(100f);
        String dir = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig")
                                   .getString("ImageDirectory");
        String logo = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig")
                                    .getString("Logo");

        Image jpg = Image.getInstance(dir + logo);

        jpg.scalePercent(35f);
        PdfPCell headerCell1 = new PdfPCell(jpg);
        headerCell1.setBorder(0);
        header.addCell(headerCell1);
        Paragraph paragraph = new Paragraph(name, headerStyle);
        PdfPCell headerCell2 = new PdfPCell(paragraph);
        headerCell2.setBorder(0);
        headerCell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        header.addCell(headerCell2);
        PdfPCell cell = new PdfPCell(header);
        cell.setBorder(0);
        return cell;
    }

    /**
     * Writes the total into the template that every page already references; the writer's page
     * number at close, minus one, is used as the count.
     */
    public void onCloseDocument(PdfWriter writer, Document document) {
        pageNoTable.beginText();
        pageNoTable.setFontAndSize(pageNoFont, pageNoFontSize);
        pageNoTable.setTextMatrix(0, 0);
        pageNoTable.showText("" + (writer.getPageNumber() - 1));
        pageNoTable.endText();
    }

    /**
     * The 100 by 100 template's bounding box is widened to start at -20 so text drawn near its
     * origin is not clipped. Font creation failures are rethrown unchecked through
     * ExceptionConverter.
     */
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            pageNoTable = writer.getDirectContent().createTemplate(100, 100);
            pageNoTable.setBoundingBox(new Rectangle(-20, -20, 100, 100));
            pageNoFont = BaseFont.createFont(BaseFont.HELVETICA,
                                             BaseFont.WINANSI, false);
        }
        catch (Exception e) {
            throw new ExceptionConverter(e);
        }
    }

    /**
     * Right-aligns "Page N of " 15 points above the page bottom, leaving room for one "0" width
     * before the right margin. On landscape A4 (842 points wide) with a 50 point margin, text
     * starts at 792 minus the text width minus the width of "0". The total template is placed
     * right after the text.
     */
    public void onStartPage(PdfWriter writer, Document document) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        String text = "Page " + writer.getPageNumber() + " of ";
        float textSize = pageNoFont.getWidthPoint(text, pageNoFontSize);
        cb.beginText();
        cb.setFontAndSize(pageNoFont, pageNoFontSize);
        float actualWidth = document.getPageSize().width();
        float size = actualWidth - document.rightMargin() - textSize -
                     pageNoFont.getWidthPoint("0", pageNoFontSize);
        cb.setTextMatrix(size, 15f);
        cb.showText(text);
        cb.endText();
        cb.addTemplate(pageNoTable, size + textSize, 15f);
        cb.restoreState();

        Rectangle page = document.getPageSize();

        // The footer is stretched between the margins and drawn with all rows (0 to -1) at 10
        // points above the bottom margin.
        pageFooter.setTotalWidth(page.width() - document.leftMargin() -
                                 document.rightMargin());
        pageFooter.writeSelectedRows(0, -1, document.leftMargin(),
                                     document.bottomMargin() + 10f,
                                     writer.getDirectContent());
    }


}
