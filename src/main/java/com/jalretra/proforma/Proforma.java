/*
 * Shared groundwork for iText PDF schedule generators. It is an abstract page-event listener whose
 * handlers do nothing unless a subclass overrides them. It also provides builders for the header
 * table, the default footer, plain, shaded, bold and heading cells, and a helper that flattens a
 * Row into a 40-slot array. The four static fonts are shared by every instance and are reset by
 * init on each construction. The cell builders call each other through this, so a subclass
 * override of renderCell also changes the labels built by renderPlainLabel.
 */
package com.jalretra.proforma;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Implements every PdfPageEvent method with an empty body, so a subclass overrides only the events
 * it needs.
 */
public abstract class Proforma implements PdfPageEvent {

    /** Fonts **/
    protected static Font font = new Font(Font.HELVETICA);
    /**
     * Like font above, these are static and changed in init, so every subclass instance shares one
     * set of font objects.
     */
    protected static Font bold = new Font(Font.HELVETICA);
    protected static Font headerStyle = new Font(Font.HELVETICA);
    protected static Font dateStyle = new Font(Font.HELVETICA);


    /** Layout **/
    private static final int padding = 2;
    /**
     * Cell padding in points: 2 on every side, with the bottom raised to 3 in renderCell.
     */
    private static final int bottomPadding = 3;
    private static final int indent = 2;
    /**
     * Length of the array that getFields returns; indices 0 to 39 hold field1 to field40.
     */
    private static final int nbrOfFields=40;


    /** Document Constants **/
    protected static final String DEPARTS = "DEPARTS";
    protected static final String ARRIVES = "ARRIVES";
    protected static final String WESTBOUND = "WESTBOUND";
    protected static final String EASTBOUND = "EASTBOUND";
    protected static final String INTERMODAL = "INTERMODAL";
    protected static final String VESSEL = "VESSEL";
    protected static final String VOYAGE = "VOYAGE";
    protected static final String HEADER = "HEADER";

    protected static final String RETURN = "RETURN";
    protected static final String WESTBOUND_CONNECTIONS = "WESTBOUND CONNECTIONS";
    protected static final String WESTBOUND_CONTINUED = "WESTBOUND CONTINUED";

    private static final Color ltGray = new Color(239,239,239);
    /**
     * A single character; Palau also uses it as the character that replaces spaces.
     */
    protected static final String newLine = "\n";
    /**
     * One shared paragraph holding a single space, reused by every blank spacing cell.
     */
    protected static final Paragraph newParagraph = new Paragraph(" ");

    public Proforma() {
        init();
    }

    /**
     * Runs on every construction and, because the fonts are static, resets them to 8-point body,
     * 8-point bold, 10-point bold header and 10-point bold-italic date styles.
     */
    private void init() {
        font.setSize(8F);
        bold.setSize(8F);
        bold.setStyle(Font.BOLD);

        headerStyle.setSize(10F);
        headerStyle.setStyle(Font.BOLD);

        dateStyle.setSize(10F);
        dateStyle.setStyle(Font.BOLDITALIC);
    }

    /**************************
     *
     *  renderHeader
     *
     *  renders the header of the document
     *
     *************************/
    protected PdfPTable renderHeader(String name)
       throws DocumentException, IOException {

        // Borderless two-column table at full width, with the logo on the left and the name in
        // right-aligned 10-point bold. The image path is the ImageDirectory value concatenated
        // directly with Logo from the PdfConfig bundle, so the directory value must end with a
        // separator. A missing key makes ResourceBundle throw MissingResourceException.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        // attach the logo, its location comes from PdfConfig
        String dir = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig").getString("ImageDirectory");
        String logo = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig").getString("Logo");
        Image jpg = Image.getInstance(dir + logo);
        // Scales the logo to 35% of its natural size.
        jpg.scalePercent(35F);
        PdfPCell headerCell1 = new PdfPCell(jpg);
        headerCell1.setBorder(Rectangle.NO_BORDER);
        table.addCell(headerCell1);

        Paragraph paragraph = new Paragraph(name, headerStyle);
        PdfPCell headerCell2 = new PdfPCell(paragraph);
        headerCell2.setBorder(Rectangle.NO_BORDER);
        headerCell2.setHorizontalAlignment(Element.ALIGN_RIGHT);

        table.addCell(headerCell2);
        return table;
    }

    /************************
     *
     * renderFooter
     *     default for derived
     *     classes
     *
     ************************/
    protected PdfPTable renderFooter() throws DocumentException, IOException {
        // Default footer: three full-width columns over two rows, aligned left, center and right.
        // The middle cell of the second row is the creation time in MM-dd-yyyy HH:mm:ss, default
        // time zone, in bold italic.
        PdfPTable footer = new PdfPTable(3);
        footer.setWidthPercentage(100);
        // first row
        PdfPCell f1 = new PdfPCell(new Paragraph("CUSTOMER SERVICE",headerStyle));
        f1.setBorder(Rectangle.NO_BORDER);
        footer.addCell(f1);

        PdfPCell f2 = new PdfPCell(new Paragraph("WWW.SHIPPING.EXAMPLE",headerStyle));
        f2.setBorder(Rectangle.NO_BORDER);
        f2.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f2);

        PdfPCell f3 = new PdfPCell(new Paragraph("INTERMODAL SERVICE",headerStyle));
        f3.setBorder(Rectangle.NO_BORDER);
        f3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.addCell(f3);

        // second row
        PdfPCell f4 = new PdfPCell(new Paragraph("(800)555-0100",headerStyle));
        f4.setBorder(Rectangle.NO_BORDER);
        footer.addCell(f4);

        Date now = new Date();
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        String fdate = df.format(now);

        PdfPCell f5 = new PdfPCell(new Paragraph(fdate, dateStyle));
        f5.setBorder(Rectangle.NO_BORDER);
        f5.setHorizontalAlignment(Element.ALIGN_CENTER);
        footer.addCell(f5);

        PdfPCell f6 = new PdfPCell(new Paragraph("(800)555-0101",headerStyle));
        f6.setBorder(Rectangle.NO_BORDER);
        f6.setHorizontalAlignment(Element.ALIGN_RIGHT);

        footer.addCell(f6);

        return footer;
    }



    /************************
     *
     *    renderCell
     *       renders a single cell
     *       for all non shaded rows
     *
     ************************/
    protected PdfPCell renderCell(String s)
    throws DocumentException {
        // Unshaded cell: 8-point font, centered, padding 2 with 3 at the bottom; Palau overrides
        // it with a smaller font and padding.
        PdfPCell cell = new PdfPCell(new Paragraph(s,font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(Proforma.padding);
        cell.setPaddingBottom(Proforma.bottomPadding);
        return cell;
    }

    /************************
     *
     *    renderCell
     *       renders a single cell
     *
     ************************/
    protected PdfPCell renderCell(String s,int rowCnt)
    throws DocumentException {
        // Odd rowCnt values get the light gray background, so rows 0, 2 and 4 stay white while
        // rows 1, 3 and 5 are shaded.
        PdfPCell cell = new PdfPCell(new Paragraph(s,font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(Proforma.padding);
        cell.setPaddingBottom(Proforma.bottomPadding);
        if(rowCnt % 2 == 1) {
            cell.setBackgroundColor(new Color(239,239,239));
        }
        return cell;
    }

    /************************
     *
     *    renderBold
     *       renders a single bold cell
     *
     ************************/
    protected PdfPCell renderBold(String s)
    throws DocumentException {
        // Bold centered cell with padding 2 and no separate bottom padding; renderGrayHeader
        // builds on it.
        PdfPCell cell = new PdfPCell(new Paragraph(s,bold));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(Proforma.padding);
        return cell;
    }

    /*****************************
     *
     *  renderGrayHeader
     *
     ****************************/
    protected PdfPCell renderGrayHeader(String s,int nbrOfColumns)
       throws DocumentException {
        // Full-width section heading: colspan equals the column count passed in, and the gray
        // (192) is darker than shaded rows (239). It is left-aligned with a 2-point indent.
        PdfPCell label = this.renderBold(s);
        label.setColspan(nbrOfColumns);
        label.setBackgroundColor(new Color(192,192,192));
        label.setHorizontalAlignment(Element.ALIGN_LEFT);
        label.setIndent(indent);
        return label;
    }

    /*******************
     *
     *  renderBlackHeader
     *
     ******************/
    protected PdfPCell renderBlackHeader(String s,int nbrOfColumns)
        throws DocumentException {
        // Creates its own white 9-point bold font on each call, leaving the shared static fonts
        // unchanged.
        Font whiteBold = new Font(Font.HELVETICA);
        whiteBold.setColor(Color.WHITE);
        whiteBold.setSize(9f);
        whiteBold.setStyle(Font.BOLD);
        PdfPCell cell = new PdfPCell(new Paragraph(s,whiteBold));
        cell.setColspan(nbrOfColumns);
        cell.setBackgroundColor(Color.BLACK);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /*************************
     *
     *  renderPlainLabel
     *
     ************************/
    protected PdfPCell renderPlainLabel(String s)
        throws DocumentException {
        // Row label built through this.renderCell, so a subclass's font and padding apply. It is
        // left-aligned, indented by 2 and kept on one line by setNoWrap.
        PdfPCell label = this.renderCell(s);
        label.setHorizontalAlignment(Element.ALIGN_LEFT);
        label.setIndent(indent);
        label.setNoWrap(true);
        return label;
    }


    /*************************
     *
     * renderPlainLabel
     *
     ************************/
    protected PdfPCell renderPlainLabel(String s,int rowCnt) throws DocumentException {
        // Same as the one-argument label plus the odd-row shading used by renderCell(String, int),
        // so a label matches the data cells in its row.
        PdfPCell label = this.renderCell(s);
        label.setHorizontalAlignment(Element.ALIGN_LEFT);
        label.setIndent(indent);
        label.setNoWrap(true);
        if(rowCnt % 2 == 1) {
            label.setBackgroundColor(new Color(239,239,239));
        }
        return label;
    }

    /**********************
     *
     *  renderBlankSpacing
     *
     **********************/
    protected PdfPCell renderBlankSpacing(int nbrOfColumns)
        throws DocumentException {
        // Borderless spacer spanning nbrOfColumns; its only content is the shared single-space
        // paragraph, so it adds one empty line of height.
        PdfPCell blank = new PdfPCell(newParagraph);
        blank.setBorder(0);
        blank.setColspan(nbrOfColumns);
        return blank;
    }

    /************************
     *
     *    getFields
     *
     ***********************/
    protected String[] getFields(Row row) {
        // Copies the 40 getters in order: getField1 lands in index 0, which callers treat as the
        // row label, and getField2 onward fill indices 1 to 39, the data columns.
        String[] fields = new String[nbrOfFields];
        fields[0] = row.getField1();
        fields[1] = row.getField2();
        fields[2] = row.getField3();
        fields[3] = row.getField4();
        fields[4] = row.getField5();
        fields[5] = row.getField6();
        fields[6] = row.getField7();
        fields[7] = row.getField8();
        fields[8] = row.getField9();
        fields[9] = row.getField10();
        fields[10] = row.getField11();
        fields[11] = row.getField12();
        fields[12] = row.getField13();
        fields[13] = row.getField14();
        fields[14] = row.getField15();
        fields[15] = row.getField16();
        fields[16] = row.getField17();
        fields[17] = row.getField18();
        fields[18] = row.getField19();
        fields[19] = row.getField20();
        fields[20] = row.getField21();
        fields[21] = row.getField22();
        fields[22] = row.getField23();
        fields[23] = row.getField24();
        fields[24] = row.getField25();
        fields[25] = row.getField26();
        fields[26] = row.getField27();
        fields[27] = row.getField28();
        fields[28] = row.getField29();
        fields[29] = row.getField30();
        fields[30] = row.getField31();
        fields[31] = row.getField32();
        fields[32] = row.getField33();
        fields[33] = row.getField34();
        fields[34] = row.getField35();
        fields[35] = row.getField36();
        fields[36] = row.getField37();
        fields[37] = row.getField38();
        fields[38] = row.getField39();
        fields[39] = row.getField40();
        return fields;
    }


    /*************************
     *
     *  isDataFound
     *
     ***********************/
    protected boolean isDataFound(List list,int column) {
        // Returns true as soon as some VESSEL row has non-blank text at the given index, ending
        // the scan early. Rows with other labels are ignored, null or whitespace values count as
        // empty, and an index of 40 or more yields false. Palau calls it with 13 to decide whether
        // the last narrow page is needed.
        boolean found = false;
        Iterator it = list.iterator();
        while(it.hasNext() && found==false) {
            Row row = (Row) it.next();
            String[] fields = this.getFields(row);
            if(Proforma.VESSEL.equals(fields[0])) {
                if(column < fields.length) {
                    String value = fields[column];
                    if(value != null) {
                        if(value.trim().length() > 0) {
                            found = true;
                        }
                    }
                }
            }
        }
        return found;
    }

    // unimplemented methods page event
    public void onChapter(PdfWriter writer, Document document,
        float paragraphPosition, Paragraph title) {}
    public void onChapterEnd(PdfWriter writer, Document document,
        float paragraphPosition) {}
    /**
     * The close, open and start-page handlers are empty here; Palau overrides them to print the
     * page numbers.
     */
    public void onCloseDocument(PdfWriter writer, Document document) {}
    public void onEndPage(PdfWriter writer, Document document) {}
    public void onGenericTag(PdfWriter writer,
         Document document,
         Rectangle rect,
         String text) {}
    public void onOpenDocument(PdfWriter writer, Document document) {}
    public void onParagraph(PdfWriter writer, Document document,
        float paragraphPosition) {}
    public void onParagraphEnd(PdfWriter writer, Document document,
        float paragraphPosition) {}
    public void onSection(PdfWriter writer, Document document,
        float paragraphPosition, int depth, Paragraph title) {}
    public void onSectionEnd(PdfWriter writer, Document document,
        float paragraphPosition) {}
    public void onStartPage(PdfWriter writer, Document document) {}
}
