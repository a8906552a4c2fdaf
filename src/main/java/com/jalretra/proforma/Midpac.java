/*
 * Produces a landscape A4 PDF of a mid-Pacific schedule from the same kind of text file, placing
 * the label and fields 1 to 5 of each row in one table. render adds a header, the table from
 * renderTable, a spacer and a footer. renderTable collects VESSEL and VOYAGE rows into per-column
 * headings and hands every other row to renderData, which draws banners, heading rows and shaded
 * port rows. headerDisplayCnt and rowCnt are instance state shared by all renderData calls during
 * a render.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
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

public class Midpac extends Proforma {
	
	private static Logger log = Logger.getLogger(Midpac.class);
	private static PdfPTable pageHeader;
	private static PdfPTable pageFooter;
	private static final String nameOfPdf = "MID-PACIFIC SCHEDULE";
	/**
	 * Equal to columnsPerPage, so render makes exactly one page pass and the extra-page branch
	 * never runs: afterwards start is 6, which is not below 6.
	 */
	private static final int nbrOfColumns = 6;
	/**
	 * Counts direction banners shown in the current page pass; from the second one on, renderData
	 * clears the heading buffers after printing them.
	 */
	private int headerDisplayCnt = 0;
	private int columnsPerPage = 6;
	/**
	 * Never reset by renderData, so shading runs on across sections; HEADER rows step it back by
	 * one.
	 */
	private int rowCnt = 0;				// keeps track of row # for alternating line shading
	
	/**
	 * Reads the schedule text file and writes it as a PDF.
	 * @throws ProformaException 
	 */
	public void render(String inputFileName, String outputFileName) throws ProformaException {

		TextReader reader = new TextReader();
		List list = reader.read(inputFileName);
		 
		Document document = new Document(PageSize.A4.rotate());
		document.setMargins(30f, 30f, 30f, 30f);
		
		try {
            // No page event is registered here, so these pages carry no page numbers.
            PdfWriter.getInstance(document,
                         new FileOutputStream(outputFileName));
            document.open();         
            
           	pageHeader = renderHeader(nameOfPdf);
           	pageFooter = renderFooter();
           	int rowCnt = 0;
           	PdfPTable table = new PdfPTable( nbrOfColumns );
           	table.setWidthPercentage(100);
           	// 6 / 6 = 1 pass with start 1 and end 6: the label plus fields 1 to 5.
           	int nbrOfPages = nbrOfColumns/columnsPerPage;
           	int start = 1;
           	int end = columnsPerPage;
			if ( list != null ) {				 
				for ( int i=0 ; i < nbrOfPages ; i++) {
					document.add(pageHeader);
	           		document.add( renderTable(start, end,  list) );
					// newParagraph adds space between the table and the footer.
					document.add(newParagraph);
					document.add(pageFooter);
					if (i < (nbrOfPages-1))
						document.newPage();
					start = end;
					end = end + columnsPerPage - 1;
					headerDisplayCnt = 0;
				} 
				if (start < nbrOfColumns && isDataFound(list, start)) {
					document.newPage();
					document.add(pageHeader);
					document.add( renderTable(start, nbrOfColumns, list) );
					document.add(newParagraph);
					document.add(pageFooter);
				}
			}
		} catch(DocumentException de) {
			log.error(de.getMessage(), de);
			throw new ProformaException( de.getMessage() );
		} catch(IOException ioe) {
			log.error(ioe.getMessage(), ioe);
			throw new ProformaException( ioe.getMessage() );
		} finally {
	        document.close();
		}
	}

	private PdfPTable renderTable(int start, int end, List list) throws DocumentException {

		int columns = end-start + 1;
		PdfPTable table = new PdfPTable( columns );
		table.setWidthPercentage(100);

		// Six buffers cover indices 0 to 5, enough for end 6 because the loops stop at end-1;
		// renderData may clear and replace them partway through the table.
		StringBuffer[] headers = new StringBuffer[6];
		for (int k=0; k < 6; k++) {
			headers[k] = new StringBuffer();
		}
		Iterator it = list.iterator();
		while ( it.hasNext() ) {
			Row row = (Row)it.next();
			String[] fields = getFields(row);
			// A VESSEL row followed by a VOYAGE row yields, per column, the vessel value, a line
			// break, then the voyage value.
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
		    		renderData(table, start, end, headers, fields);
		}
		return table;
	}

	/**
	 * Adds the cells for one schedule row: section headers, direction headers, vessel headers or port dates.
	 * @param table
	 * @param start
	 * @param end
	 * @param headers
	 * @param fields
	 * @throws DocumentException
	 */
	private void renderData(PdfPTable table, int start, int end, StringBuffer[] headers, String[] fields) throws DocumentException {	
		// Gray banner spanning six columns; unlike direction banners, it does not touch the
		// shading counter.
		if ( "DEPARTS".equals(fields[0]) || "ARRIVES".equals(fields[0]) ) {
			PdfPCell header = renderGrayHeader(fields[0], columnsPerPage);
       		table.addCell(header);
		} else
			if ("WESTBOUND".equals(fields[0]) || "EASTBOUND".equals(fields[0]) || "WESTBOUND CONNECTIONS".equals(fields[0])) {
				PdfPCell tableHeader = renderBlackHeader(fields[0], 6);
				table.addCell(renderBlankSpacing(6));
				table.addCell(tableHeader);
				headerDisplayCnt++;
				for (int k=start; k<end; k++) {
					if (k == start) table.addCell( " " );
					table.addCell( renderCell(headers[k].toString()) );
				}
				// After the first display the buffers stay filled, so the next banner or HEADER
				// row repeats them unless new rows append to them; from the second display on they
				// are emptied.
				if (headerDisplayCnt > 1)
					for (int k=0; k < 6; k++) {
						headers[k] = new StringBuffer();
					}
			}
			else
				if ("HEADER".equals(fields[0])) {
					for (int k=start; k<end; k++) {
						if (k == start) table.addCell( " " );
						table.addCell( renderCell(headers[k].toString()) );
					}
					for (int k=0; k < 6; k++) {
						headers[k] = new StringBuffer();
					}
					rowCnt--;
	        	} else {
					// label cell followed by the column values
					table.addCell( renderPlainLabel(fields[0], rowCnt) );
					// No blank-label check here, so every other row, even an empty one, becomes a
					// shaded data row.
					for (int k=start; k<end; k++) {
						table.addCell(renderCell(fields[k],  rowCnt) );
					}
            		rowCnt++;
	        	}
	}
	
	/**
	 * 
	 * @throws DocumentException
	 * @throws IOException
	 */
	@Override
	protected PdfPTable renderFooter() throws DocumentException, IOException {
		// Four centred borderless lines: a contact prompt, the phone number and web address in
		// bold, and the generation time.
		PdfPTable footer = new PdfPTable(1);
		PdfPCell f1 = new PdfPCell( new Paragraph("For more information, please contact Customer Service:", font) );
        f1.setBorder(Rectangle.NO_BORDER);
        f1.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f1);
        
		PdfPCell f2 = new PdfPCell( new Paragraph("1 (555) 010-0100", bold) );
        f2.setBorder(Rectangle.NO_BORDER);
        f2.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f2);
        
        PdfPCell f3 = new PdfPCell( new Paragraph("WWW.CARRIER.EXAMPLE", bold) );
        f3.setBorder(Rectangle.NO_BORDER);
        f3.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f3);
		
		Date now = new Date();
        DateFormat df = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");
        String fdate = df.format(now);
        
        PdfPCell f4 = new PdfPCell( new Paragraph(fdate, font) );
        f4.setBorder(Rectangle.NO_BORDER);
        f4.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f4);
        
        return footer;
	}
	
	public static void main(String[] args) {
		Midpac sched = new Midpac();
		// With fewer than two arguments it prints nothing; render errors go to standard error.
		if (args.length > 1) {
			try {
				sched.render( args[0], args[1] );
			} catch (ProformaException e) {
				System.err.println("Could not generate midpac.pdf: " + e.getMessage());
			}
		}
	}
}
