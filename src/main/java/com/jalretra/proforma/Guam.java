/*
 * Renders rows read by TextReader into a landscape A4 PDF. The 37 data fields of each row are
 * split over pages of at most eight data columns, plus one label column. render builds one header
 * table and one footer table, then calls renderTable for each column range. renderTable walks
 * every row in list order: VESSEL and VOYAGE rows only fill per-column header text, and every
 * other row goes to renderData, which prints section headings or data cells. Header text is
 * therefore only shown by section rows that come after it in the list.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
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

public class Guam extends Proforma {
	private static Logger log = Logger.getLogger(Guam.class);
	
	/**
	 * Static, so shared by every instance of the class; render assigns both before the first page
	 * is written and adds the same objects to every page.
	 */
	private static PdfPTable pageHeader;
	private static PdfPTable pageFooter;
	
	/**
	 * Fields per row: index 0 is the row label and indices 1 to 37 are the data columns spread
	 * across pages.
	 */
	private static final int nbrOfColumns = 38;

	/**
	 * Passed to the label and cell renderers for each plain data row and never reset, so it keeps
	 * counting across every table of a document and across repeated render calls on one instance.
	 */
	private int rowCnt = 0;
	/**
	 * A full page table has this many columns, one label column plus eight data columns, because
	 * each range is half-open.
	 */
	private int columnsPerPage = 9;
	
	/**
	 * Any DocumentException or IOException, including failure to open the output file, is logged
	 * and rethrown as ProformaException carrying only the message; the document is closed in every
	 * case.
	 */
	public void render(String inputFileName, String outputFileName, String nameOfPdf) throws ProformaException {
        TextReader reader = new TextReader();
        List list = reader.read(inputFileName);

        Document document = new Document(PageSize.A4.rotate());
        document.setMargins(30f,30f,30f,30f);
        
        try
        {
            PdfWriter.getInstance(document, new FileOutputStream(outputFileName));
            document.open();

            // The footer timestamp is taken here once, so every page of one document shows the
            // same time.
            pageHeader = renderHeader(nameOfPdf);
    		pageFooter = renderFooter();
    		
    		// 38 / 9 = 4 full ranges, [1,9), [9,17), [17,25) and [25,33); the remaining columns 33
    		// to 37 go to the tail block below.
    		int nbrOfPages = nbrOfColumns / columnsPerPage;
    		int start = 1;
    		int end = columnsPerPage;
            // With a null list nothing is added to the document.
            if (list != null) {
        		for (int i = 0; i < nbrOfPages; i++) {
        			// If there is no data for this range of columns, then don't add table
        			if (isDataFound(list, start)) {
                        document.add(pageHeader);
        				document.add(renderTable(start, end, list));
        				document.add(newParagraph);
                        document.add(pageFooter);
                        // No break after the last loop range, because the tail block below starts
                        // its own page.
                        if (i < nbrOfPages - 1) {
                        	document.newPage();
                        }
        			}
        			
        			// Range ends are exclusive, so the next range starts at the old end and holds
        			// eight more columns, e.g. start 9 gives end 9 + 9 - 1 = 17.
        			start = end;
        			end = end + columnsPerPage - 1;
        		}
        		
        		// After the loop start is 33, so renderTable(33, 38) makes 38 - 33 + 1 = 6
        		// columns: one label column and data columns 33 to 37.
        		if ((start < nbrOfColumns) && (isDataFound(list, start))) {
					document.newPage();
					
                    document.add(pageHeader);
        			document.add(renderTable(start, nbrOfColumns, list));
    				document.add(newParagraph);
                    document.add(pageFooter);
        		}
            }
        }
        // catch exception
        catch (DocumentException de) {
        	log.error(de.getMessage(), de);
        	throw new ProformaException(de.getMessage());
        } catch (IOException ioe) {
        	log.error(ioe.getMessage(), ioe);
        	throw new ProformaException(ioe.getMessage());
        } finally {
        	document.close();
        }
    }
	
	/**
	 * Adds the cells for one input row, chosen by its label in fields[0]. A heading branch adds a
	 * spacing cell and a heading cell, then a row holding a blank label cell and the buffered
	 * column text. A plain row fills exactly end - start + 1 cells, matching the table's column
	 * count.
	 */
	private void renderData(PdfPTable table, int start, int end, StringBuffer[] headers, StringBuffer[] connections, String[] fields) throws DocumentException {
        if ("DEPARTS".equals(fields[0]) || "ARRIVES".equals(fields[0])) {
        	PdfPCell header = renderGrayHeader(fields[0], columnsPerPage);
        	table.addCell(header);	
        }
        else if ("WESTBOUND".equals(fields[0]) || "EASTBOUND".equals(fields[0])) {
        	PdfPCell tableHeader = renderBlackHeader(fields[0], columnsPerPage);
        	
        	table.addCell(renderBlankSpacing(columnsPerPage));
        	table.addCell(tableHeader);
        	
        	// headers[k] holds text only if the VESSEL and VOYAGE rows came earlier in the list
        	// than this section row.
        	for (int k = start; k < end; k++) {
        		if (k == start) {
        			// The blank cell fills the label column so the header texts line up over the
        			// data columns.
        			table.addCell(" ");
        		}
        		table.addCell(renderCell(headers[k].toString()));
        	}
        }
        else if ("WESTBOUND CONNECTIONS".equals(fields[0])) {
        	PdfPCell tableHeader = renderBlackHeader(fields[0], columnsPerPage);
        	
        	table.addCell(renderBlankSpacing(columnsPerPage));
        	table.addCell(tableHeader);
        	
        	for (int k = start; k < end; k++) {
        		if (k == start) {
        			table.addCell(" ");
        		}
        		table.addCell(renderCell(connections[k].toString()));
        	}
        }
        else {
			// add row header (label)
        	table.addCell(renderPlainLabel(fields[0], rowCnt));
			// fields must have at least end entries, or this loop throws
			// ArrayIndexOutOfBoundsException.
			for (int k = start; k < end; k++) {
				table.addCell(renderCell(fields[k], rowCnt));
			}
            rowCnt++;
        }
	}
	
	/**
	 * Builds one table for the half-open range [start, end) with one extra column for row labels;
	 * e.g. start 1 and end 9 give 9 columns.
	 */
	private PdfPTable renderTable(int start, int end, List list) throws DocumentException {
		int columns = end - start + 1;
		
        PdfPTable table = new PdfPTable(columns);
		table.setWidthPercentage(100);

        // Created per table and filled only for the current range; they are never cleared inside
        // the table, so each further VESSEL or VOYAGE row appends to the same cells.
        StringBuffer[] headers = new StringBuffer[nbrOfColumns];
        for (int k = 0; k < nbrOfColumns; k++) {
        	headers[k] = new StringBuffer();
        }

        StringBuffer[] connections = new StringBuffer[nbrOfColumns];
        for (int k = 0; k < nbrOfColumns; k++) {
        	connections[k] = new StringBuffer();
        }
        
        Iterator it = list.iterator();
        while (it.hasNext()) {
			Row row = (Row) it.next();
			String[] fields = getFields(row);

			if ("VESSEL".equals(fields[0])) {
				for (int k = start; k < end; k++) {
					headers[k].append(fields[k]);
				}
			}
			else if ("VOYAGE".equals(fields[0])) {
				for (int k = start; k < end; k++) {
					// The voyage goes on a new line under the vessel text, so a header cell reads
					// vessel, then voyage.
					headers[k].append("\n" + fields[k]);
				}
			}
			else if ("VESSEL CONNECTION".equals(fields[0])) {
				for (int k = start; k < end; k++) {
					connections[k].append(fields[k]);
				}
			}
			else if ("VOYAGE CONNECTION".equals(fields[0])) {
				for (int k = start; k < end; k++) {
					connections[k].append("\n" + fields[k]);
				}
			}
			else {
				renderData(table, start, end, headers, connections, fields);
			}
		}
        return table;
	}
	
	/*
	 * The footer is a simple table made up of 3 columns.
	 */
	@Override
	protected PdfPTable renderFooter() throws DocumentException, IOException{

		// Cells fill left to right, three per row: the first row holds the three labels, and the
		// second holds the two phone numbers on either side of the creation time.
		PdfPTable footer = new PdfPTable(3);
		footer.setWidthPercentage(100f);
		
		// Customer Service
		PdfPCell f1 = new PdfPCell(new Paragraph("CUSTOMER SERVICE", headerStyle));
		f1.setBorder(0);
		footer.addCell(f1);
		
		// website
		PdfPCell f2 = new PdfPCell(new Paragraph("WWW.SHIPPING-LINE.EXAMPLE", headerStyle));
		f2.setBorder(0);
		f2.setHorizontalAlignment(Element.ALIGN_CENTER);
		footer.addCell(f2);
		
		// Intermodal Service
		PdfPCell f3 = new PdfPCell(new Paragraph("INTERMODAL SERVICE", headerStyle));
		f3.setBorder(0);
		f3.setHorizontalAlignment(Element.ALIGN_RIGHT);
		footer.addCell(f3);
		


		// customer service number
		PdfPCell f4 = new PdfPCell(new Paragraph("(555)555-0100", headerStyle));
		f4.setBorder(0);
		footer.addCell(f4);
		
		// date & time
        Date now = new Date();
        // SimpleDateFormat formats in the JVM's default time zone.
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        String fdate = df.format(now);
		PdfPCell f5 = new PdfPCell(new Paragraph(fdate, dateStyle));
		f5.setBorder(0);
		f5.setHorizontalAlignment(Element.ALIGN_CENTER);
		footer.addCell(f5);

		// intermodal service number
		PdfPCell f6 = new PdfPCell(new Paragraph("(555)555-0100", headerStyle));
		f6.setBorder(0);
		f6.setHorizontalAlignment(Element.ALIGN_RIGHT);
		footer.addCell(f6);
		
		return footer;
	}
	
    public static void main(String[] args) {
    	Guam pdf = new Guam();
    	// Arguments are the input file, the output file and two words joined by a space as the
    	// title; with three or fewer arguments nothing happens, and a ProformaException is only
    	// reported on standard error.
    	if (args.length > 3) {
	        try {
	        	String nameOfPdf = args[2] + " " + args[3];
				pdf.render(args[0], args[1], nameOfPdf);
	        } catch (ProformaException e) {
	        	System.err.println("Exception while generating " + args[1] + ": " + e.getMessage());
			}
    	}
    }
	
}
