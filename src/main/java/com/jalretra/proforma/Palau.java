/*
 * Builds a landscape A4 PDF schedule from the rows TextReader returns. It spreads field indices 1
 * to 14 over pages of one label column plus at most six data columns. render builds the header and
 * footer once, then for each page calls renderTable, which collects vessel and connection
 * headings, writes VVD rows directly and passes every other row to renderData. The rowCnt field
 * carries shading state between these calls. The three overridden page events together print "Page
 * N of total", and the total is written only when the document closes.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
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

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Palau extends Proforma {
    private static Logger log = Logger.getLogger(Palau.class);

    /**
     * Static and shared by every instance; the constructor shrinks it to 7 points, so all Palau
     * data cells use that size.
     */
    private static Font palauFont = new Font(Font.HELVETICA);
    /**
     * Built once per render and added to every page, so each page repeats the same header and the
     * same footer timestamp.
     */
    private static PdfPTable pageHeader;
    private static PdfPTable pageFooter;
    private static final String nameOfPdf = "Palau/FSM Schedule";

    private static final int nbrOfColumns = 15;

    private static final String WESTBOUND_MAINLAND_CONNECTIONS = "WESTBOUND MAINLAND CONNECTIONS";
    private static final String WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS = "WESTBOUND CONNECTIONS FOR GUAM VESSELS";
    private static final String WESTBOUND_MICRONESIA_ISLAND_CONNECTIONS = "WESTBOUND MICRONESIA ISLAND CONNECTIONS";
    private static final String EASTBOUND = "EASTBOUND";


	/**  we will put the final number of pages in a template */
    public PdfTemplate pageNoTable;
    /**  this is the BaseFont used for the page numbers */
    public BaseFont pageNoFont;
    /**  font size of the page numbers */
    public static final int pageNoFontSize = 10;
    /**
     * Position of the current data row within its DEPARTS/ARRIVES block; odd values are shaded.
     * Only those heading rows reset it, so it carries over between renderTable calls.
     */
    private int rowCnt=0;
    /**
     * Gives one label column plus six data columns, because renderTable sizes the table as end -
     * start + 1 but loops only up to end - 1.
     */
    private int columnsPerPage = 7;

    public Palau() {
        palauFont.setSize(7F);
    }

    public void render(String inputFileName, String outputFileName) throws ProformaException {

        TextReader reader = new TextReader();
        List list = reader.read(inputFileName);

        Document document = new Document(PageSize.A4.rotate());
        document.setMargins(30F,
           30F,30F,30F);

        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputFileName));

            // Registered before open so that onOpenDocument creates the page-number template
            // before onStartPage first draws it.
            writer.setPageEvent(this);
            document.open();
            pageHeader = renderHeader(nameOfPdf);
            pageFooter = renderFooter();
            // Integer division gives 15 / 7 = 2 full pages: page 1 uses start 1, end 7 (indices
            // 1-6), and page 2 uses start 7, end 13 (indices 7-12).
            int nbrOfPages = Palau.nbrOfColumns / columnsPerPage;
            int start = 1;
            int end = columnsPerPage;
            if(list != null) {
                for(int i=0;i<nbrOfPages;i++) {
                    document.add(pageHeader);
                    document.add(renderTable(start,end,list));
                    document.add(pageFooter);
                    if(i < nbrOfPages-1) {
                        document.newPage();
                    }
                    start = end;
                    // The next start reuses the exclusive end, so end advances by six: 7 becomes
                    // 13.
                    end = end + columnsPerPage -1;
                }
                // Indices 13 and 14 get a third page with a three-column table (end 15) only if
                // some VESSEL row has text at index 13.
                if(start < Palau.nbrOfColumns) {
                    if(isDataFound(list, start)) {
                        document.newPage();
                        document.add(pageHeader);
                        document.add(renderTable(start, Palau.nbrOfColumns, list));
                        document.add(pageFooter);
				    }
                }
            }
        } catch(DocumentException de) {
            log.error(de.getMessage(), de);
            throw new ProformaException(de.getMessage());
        } catch(IOException ioe) {
            log.error(ioe.getMessage(), ioe);
            throw new ProformaException(ioe.getMessage());
        } finally {
            // Closing fires onCloseDocument, which writes the page total into the template.
            document.close();
        }
    }

    /**
     * Handles the rows renderTable does not treat itself. DEPARTS or ARRIVES restarts shading
     * under a gray full-width heading. A section title gets a spacer (except
     * WESTBOUND_MAINLAND_CONNECTIONS) and a black heading. For WESTBOUND_MAINLAND_CONNECTIONS and
     * WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS it also gets a row of the headings collected so far,
     * which are filled only if their source rows come before the title in the list. Any other
     * non-blank label becomes a data row.
     */
    private void renderData(PdfPTable table, int start, int end,
          StringBuffer[] headers, StringBuffer[] connections, String[] fields) throws DocumentException {

        if(Palau.DEPARTS.equals(fields[0]) || Palau.ARRIVES.equals(fields[0])) {
            rowCnt=0;
            PdfPCell header = this.renderGrayHeader(fields[0],columnsPerPage);
            table.addCell(header);
        } else if(mainHeader(fields[0])) {
            if(!WESTBOUND_MAINLAND_CONNECTIONS.equals(fields[0])) {
                table.addCell(renderBlankSpacing(columnsPerPage));
            }
            table.addCell(renderBlackHeader(fields[0],columnsPerPage));
            if(WESTBOUND_MAINLAND_CONNECTIONS.equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    // The first cell sits under the label column and is left blank.
                    if(k==start) {
                        table.addCell(" ");
                    }
                    table.addCell(renderCell(headers[k].toString()));
                }
            } else if(WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS.equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    if(k==start) {
                        table.addCell(" ");
                    }
                    table.addCell(renderCell(connections[k].toString()));
                }
            }
        } else {
            if(fields[0] == null) {
                // rows without a label are not rendered
            } else {
                // Blank or whitespace-only labels drop the row without advancing rowCnt, so the
                // shading alternation is unaffected.
                if(fields[0].trim().length()>0) {
                    table.addCell(renderPlainLabel(fields[0],rowCnt));
                    for(int k=start;k<end;k++) {
                        String s = fields[k];
                        // A value containing ";" is shown as two borderless side-by-side cells, so
                        // "12/01;12/03" becomes "12/01" and "12/03", and any parts after the
                        // second are dropped. Split discards trailing empty strings, so "12/01;"
                        // yields one part and is shown whole in one cell.
                        String[] dates = s.split(";");

                        PdfPCell cell = this.renderCell(s,rowCnt);
                        if(dates.length > 1) {
                            PdfPTable t = new PdfPTable(2);
                            PdfPCell cell1 = this.renderCell(dates[0],rowCnt);
                            cell1.setBorder(Rectangle.NO_BORDER);
                            PdfPCell cell2 = this.renderCell(dates[1],rowCnt);
                            cell2.setBorder(Rectangle.NO_BORDER);
                            t.addCell(cell1);
                            t.addCell(cell2);
                            table.addCell(t);
                        } else {
                            table.addCell(cell);
                        }
                    }
                    rowCnt++;
                }
            }
        }
    }

    /************************
     *
     *    renderCell
     *       renders a single cell
     *
     ************************/
    @Override
    protected PdfPCell renderCell(String s)
    throws DocumentException {
        // Uses the 7-point palauFont and a bottom padding of 2 instead of the base class's 3.
        PdfPCell cell = new PdfPCell(new Paragraph(s,palauFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(2F);
        cell.setPaddingBottom(2F);
        return cell;
    }

    /************************
     *
     *    renderCell
     *       renders a single cell
     *
     ************************/
    @Override
    protected PdfPCell renderCell(String s,int rowCnt)
    throws DocumentException {
        PdfPCell cell = new PdfPCell(new Paragraph(s,palauFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(2F);
        cell.setPaddingBottom(2F);
        if(rowCnt % 2 == 1) {
            cell.setBackgroundColor(new Color(239,239,239));
        }
        return cell;
    }

    /************************
     *
     * renderTable
     *
     * renders a table of data
     *
     ************************/
    private PdfPTable renderTable(int start,int end,List list)
    throws DocumentException {

        // Builds one page's table for indices start to end - 1 plus a label column. The heading
        // buffers are fresh on each call, so VESSEL/VOYAGE and connection values never leak
        // between pages. Rows are processed strictly in list order.
        StringBuffer[] headers = new StringBuffer[Palau.nbrOfColumns];
        for(int k=0;k<Palau.nbrOfColumns;k++) {
            headers[k]=new StringBuffer();
        }
        StringBuffer[] connections = new StringBuffer[Palau.nbrOfColumns];
        for(int k=0;k<Palau.nbrOfColumns;k++) {
            connections[k]=new StringBuffer();
        }


        int columns = end - start + 1;
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(100);

        Iterator it = list.iterator();
        while(it.hasNext()) {
            Row row = (Row) it.next();
            String[] fields = this.getFields(row);
            if(Proforma.VESSEL.equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    headers[k].append(fields[k]);
                }
            } else if(Proforma.VOYAGE.equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    // Puts the voyage under the vessel value: "X" followed by "12" gives "X\n12".
                    headers[k].append(Proforma.newLine+fields[k]);
                }
            } else if("VESSEL CONNECTION".equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    connections[k].append(fields[k]);
                }
            } else if("VOYAGE CONNECTION".equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    connections[k].append(Proforma.newLine+fields[k]);
                }
            } else if("VVD".equals(fields[0])) {
                for(int k=start;k<end;k++) {
                    if(k==start) {
                        table.addCell(new PdfPCell(new Paragraph(" ")));
                    }
                    String s = fields[k];
                    String[] values = s.split(";");
                    PdfPCell pdfCell;
                    if(values.length > 1) {
                        for(int j=0;j<values.length;j++) {
                            // Spaces become line breaks first, then underscores become spaces, so
                            // "A_B 12" shows "A B" above "12". In the opposite order the restored
                            // spaces would also turn into breaks.
                            values[j] = values[j].replace(' ',Proforma.newLine.charAt(0));
                            values[j] = values[j].replace('_',' ');
                        }
                        PdfPTable t = new PdfPTable(2);
                        PdfPCell cell1 = this.renderCell(values[0]);
                        PdfPCell cell2 = this.renderCell(values[1]);
                        cell1.setBorder(Rectangle.NO_BORDER);
                        cell2.setBorder(Rectangle.NO_BORDER);
                        t.addCell(cell1);
                        t.addCell(cell2);
                        pdfCell = new PdfPCell(t);
                    } else {
                        s = s.replace(' ',Proforma.newLine.charAt(0));
                        s = s.replace('_',' ');
                        pdfCell = this.renderCell(s);
                    }
                    table.addCell(pdfCell);
                }
            } else {
                renderData(table, start, end, headers, connections, fields);
            }
        }
        return table;
    }

    /************************
     *
     * renderFooter
     *     overrides base class
     *
     ************************/
    @Override
    protected PdfPTable renderFooter() throws DocumentException, IOException {
        // A single centered column holding a contact line and then the creation timestamp in
        // MM-dd-yyyy HH:mm:ss, in the default time zone. It is built once per render, so every
        // page shows the same time.
        PdfPTable footer = new PdfPTable(1);
        // first row
        PdfPCell f1 = new PdfPCell(new Paragraph("Call Toll Free for All Your Shipping Needs!  In Palau (866)555-0147)",
              Proforma.font));
        f1.setBorder(Rectangle.NO_BORDER);
        f1.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f1);

        Date now = new Date();
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        String fdate = df.format(now);
        PdfPCell f2 = new PdfPCell(new Paragraph(fdate, Proforma.font));
        f2.setBorder(Rectangle.NO_BORDER);
        f2.setHorizontalAlignment(Element.ALIGN_CENTER);

        footer.addCell(f2);
        return footer;
    }

    /**
     * Fills out the total number of pages before the document is closed.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
	  // Each page only references the template, so writing into it at close updates the total on
	  // every page at once. The number written is the writer's page number minus one.
	  pageNoTable.beginText();
	  pageNoTable.setFontAndSize(pageNoFont, pageNoFontSize);
	  pageNoTable.setTextMatrix(0, 0);
	  pageNoTable.showText("" + (writer.getPageNumber() - 1));
	  pageNoTable.endText();
    }

 
    /**
     * Creates a PdfTemplate that will hold the total number of pages.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
	  // The event signature declares no checked exceptions, so template or font failures are
	  // rethrown unchecked as ExceptionConverter.
	  try {
        pageNoTable = writer.getDirectContent().createTemplate(100, 100);
        pageNoTable.setBoundingBox(new Rectangle(-20, -20, 100, 100));
        pageNoFont = BaseFont.createFont("Helvetica", BaseFont.WINANSI, false);
	  } catch(Exception e) {
            throw new ExceptionConverter(e);
	  }
    }

 
    /**
     * Writes "Page N of " on every page, followed by the total page template
     */
    @Override
    public void onStartPage(PdfWriter writer, Document document) {

	  // Right-aligns "Page N of " against the right margin, 15 points above the bottom edge, then
	  // places the total template right after it. On the 842-point-wide landscape A4 page with a
	  // 30-point margin, x = 842 - 30 - width("Page N of ") - width("0").
	  PdfContentByte cb = writer.getDirectContent();
	  cb.saveState();
	  String text = "Page " + writer.getPageNumber() + " of ";
	  float textSize = pageNoFont.getWidthPoint(text, pageNoFontSize);

	  cb.beginText();
	  cb.setFontAndSize(pageNoFont, pageNoFontSize);
	  // Subtracting the width of "0" reserves room for one digit of the total.
	  float size = document.getPageSize().width() - document.rightMargin() - textSize - pageNoFont.getWidthPoint("0", pageNoFontSize);
	  cb.setTextMatrix(size, 15F);
	  cb.showText(text);
	  cb.endText();
	  cb.addTemplate(pageNoTable, size + textSize, 15F);

	  cb.restoreState();
    }
	
	/**
	 * Needs the input and output paths as the first two arguments; with fewer, it does nothing.
	 */
	public static void main(String[] args) {
        Palau sched = new Palau();
        if(args.length > 1) {
          try {
              sched.render(args[0],args[1]);
          } catch(ProformaException e) {
            System.err.println("Could not generate palau.pdf: " + e.getMessage());
          }
        }
    }

    /**
     * True for exactly the four section titles that renderData gives a black heading.
     */
    private boolean mainHeader(String s) {
        if(WESTBOUND_MAINLAND_CONNECTIONS.equals(s)) {
            return true;
        } else if(WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS.equals(s)) {
            return true;
        } else if(WESTBOUND_MICRONESIA_ISLAND_CONNECTIONS.equals(s)) {
            return true;
        } else if(EASTBOUND.equals(s)) {
            return true;
        } else {
            return false;
        }
    }
}
