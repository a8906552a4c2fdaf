/*
 * Renders rows read by TextReader into a landscape A4 PDF in the same column ranges as the other
 * renderers. Each WESTBOUND row starts a new page under the shared header. render sets the header
 * and footer tables and calls renderDocument once per range. renderDocument resets the header
 * buffers, fills them from VESSEL and VOYAGE rows in list order and passes every other row to
 * renderData, which shows the buffered text under each section heading.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.jalretra.ProformaException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Intermodal extends Proforma {
	private static Logger log = Logger.getLogger(Intermodal.class);
	
	private static PdfPTable pageHeader;
	private static PdfPTable pageFooter;
	
	private static final int nbrOfColumns = 38;
	/**
	 * One buffer per field index, rebuilt at the start of every renderDocument call so ranges do
	 * not share text.
	 */
	private StringBuffer[] headers = new StringBuffer[nbrOfColumns];
	
	/**
	 * Never reset, so the count passed to the cell renderers keeps running across ranges and
	 * pages.
	 */
	private int rowCnt = 0;
	private int columnsPerPage = 9;
	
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
    		
    		// 38 / 9 = 4 ranges starting at 1, 9, 17 and 25, each with eight data columns; after
    		// the loop start is 33, so the tail covers columns 33 to 37 in 6 table columns.
    		int nbrOfPages = nbrOfColumns / columnsPerPage;
    		int start = 1;
    		int end = columnsPerPage;
            if (list != null) {
        		for (int i = 0; i < nbrOfPages; i++) {
        			// If there is no data for this range of columns, then don't add table
        			if (isDataFound(list, start)) {
    					// renderDocument adds header and footer itself; only the break between
    					// ranges is added here.
    					renderDocument(document, start, end, list);
                        if (i < nbrOfPages - 1) {
                        	document.newPage();
                        }
        			}
        			
        			start = end;
        			end = end + columnsPerPage - 1;
        		}
        		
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
	 * With no connection branch here, rows labelled VESSEL CONNECTION, VOYAGE CONNECTION or
	 * WESTBOUND CONNECTIONS become plain data rows. A plain row adds one label plus end - start
	 * data cells, which fill exactly one table row.
	 */
	private void renderData(PdfPTable table, int start, int end, StringBuffer[] headers, String[] fields) throws DocumentException {
        if ("DEPARTS".equals(fields[0]) || "ARRIVES".equals(fields[0])) {
        	PdfPCell header = renderGrayHeader(fields[0], columnsPerPage);
        	table.addCell(header);	
        }
        else if ("WESTBOUND".equals(fields[0]) || "EASTBOUND".equals(fields[0]) || "INTERMODAL".equals(fields[0])) {
        	PdfPCell tableHeader = renderBlackHeader(fields[0], columnsPerPage);
        	
        	table.addCell(renderBlankSpacing(columnsPerPage));
        	table.addCell(tableHeader);
        	
        	// headers[k] holds text only if the VESSEL and VOYAGE rows come before this heading in
        	// the list.
        	for (int k = start; k < end; k++) {
        		if (k == start) {
        			table.addCell(" ");
        		}
        		table.addCell(renderCell(headers[k].toString()));
        	}
        }
        else {
			// add row header (label)
        	table.addCell(renderPlainLabel(fields[0], rowCnt));
			for (int k = start; k < end; k++) {
				table.addCell(renderCell(fields[k], rowCnt));
			}
            rowCnt++;
        }
	}
	
	/**
	 * Writes the range [start, end) as one or more pages, each closed with spacing and the footer;
	 * e.g. [1,9) gives 9 columns including the label column.
	 */
	private void renderDocument(Document document, int start, int end, List list) throws DocumentException {
		for (int k = 0; k < nbrOfColumns; k++) {
        	headers[k] = new StringBuffer();
        }
        
        document.add(pageHeader);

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
					headers[k].append("\n" + fields[k]);
				}
			}
        	else {
        		// This tests row.getField1(), not fields[0]. The table so far is closed with its
        		// footer, and a new table is started because the old one is already in the
        		// document.
        		if ("WESTBOUND".equals(row.getField1())) {
					document.add(table);
    				document.add(newParagraph);
        			document.add(pageFooter);
                	document.newPage();

                    document.add(pageHeader);
    				table = new PdfPTable(columns);
					table.setWidthPercentage(100);
        		}
        		
				renderData(table, start, end, headers, fields);
        	}
		}
        
		document.add(table);
		document.add(newParagraph);
        document.add(pageFooter);
	}
	
    public static void main(String[] args) {
    	Intermodal pdf = new Intermodal();
        try {
        	// Fewer than four arguments makes this throw ArrayIndexOutOfBoundsException, which is
        	// not caught here; ProformaException is only reported on standard error.
        	String nameOfPdf = args[2] + " " + args[3];
			pdf.render(args[0], args[1], nameOfPdf);
        } catch (ProformaException e) {
        	System.err.println("Exception while generating " + args[1] + ": " + e.getMessage());
		}
    }
	
}
