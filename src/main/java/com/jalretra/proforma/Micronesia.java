/*
 * Turns a line-based schedule text file into a landscape A4 PDF, spreading fields 1 to 14 of each
 * row over several pages, each page repeating the row-label column. render reads the rows and, for
 * each page, adds a shared header, a table from renderTable and a shared footer. renderTable folds
 * VESSEL, VOYAGE and connection rows into column headings and draws VVD rows itself. It passes
 * every other row to renderData, which emits section banners and shaded date rows. This instance
 * is also the page event handler: onOpenDocument prepares the page-number template, onStartPage
 * writes "Page N of" on each page, and onCloseDocument fills in the total once all pages exist.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Micronesia extends Proforma {
	
	private static Logger log = Logger.getLogger(Micronesia.class);
	
	/**
	 * Built once per render call and added again on every page, so all pages carry the same header
	 * and footer tables.
	 */
	private static PdfPTable pageHeader;
	private static PdfPTable pageFooter;
	private static final String nameOfPdf = "Micronesian Islands Schedule";
	/**
	 * Field positions per row: field 0 is the row label, fields 1 to 14 are schedule columns.
	 */
	private static final int nbrOfColumns = 15;
	private static final String WESTBOUND_GUAM_VESSELS = "WESTBOUND GUAM VESSELS";
	private static final String WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS = "WESTBOUND CONNECTIONS FOR GUAM VESSELS";
	private static final String WESTBOUND_MICRONESIA_ISLAND_CONNECTIONS = "WESTBOUND MICRONESIA ISLAND CONNECTIONS";
	private static final String EASTBOUND = "EASTBOUND";
	
	/**
	 * Created in onOpenDocument and referenced by every page in onStartPage, but only written to
	 * in onCloseDocument, so every page shows the same total.
	 */
	public PdfTemplate pageNoTable;
	public BaseFont pageNoFont;
	public static final int pageNoFontSize = 10;
	/**
	 * Reset to 0 at each DEPARTS or ARRIVES banner and incremented after each data row, so shading
	 * restarts in each section.
	 */
	private int rowCnt = 0;				// keeps track of row # for alternating line shading
	/**
	 * Table width per page: one label column plus six data columns, because the cell loops run k
	 * from start up to, but not including, end.
	 */
	private int columnsPerPage = 7;
	
	/**
	 * Reads the schedule text file and writes it as a PDF, a group of columns per page.
	 */
	public void render(String inputFileName, String outputFileName) throws ProformaException {

		TextReader reader = new TextReader();
		List list = reader.read(inputFileName);
		 
		Document document = new Document(PageSize.A4.rotate());
		document.setMargins(30f, 30f, 10f, 10f);
		FileOutputStream out = null;
		
		try {
            
            out = new FileOutputStream(outputFileName);
            PdfWriter writer = PdfWriter.getInstance(document, out);
			// Registering this object makes iText call the three page-event methods; document.open
			// triggers onOpenDocument, so pageNoFont exists before onStartPage measures text.
			writer.setPageEvent(this);
            document.open();           
                        
           	pageHeader = renderHeader(nameOfPdf);
           	pageFooter= renderFooter();
           	
           	// 15 / 7 = 2 full pages: the first covers fields 1-6 (start 1, end 7), the second
           	// fields 7-12 (start 7, end 13), and fields 13-14 are left for the extra page below.
           	int nbrOfPages = nbrOfColumns/columnsPerPage;
           	int start = 1;
           	int end = columnsPerPage;
           	
			if ( list != null ) {				 
				for ( int i=0 ; i < nbrOfPages ; i++) {
					document.add(pageHeader);
	           		document.add( renderTable(start, end,  list) );
	           		document.add(pageFooter);
					// Page breaks only between full pages; the extra page inserts its own break.
					if (i < (nbrOfPages-1)){
						document.newPage();
					}
					// The next page begins at the old end because end is exclusive; end then grows
					// by six, so each page again has six data columns.
					start = end;
					end = end + columnsPerPage - 1;				
				} 
				// handle the remaining columns on a last page
				if (start < nbrOfColumns) {
					// is there an entry in the file for these column fields
					if ( isDataFound(list, start)) {
						// Reached only when isDataFound returns true for field 13; otherwise the
						// document ends after the second page.
						document.newPage();
						document.add(pageHeader);
	               		// Passing 15 as end gives a 3-column table: the label plus fields 13 and
	               		// 14.
	               		document.add( renderTable(start, nbrOfColumns, list) );
	               		document.add(pageFooter);
					}
           		}			
			}
		} catch(DocumentException de) {
			log.error(de.getMessage(), de);
			throw new ProformaException( de.getMessage() );
		} catch(IOException ioe) {
			log.error(ioe.getMessage(), ioe);
			throw new ProformaException( ioe.getMessage() );
		} finally {
			// Closing the document fires onCloseDocument, which writes the page total; the isOpen
			// check skips closing when the exception came before document.open.
			if (document.isOpen()) {
				document.close();
			}
			// The stream is closed after the document, and a failure here is only logged, so it
			// cannot replace an exception already thrown.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Adds the cells for one schedule row: section headers, direction headers or port dates.
	 * @param table
	 * @param start
	 * @param end
	 * @param headers
	 * @param connections
	 * @param fields
	 * @throws DocumentException
	 */
	private void renderData(PdfPTable table, int start, int end, StringBuffer[] headers, StringBuffer[] connections, String[] fields) throws DocumentException {	
		// Each DEPARTS or ARRIVES banner resets the shading counter, so the first port row after
		// it starts at shade 0.
		if ( "DEPARTS".equals(fields[0]) || "ARRIVES".equals(fields[0]) ) {
			rowCnt = 0;
			PdfPCell header = renderGrayHeader(fields[0], columnsPerPage);
       		table.addCell(header);
		} else
			if ( WESTBOUND_GUAM_VESSELS.equals(fields[0]) || WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS.equals(fields[0]) 
					|| WESTBOUND_MICRONESIA_ISLAND_CONNECTIONS.equals(fields[0]) || EASTBOUND.equals(fields[0]) ) {
				// Every section banner except WESTBOUND GUAM VESSELS gets a blank spacer row above
				// it.
				if (! WESTBOUND_GUAM_VESSELS.equals(fields[0])) {
					table.addCell( renderBlankSpacing(columnsPerPage) );
				}
				table.addCell(renderBlackHeader(fields[0], columnsPerPage));
				if ( WESTBOUND_MICRONESIA_ISLAND_CONNECTIONS.equals(fields[0]) || EASTBOUND.equals(fields[0]) ) {
					// do not do anything - these lines do not hold values
				} else {
					// For the two vessel sections, a blank cell goes under the label column, then
					// one heading per field column. The connection section reads the connection
					// buffers and the other reads the vessel buffers; renderTable fills both from
					// rows that must appear earlier in the file.
					for (int k=start; k<end; k++) {
						if (k == start) {
								table.addCell( " " );
						}
						if ( WESTBOUND_CONNECTIONS_FOR_GUAM_VESSELS.equals(fields[0]) )
							table.addCell( renderCell(connections[k].toString()) );
						else
						table.addCell( renderCell(headers[k].toString()) );
					}
				}
			}
			else {
				// Rows with a null or blank label are dropped and do not advance the shading.
				if ( fields[0] != null && fields[0].trim().length() > 0 ) {
					table.addCell( renderPlainLabel(fields[0], rowCnt) );
					for (int k=start; k<end; k++) {
						String s = fields[k];
						// A value with a semicolon, e.g. "A;B", becomes two borderless cells side
						// by side in a nested table; only the first two parts are shown.
						String[] dates = s.split(";");
						PdfPCell cell = renderCell(s, rowCnt);
						if ( dates.length > 1) {
							PdfPTable t = new PdfPTable(2);
							PdfPCell cell1 = renderCell(dates[0], rowCnt);
							cell1.setBorder(Rectangle.NO_BORDER);
							PdfPCell cell2 = renderCell(dates[1], rowCnt);
							cell2.setBorder(Rectangle.NO_BORDER);
							t.addCell(cell1);
							t.addCell(cell2);
							table.addCell(t);
						} else {
							table.addCell(cell);
						}
					}
					// Counted per printed row so renderPlainLabel and renderCell can alternate
					// shading.
					rowCnt++;
				}
			}
	}
	
	/**
	 * Builds the table for the columns from start to end.
	 * @param start
	 * @param end
	 * @param list
	 * @return
	 * @throws DocumentException
	 */
	private PdfPTable renderTable(int start, int end, List list) throws DocumentException {
		// Fresh buffers on every call, so headings from one page never carry into the next; only
		// indices start to end-1 are filled.
		StringBuffer[] headers = new StringBuffer[nbrOfColumns];
		for (int k=0; k < nbrOfColumns; k++) {
			headers[k] = new StringBuffer();
		}
		
		StringBuffer[] connections = new StringBuffer[nbrOfColumns];
		for (int k=0; k < nbrOfColumns; k++) {
			connections[k] = new StringBuffer();
		}
		
		// One label column plus end-start data columns, e.g. start 1 and end 7 give 7 columns.
		int columns = end-start + 1;
		PdfPTable table = new PdfPTable( columns );
		table.setWidthPercentage(100);
		Iterator it = list.iterator();
		while ( it.hasNext() ) {
			Row row = (Row)it.next();
			String[] fields = getFields(row);

        	// VESSEL and VOYAGE rows add no cells; they only append to the buffers, giving per
        	// column the vessel value, a line break, then the voyage value.
        	if ( "VESSEL".equals(fields[0]) ) {
        		for (int k=start; k<end; k++) {
        			headers[k].append( fields[k] );
        		}
        	} else
        		if ( "VOYAGE".equals(fields[0]) ) {
		    		for (int k=start; k<end; k++) {
		    			headers[k].append( "\n" + fields[k] );
		    		}
	        	} else
	        		if ( "VESSEL CONNECTION".equals(fields[0]) ) {
	        			for (int k=start; k<end; k++) {
		        			connections[k].append( fields[k] );
		        		}
	        		} else
	        			if ( "VOYAGE CONNECTION".equals(fields[0]) ) {
		    				for (int k=start; k<end; k++) {
		    					connections[k].append( "\n" + fields[k] );
		    				}
        				} else
							if ( "VVD".equals(fields[0]) ) {
								for (int k=start; k<end; k++) {
									if (k == start) {
										table.addCell( new PdfPCell(new Paragraph(" ")));
									}
									String s = fields[k];
									String[] values = s.split(";");
									PdfPCell pdfCell;
									if ( values.length > 1) {
										for (int j=0; j<values.length; j++) {
											// The order matters: replacing underscores first would
											// produce spaces that the next step would then break
											// into lines.
											values[j] = values[j].replace(' ', '\n');
											values[j] = values[j].replace('_',' ');
										}
										PdfPTable t = new PdfPTable(2);
										PdfPCell cell1 = renderCell(values[0]);
										PdfPCell cell2 = renderCell(values[1]);
										cell1.setBorder(Rectangle.NO_BORDER);
										cell2.setBorder(Rectangle.NO_BORDER);
										t.addCell(cell1);
										t.addCell(cell2);
										pdfCell = new PdfPCell(t);
									} else {
										s = s.replace(' ', '\n');
										s = s.replace('_', ' ');
										pdfCell = renderCell(s);
									}
									table.addCell(pdfCell);
        						}
        					} else
		        			 renderData( table, start, end, headers, connections, fields );
		}
		return table;
	}
	
	/**
	 * 
	 * @throws DocumentException
	 * @throws IOException
	 */
	@Override
	protected PdfPTable renderFooter() throws DocumentException, IOException {
		// Two centred borderless lines: a contact line and the time of generation; render builds
		// the footer once, so every page shows the same timestamp.
		PdfPTable footer = new PdfPTable(1);
		Date now = new Date();
        DateFormat df   = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");
        String fdate = df.format(now);
		PdfPCell f1 = new PdfPCell( new Paragraph("Call Toll Free for All Your Shipping Needs!  In Palau (555)010-0100 ", font) );
        f1.setBorder(Rectangle.NO_BORDER);
        f1.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f1);

		PdfPCell f2 = new PdfPCell( new Paragraph(fdate, font) );
        f2.setBorder(Rectangle.NO_BORDER);
        f2.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f2);

        return footer;
	}
	
	/**
	 * page numbers
	 */
	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
    	// Writes the total into the template every page already references; one is subtracted
    	// because iText's page counter is already one past the last page when the document closes.
    	pageNoTable.beginText();
        pageNoTable.setFontAndSize(pageNoFont, pageNoFontSize);
        pageNoTable.setTextMatrix(0, 0);
		pageNoTable.showText("" + (writer.getPageNumber() - 1));
		pageNoTable.endText();
    }
	
	/**
	 * sets up the template and font for the page numbers
	 */
	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            // The template stays empty until close; its bounding box is widened 20 units below and
            // left of the origin, where onCloseDocument draws the text.
            pageNoTable = writer.getDirectContent().createTemplate(100, 100);
            pageNoTable.setBoundingBox(new Rectangle(-20, -20, 100, 100));
           
            pageNoFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        }
        catch(Exception e) {
            // Wrapped as unchecked because this overriding method cannot declare checked
            // exceptions.
            throw new ExceptionConverter(e);
        }
    }
	
	@Override
	public void onStartPage(PdfWriter writer, Document document) {
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the font and text settings out of the page content that
        // follows.
        cb.saveState();     
		String text = "Page " + writer.getPageNumber() + " of ";
		float textSize = pageNoFont.getWidthPoint(text, pageNoFontSize);
		cb.beginText();
        cb.setFontAndSize(pageNoFont, pageNoFontSize);
        // Right-aligns the text so that it plus the width of one "0" ends at the right margin; on
        // rotated A4 that edge is 842 - 30 = 812 units, and the total's template is placed
        // directly after the text, 15 units from the bottom.
        float size = document.getPageSize().width() - document.rightMargin() - textSize - pageNoFont.getWidthPoint("0", pageNoFontSize);
		cb.setTextMatrix(size, 15f);
		cb.showText(text);
		cb.endText();
		cb.addTemplate(pageNoTable, size + textSize, 15f);
        cb.restoreState();
    }
	
	public static void main(String[] args) {
		Micronesia sched = new Micronesia();
		// Needs an input and an output path; render errors are printed, not rethrown.
		if (args.length > 1) {
			try {
				sched.render( args[0], args[1] );
			} catch (ProformaException e) {
				System.err.println("Could not generate palau.pdf: " + e.getMessage());
			}
		} else {
			System.err.println("Usage: Micronesia <input file> <output file>");
		}
	}
	
	/**
	 * Returns null unchanged; otherwise each space becomes the text "&nbsp;", e.g. "A B" gives
	 * "A&nbsp;B".
	 */
	private String replace(String str) {
		if (str == null)
			return str;
		StringBuffer buf = new StringBuffer();
		String t = "";
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ' ')
				t = "&nbsp;";
			else
				t = str.charAt(i)+"";
			buf.append( t );
		}
		return buf.toString();
	}
	
	@Override
	protected PdfPCell renderBlankSpacing(int nbrOfColumns) throws DocumentException {
		// A 5-unit-high borderless row spanning the given columns; the parameter shadows the class
		// constant, so the caller chooses the span.
		PdfPCell blank = new PdfPCell(newParagraph);
		blank.setFixedHeight(5f);
		blank.setBorder(Rectangle.NO_BORDER);
   		blank.setColspan(nbrOfColumns);
   		return blank;
	}
}
