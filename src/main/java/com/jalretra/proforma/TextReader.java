package com.jalretra.proforma;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a tab-separated text file into Row objects of 40 fields each.
 */
public class TextReader {

	private static final String delimiter = "\t";

	private static int noOfCols = 40;

	public TextReader() {
		super();
	}
	
	/**
	 * Never returns null. On a read error the stack trace is printed and the rows read so far are
	 * returned, possibly none.
	 */
	public List read(String inputFileName){
		List rows = new ArrayList();
		Row row = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(inputFileName));
			String str;
			while ((str = in.readLine()) != null) {
				row = process(str);
				if(row != null){
					rows.add(row);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

	public static Row process(String str) {
		// use the split function that takes a string
		Row row = null;
		String pattern = "\t";
		// split drops trailing empty strings, so a line of only tabs yields no fields and null.
		String[] fields = str.split(pattern);
		if(fields.length > 0){
			String[] cols = new String[noOfCols];
			for (int i = 0; i < noOfCols; i++) {
				cols[i] = "";
			}
			int index = 0;
			// Missing columns stay "" and fields past the 40th are dropped, so every Row gets all
			// 40 fields set.
			for (int j = 0; j < noOfCols; j++) {
				if (index < fields.length)
					cols[j] = fields[index];
				index++;
			}
			boolean createRow = false;
			// Lines whose first two columns are both blank are skipped.
			if (cols[0].trim().length() > 0 || cols[1].trim().length() > 0)
				createRow = true;

			if (createRow) {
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
				row.setField32(cols[31]);
				row.setField33(cols[32]);
				row.setField34(cols[33]);
				row.setField35(cols[34]);
				row.setField36(cols[35]);
				row.setField37(cols[36]);
				row.setField38(cols[37]);
				row.setField39(cols[38]);
				row.setField40(cols[39]);
			}
		}
		return row;
	}

}
