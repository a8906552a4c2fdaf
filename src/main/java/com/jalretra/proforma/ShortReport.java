/*
 * Renders the rows of a tab-file as landscape A4 PDF tables, splitting the data columns across
 * several pages. render reads the rows with TextReader, builds the static header and footer once,
 * and asks renderTable for one table per column window. renderTable gathers the VESSEL and VOYAGE
 * rows into column headings and passes every other row to renderData, which emits the cells.
 * rowCnt is instance state that is passed to each data row and never reset, so it keeps counting
 * across every page.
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

public class ShortReport extends Proforma{

	private static Logger log = Logger.getLogger(ShortReport.class);
	private static PdfPTable pageHeader;
	private static PdfPTable pageFooter;
	private static final int nbrOfColumns = 38;
	private int rowCnt = 0;
	private int columnsPerPage = 9;
	public ShortReport() {
		super();
	}

	public void render( String inputFileName, String outputFileName, String nameOfPdf) throws ProformaException {
		TextReader reader = new TextReader();
		List list = reader.read(inputFileName);

		Document document = new Document(PageSize.A4.rotate());
		document.setMargins(30, 30, 30, 30);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(outputFileName));
			// open the document
			document.open();

			pageHeader = renderHeader(nameOfPdf);
			pageFooter = renderFooter();
			// how many pages?
			int nbrOfPages = nbrOfColumns/columnsPerPage;
			// Column index 0 holds the row label and data indices run 1 to 37. The 38/9 = 4 full
			// windows cover 1–8, 9–16, 17–24 and 25–32, and each table has 9 columns counting the
			// label.
			int start = 1;
			int end = columnsPerPage;
			if(list !=null){
				for (int i = 0; i < nbrOfPages; i++) {
					if (isDataFound(list, start)) {
						document.add(pageHeader);
						document.add(renderTable(start, end, list));
						document.add(newParagraph);
						document.add(pageFooter);
						if(i < nbrOfPages-1)
							document.newPage();
					}
					// end is exclusive for data indices, so the next window starts at it and grows
					// by columnsPerPage-1, since one cell per row is the label.
					start = end;
					end += columnsPerPage-1;
				}
				// After four windows start is 33, so a last table holds indices 33 to 37 and is
				// built with 38-33+1 = 6 columns.
				if(start<nbrOfColumns){
					if(isDataFound(list,start)){
						document.newPage();
						document.add(pageHeader);
						document.add(renderTable(start, nbrOfColumns, list));
						document.add(newParagraph);
						document.add(pageFooter);
					}
				}
			}

		} catch (DocumentException de) {
			// Failures are logged and rethrown as ProformaException carrying only the message, and
			// the finally block closes the document either way.
			log.error(de.getMessage(), de);
			throw new ProformaException(de.getMessage());
		} catch (IOException ioe) {
			log.error(ioe.getMessage(), ioe);
			throw new ProformaException(ioe.getMessage());
		} finally {
			document.close();
		}
	}

	private void renderData(PdfPTable table, int start, int end,
            StringBuffer[] headers, String[] fields) throws DocumentException {
      if("DEPARTS".equals(fields[0]) || "ARRIVES".equals(fields[0])){

         PdfPCell header = renderGrayHeader(fields[0],columnsPerPage);
         table.addCell(header);
      }
   else if("WESTBOUND".equals(fields[0]) || "EASTBOUND".equals(fields[0])){
         // A direction row reads the headings gathered so far, so VESSEL and VOYAGE rows must come
         // earlier in the list. It emits a spacer, a black heading, an empty cell over the label
         // column and one heading per data index.
         PdfPCell tableHeader = renderBlackHeader(fields[0],columnsPerPage);
         table.addCell(renderBlankSpacing(columnsPerPage));
         table.addCell(tableHeader);
         for(int k = start; k < end; k++){
            if(k == start)
               table.addCell(" ");
            table.addCell(renderCell(headers[k].toString()));
         }
      }
      else{
         
         table.addCell(renderPlainLabel(fields[0],rowCnt));
         for(int k = start; k < end; k++){
            table.addCell(renderCell(fields[k],rowCnt));
         }
         rowCnt++;
      }
   }

	private PdfPTable renderTable(int start, int end, List list) throws DocumentException {
	   int columns = end-start+1;
      PdfPTable table = new PdfPTable(columns);
      table.setWidthPercentage(100f);
      StringBuffer[] headers = new StringBuffer[nbrOfColumns];
      for(int k = 0; k < nbrOfColumns; k++){
         headers[k] = new StringBuffer();
      }
      Row row = null;
      String[] fields;
      for(Iterator it = list.iterator();it.hasNext();){
         row = (Row) it.next();
         fields = getFields(row);
         if("VESSEL".equals(fields[0])){
            for(int k = start; k < end; k++){
               headers[k].append(fields[k]);
            }
         }
         else if("VOYAGE".equals(fields[0])){
            for(int k = start; k < end; k++){
               headers[k].append("\n"+fields[k]);
            }
         }
         else{
            renderData(table, start, end, headers, fields);
         }
      }
	    return table;
	}
  
  public static void main(String[] args){
    ShortReport pdf = new ShortReport();
    if(args.length > 3){
       try {
         pdf.render(args[0], args[1], args[2]+" "+args[3]);
      } catch (ProformaException e) {
      	System.err.println("Exception while generating " + args[1] + ": " + e.getMessage());
      }    
    }  
  }
	
}
