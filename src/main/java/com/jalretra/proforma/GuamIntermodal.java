/*
 * Renders rows read by TextReader into a landscape A4 PDF, split into the same column ranges as
 * the other renderers. It also closes a page with the footer and opens a new one under the header
 * whenever a WESTBOUND row appears. render sets the shared header and footer tables, then calls
 * renderDocument once per range. renderDocument resets the header and connection buffers and walks
 * the rows in list order. It fills the buffers from VESSEL, VOYAGE and their CONNECTION rows and
 * hands every other row to renderData, which reads the buffers when it meets a section row.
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

public class GuamIntermodal extends Proforma {
	private static Logger log = Logger.getLogger(GuamIntermodal.class);
	
	/**
	 * Static, so shared by every instance of the class; render must assign both before
	 * renderDocument adds them to pages.
	 */
	private static PdfPTable pageHeader;
	private static PdfPTable pageFooter;
	
	private static final int nbrOfColumns = 38;
	/**
	 * One buffer per field index, reset at the start of every renderDocument call; renderData
	 * reads them through its parameters.
	 */
	private StringBuffer[] headers = new StringBuffer[nbrOfColumns];
	/**
	 * Holds the VESSEL CONNECTION and VOYAGE CONNECTION text that is shown only under a WESTBOUND
	 * CONNECTIONS heading.
	 */
	private StringBuffer[] connections = new StringBuffer[nbrOfColumns];
	
	/**
	 * Never reset, so the count passed to the cell renderers runs on across ranges, pages and
	 * repeated render calls.
	 */
	private int rowCnt = 0;
	private int columnsPerPage = 9;
	
	/**
	 * DocumentException and IOException, including failure to open the output file, are logged and
	 * rethrown as ProformaException with only the message; the document is closed in every case.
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

            pageHeader = renderHeader(nameOfPdf);
    		pageFooter = renderFooter();
    		
    		// 38 / 9 = 4 ranges of eight data columns, starting at 1, 9, 17 and 25; columns 33 to
    		// 37 are left for the tail block.
    		int nbrOfPages = nbrOfColumns / columnsPerPage;
    		int start = 1;
    		int end = columnsPerPage;
            if (list != null) {
        		for (int i = 0; i < nbrOfPages; i++) {
        			// If there is no data for this range of columns, then don't add table
        			if (isDataFound(list, start)) {
    					// renderDocument adds its own header and footer, so only the break between
    					// ranges is done here.
    					renderDocument(document, start, end, list);
                        if (i < nbrOfPages - 1) {
                        	document.newPage();
                        }
        			}
        			
        			// Ends are exclusive, so the next range begins at the old end, e.g. [9,17)
        			// follows [1,9).
        			start = end;
        			end = end + columnsPerPage - 1;
        		}
        		
        		// After the loop start is 33, giving a 6-column table: one label column and data
        		// columns 33 to 37.
        		if ((start < nbrOfColumns) && (isDataFound(list, start))) {
					document.newPage();
            		
					renderDocument(document, start, nbrOfColumns, list);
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
	 * Chooses cells by the label in fields[0]. Heading rows add a spacing cell and a heading, then
	 * a blank label cell followed by the buffered texts for [start, end). Plain rows add a label
	 * and end - start data cells, which together fill one table row.
	 */
	private void renderData(PdfPTable table, int start, int end, StringBuffer[] headers, StringBuffer[] connections, String[] fields) throws DocumentException {
        if ("DEPARTS".equals(fields[0]) || "ARRIVES".equals(fields[0])) {
        	PdfPCell header = renderGrayHeader(fields[0], columnsPerPage);
        	table.addCell(header);	
        }
        else if ("WESTBOUND".equals(fields[0]) || "EASTBOUND".equals(fields[0]) || "INTERMODAL".equals(fields[0]) || "WESTBOUND CONTINUED".equals(fields[0])) {
        	PdfPCell tableHeader = renderBlackHeader(fields[0], columnsPerPage);
        	
        	table.addCell(renderBlankSpacing(columnsPerPage));
        	table.addCell(tableHeader);
        	
        	for (int k = start; k < end; k++) {
        		if (k == start) {
        			table.addCell(" ");
        		}
        		table.addCell(renderCell(headers[k].toString()));
        	}
        }
        else if ("WESTBOUND CONNECTIONS".equals(fields[0])) {
        	PdfPCell tableHeader = renderBlackHeader(fields[0], columnsPerPage);
        	
        	table.addCell(renderBlankSpacing(columnsPerPage));
        	table.addCell(tableHeader);
        	
        	// The connection texts appear only if their rows came earlier in the list than this
        	// heading row.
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
			// fields needs at least end entries, or this throws ArrayIndexOutOfBoundsException.
			for (int k = start; k < end; k++) {
				table.addCell(renderCell(fields[k], rowCnt));
			}
            rowCnt++;
        }
	}
	
	/**
	 * Writes the range [start, end) as one or more pages, each with header, table, spacing and
	 * footer. The last page is left open, and the caller adds the break before the next range.
	 */
	private void renderDocument(Document document, int start, int end, List list) throws DocumentException {
		// Resetting per call keeps text from an earlier range out of this one.
		for (int k = 0; k < nbrOfColumns; k++) {
        	headers[k] = new StringBuffer();
        }

        for (int k = 0; k < nbrOfColumns; k++) {
        	connections[k] = new StringBuffer();
        }
        
        document.add(pageHeader);

		// One extra column for the row labels, e.g. [1,9) gives 9 columns.
		int columns = end - start + 1;

        PdfPTable table = new PdfPTable(columns);
		table.setWidthPercentage(100);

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
					// The voyage goes on a new line under the vessel text in the same cell.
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
        		// This tests row.getField1(), not fields[0]. The table built so far is closed with
        		// spacing and footer, so the WESTBOUND section starts on a fresh page under the
        		// header.
        		if ("WESTBOUND".equals(row.getField1())) {
					document.add(table);
    				document.add(newParagraph);
        			document.add(pageFooter);
                	document.newPage();

                    document.add(pageHeader);
    				// A new table is needed because the old one has already been added to the
    				// document.
    				table = new PdfPTable(columns);
					table.setWidthPercentage(100);
        		}
        		
				renderData(table, start, end, headers, connections, fields);
        	}
		}
        
		// Flushes the last section of the range with the same spacing and footer.
		document.add(table);
		document.add(newParagraph);
        document.add(pageFooter);
	}
	
	/*
	 * The footer is a simple table made up of 3 columns.
	 */
	@Override
	protected PdfPTable renderFooter() throws DocumentException, IOException{

		// Cells fill left to right, three per row: labels first, then the two phone numbers on
		// either side of the creation time.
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
        // Formatted in the JVM's default time zone, once per render call, since render builds the
        // footer once.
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
    	GuamIntermodal pdf = new GuamIntermodal();
        try {
        	// args[2] and args[3] are joined with a space into the title; with fewer than four
        	// arguments this throws ArrayIndexOutOfBoundsException, which the catch below does not
        	// handle.
        	String nameOfPdf = args[2] + " " + args[3];
			pdf.render(args[0], args[1], nameOfPdf);
        } catch (ProformaException e) {
        	System.err.println("Exception while generating " + args[1] + ": " + e.getMessage());
		}
    }
	
}
