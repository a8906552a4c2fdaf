/*
 * Converts a tab-separated text file into XML, one Row element per kept line, wrapped in an Import
 * element. convertToXml reads each line and lets process pad or cut it to 31 columns and drop
 * lines whose first two columns are blank. It then serialises the kept rows one at a time with
 * XStream as windows-1252 bytes.
 */
package com.jalretra.proforma;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Text2XML {

	private static final String delimiter = "\t";
	
  private static int noOfCols = 31;
  
	public Text2XML() {
		super();
	}
	
	public void convertToXml(String inputFileName, String outputFileName){
		List rows = new ArrayList();
		Row row = null;
		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(inputFileName));
			String str;
			while ((str = in.readLine()) != null) {
				row = process(str);
				if(row != null){
					rows.add(row);
				}
			}
		}catch (IOException e) {e.printStackTrace();}
		finally {
			if (in != null) try { in.close(); } catch (IOException e) {e.printStackTrace();}
		}
		
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("Row",Row.class);
		
		File baseDir = new File(".");
		File outDir = new File(baseDir, "out");
		// The out directory is created under the working directory, but the file itself is
		// resolved from outputFileName against the working directory.
		outDir.mkdirs();
		File xmlfile = new File(baseDir,outputFileName);
		FileOutputStream out = null;
		try {
		   out = new FileOutputStream(xmlfile);
		   // The declaration is written by hand so that its encoding name matches the bytes that
		   // getBytes produces below.
		   out.write("<?xml version=\"1.0\" encoding=\"windows-1252\"?>".getBytes("windows-1252"));
		   out.write("<Import>".getBytes("windows-1252"));
		   // we want to add an XML string at a time - not list of Row objects
		   String xml;
		   for (int i=0; i<rows.size(); i++) {
		     xml = xstream.toXML(rows.get(i));
		     out.write(xml.getBytes("windows-1252"));
		   }
		   out.write("</Import>".getBytes("windows-1252"));		   
		} catch (IOException e) {
			System.err.println("failed to write output file: " + e.getMessage());
		} finally {
			if (out != null) try { out.close(); } catch (IOException e) {
				System.err.println("failed to close output file: " + e.getMessage());
			}
		}
	}
	
	public static Row process(String str){
		// use the split function that takes a string
		Row row = null;
		String pattern = "\t";
		// String.split drops trailing empty strings, so a line of only tabs yields no fields and
		// no row, while an empty line yields one empty field.
		String[] fields = str.split(pattern);
	
		if(fields.length > 0){
			String[]cols = new String[noOfCols];
			for(int i = 0; i < noOfCols; i++){
				cols[i] = "";
			}
			int index = 0;
			// Missing trailing columns stay "" and fields past the 31st are ignored; for example
			// "A\tB" gives cols[0]="A", cols[1]="B" and 29 empty columns.
			for(int j = 0; j < noOfCols; j++){
				if(index < fields.length)
					cols[j] = fields[index];
				index++;
			}
			boolean createRow = false;
			// A line is kept if either of its first two columns has non-blank text, so "\tX" still
			// becomes a row.
			if(cols[0].trim().length() > 0 || cols[1].trim().length() > 0)
				createRow = true;
			
			if(createRow){
				row = new Row();
				row.setField1(cols[0]);
				row.setField2(cols[1]);
				row.setField3(cols[2]);
				row.setField4(cols[3]);
				row.setField5(cols[4]);
				row.setField6(cols[5]);
				row.setField7(cols[6]);
				row.setField8(cols[7]);
				row.setField9(cols[8]);
				row.setField10(cols[9]);
				row.setField11(cols[10]);
				row.setField12(cols[11]);
				row.setField13(cols[12]);
				row.setField14(cols[13]);
				row.setField15(cols[14]);
				row.setField16(cols[15]);
				row.setField17(cols[16]);
				row.setField18(cols[17]);
				row.setField19(cols[18]);
				row.setField20(cols[19]);
				row.setField21(cols[20]);
				row.setField22(cols[21]);
				row.setField23(cols[22]);
				row.setField24(cols[23]);
				row.setField25(cols[24]);
				row.setField26(cols[25]);
				row.setField27(cols[26]);
				row.setField28(cols[27]);
				row.setField29(cols[28]);
				row.setField30(cols[29]);
				row.setField31(cols[30]);
			}
		}
		return row;
	}
	
}
