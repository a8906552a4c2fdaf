/*
 * HAWAII, GUAM, ISLANDS and MIDPAC are the inputs. Each row is a label followed by tab-ended
 * cells, one per sailing, with section headers and blank lines between blocks. text writes an
 * array to a temporary file, and each renderer turns that file into a PDF under the temporary
 * folder. content joins all pages' content streams, and assertShows looks for each string as a
 * parenthesised PDF literal. GenerateProforma is also checked: it picks a renderer from the PDF
 * name and writes under the configured output directory.
 */
package com.jalretra.proforma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.ProformaException;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each command-line proforma program turns a small itinerary text file, laid out as the
 * itinerary writers write it (tab-separated, CRLF), into a PDF; the PDF's page content is read
 * back with iText and searched for the shown strings.
 */
public class ProformaProgramsTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is removed afterwards. Input texts
     * and most output PDFs are kept there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String T = "\t";

    /**
     * VESSEL and VOYAGE rows name two sailings, followed by a westbound and an eastbound block.
     * Each block has a DEPARTS port row and an ARRIVES port row with one date per sailing.
     */
    private static final String[] HAWAII = {
        "VESSEL" + T + "MAUNA LEI" + T + "LURLINE" + T,
        "VOYAGE" + T + "101" + T + "202" + T,
        "WESTBOUND", "", "DEPARTS",
        "SEATTLE" + T + "Mon 03/04" + T + "Tue 03/12" + T,
        "", "ARRIVES",
        "HONOLULU" + T + "Wed 03/13" + T + "Thu 03/21" + T,
        "", "EASTBOUND", "", "DEPARTS",
        "HONOLULU" + T + "Sat 03/16" + T + "Sun 03/24" + T,
        "", "ARRIVES",
        "OAKLAND" + T + "Sat 03/23" + T + "Sun 03/31" + T };

    /**
     * Adds an INTERMODAL block before the westbound sailing. It also has a VESSEL CONNECTION /
     * VOYAGE CONNECTION pair whose WESTBOUND CONNECTIONS block lists the connecting departures.
     */
    private static final String[] GUAM = {
        "VESSEL" + T + "GUAM TRADER" + T + "PACIFIC STAR" + T,
        "VOYAGE" + T + "31" + T + "32" + T,
        "INTERMODAL",
        "CHICAGO" + T + "Tue 02/27" + T + "Tue 03/05" + T,
        "", "WESTBOUND", "", "DEPARTS",
        "LOS ANGELES" + T + "Mon 03/04" + T + "Mon 03/11" + T,
        "", "ARRIVES",
        "GUAM" + T + "Fri 03/22" + T + "Fri 03/29" + T,
        "",
        "VESSEL CONNECTION" + T + "NORTH WIND" + T + "SOUND RUNNER" + T,
        "VOYAGE CONNECTION" + T + "7" + T + "8" + T,
        "WESTBOUND CONNECTIONS", "", "DEPARTS",
        "PORTLAND" + T + "Wed 02/28" + T + "Wed 03/06" + T,
        "", "EASTBOUND", "", "DEPARTS",
        "GUAM" + T + "Mon 03/25" + T + "Mon 04/01" + T };

    /**
     * The VVD row and the GUAM and KOROR rows hold two entries per cell joined by ";", such as
     * "ISLAND_HOPPER 5W;ATOLL 6W". KOROR's second entry is blank after "; ".
     */
    private static final String[] ISLANDS = {
        "VESSEL" + T + "GUAM TRADER" + T + "PACIFIC STAR" + T,
        "VOYAGE" + T + "31" + T + "32" + T,
        "WESTBOUND MAINLAND CONNECTIONS", "", "DEPARTS",
        "LOS ANGELES" + T + "Mon 03/04" + T + "Mon 03/11" + T,
        "",
        "VESSEL CONNECTION" + T + "NORTH WIND" + T + "SOUND RUNNER" + T,
        "VOYAGE CONNECTION" + T + "7" + T + "8" + T,
        "WESTBOUND CONNECTIONS FOR GUAM VESSELS", "", "DEPARTS",
        "SEATTLE" + T + "Thu 02/29" + T + "Thu 03/07" + T,
        "", "WESTBOUND MICRONESIA ISLAND CONNECTIONS",
        "VVD" + T + "ISLAND_HOPPER 5W;ATOLL 6W" + T + "ISLAND_HOPPER 7W;ATOLL 8W" + T,
        "DEPARTS",
        "GUAM" + T + "Sat 03/23;Sun 03/24" + T + "Sat 03/30;Sun 03/31" + T,
        "", "ARRIVES",
        "KOROR" + T + "Tue 03/26; " + T + "Tue 04/02; " + T };

    /**
     * After WESTBOUND CONNECTIONS come a second VESSEL/VOYAGE pair and a HEADER line, then the
     * connecting port row.
     */
    private static final String[] MIDPAC = {
        "VESSEL" + T + "ISLAND MAID" + T + "ISLAND MAID" + T,
        "VOYAGE" + T + "41" + T + "42" + T,
        "WESTBOUND", "", "DEPARTS",
        "HONOLULU" + T + "Mon 03/04" + T + "Mon 03/18" + T,
        "", "ARRIVES",
        "MAJURO" + T + "Sat 03/09" + T + "Sat 03/23" + T,
        "", "WESTBOUND CONNECTIONS", "", "DEPARTS",
        "VESSEL" + T + "MATSONIA" + T + "LURLINE" + T,
        "VOYAGE" + T + "204" + T + "202" + T,
        "HEADER",
        "LOS ANGELES" + T + "Sat 02/24" + T + "Sat 03/09" + T };

    @Test
    public void shortReportRendersBothDirections() throws Exception {
        File pdf = tmp.newFile("haw_s.pdf");
        // "Mon 03/04" from the first cell and "Sun 03/31" from the last show that both sailings
        // and both directions were read.
        new ShortReport().render(text(HAWAII), pdf.getPath(), "HAWAII SERVICE");
        String s = content(pdf);
        assertShows(s, new String[] {"HAWAII SERVICE", "WESTBOUND", "EASTBOUND", "MAUNA LEI", "202",
                                     "SEATTLE", "Mon 03/04", "Sun 03/31", "WWW.SHIPPING.EXAMPLE"});
    }

    @Test
    public void guamRendersTheConnectionHeaders() throws Exception {
        File pdf = tmp.newFile("guam_s.pdf");
        new Guam().render(text(GUAM), pdf.getPath(), "GUAM SERVICE");
        String s = content(pdf);
        // The same input fits on one page here, whereas GuamIntermodal below gives two.
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
        assertShows(s, new String[] {"GUAM SERVICE", "WESTBOUND CONNECTIONS", "NORTH WIND", "SOUND RUNNER",
                                     "PORTLAND", "Wed 03/06", "GUAM TRADER", "Mon 04/01",
                                     "WWW.SHIPPING-LINE.EXAMPLE"});
    }

    @Test
    public void guamIntermodalStartsWestboundOnItsOwnPage() throws Exception {
        File pdf = tmp.newFile("guam.pdf");
        new GuamIntermodal().render(text(GUAM), pdf.getPath(), "GUAM INTERMODAL");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        // Pages are read separately to see where the break falls. ISO-8859-1 maps each byte to one
        // char, so literals survive unchanged.
        String first = new String(reader.getPageContent(1), "ISO-8859-1");
        String second = new String(reader.getPageContent(2), "ISO-8859-1");
        assertShows(first, new String[] {"GUAM INTERMODAL", "INTERMODAL", "CHICAGO", "Tue 03/05", "PACIFIC STAR"});
        assertShows(second, new String[] {"WESTBOUND", "LOS ANGELES", "WESTBOUND CONNECTIONS", "NORTH WIND",
                                          "EASTBOUND", "Mon 03/25"});
        // LOS ANGELES, the westbound departure row, must be absent from page 1, which shows that
        // the westbound block starts on page 2.
        assertTrue(first.indexOf("(LOS ANGELES)") < 0);
    }

    @Test
    public void intermodalStartsWestboundOnItsOwnPage() throws Exception {
        File pdf = tmp.newFile("haw.pdf");
        // Inserts an INTERMODAL header and a DENVER row after VESSEL and VOYAGE. From 17 rows the
        // array grows to 19, and HAWAII's 15 rows from index 2 move to indices 4 to 18.
        String[] lines = new String[HAWAII.length + 2];
        lines[0] = HAWAII[0];
        lines[1] = HAWAII[1];
        lines[2] = "INTERMODAL";
        lines[3] = "DENVER" + T + "Fri 03/01" + T + "Sat 03/09" + T;
        System.arraycopy(HAWAII, 2, lines, 4, HAWAII.length - 2);
        new Intermodal().render(text(lines), pdf.getPath(), "HAWAII INTERMODAL");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertShows(new String(reader.getPageContent(1), "ISO-8859-1"),
                    new String[] {"HAWAII INTERMODAL", "INTERMODAL", "DENVER", "Sat 03/09", "LURLINE"});
        assertShows(new String(reader.getPageContent(2), "ISO-8859-1"),
                    new String[] {"WESTBOUND", "HONOLULU", "Thu 03/21", "EASTBOUND"});
    }

    @Test
    public void palauSplitsPairedDatesAndVvds() throws Exception {
        File pdf = tmp.newFile("palau.pdf");
        // No title is passed, so "Palau/FSM Schedule" and the "Page 1 of " footer come from the
        // program itself.
        new Palau().render(text(ISLANDS), pdf.getPath());
        String s = content(pdf);
        assertShows(s, new String[] {"Palau/FSM Schedule", "WESTBOUND MAINLAND CONNECTIONS",
                                     "WESTBOUND CONNECTIONS FOR GUAM VESSELS", "SOUND RUNNER",
                                     "ATOLL", "5W", "8W", "Sat 03/23", "Sun 03/24", "KOROR", "Tue 04/02",
                                     "Page 1 of "});
        assertTrue("a paired cell is split at ';'", s.indexOf("(Sat 03/23;Sun 03/24)") < 0);
    }

    @Test
    public void micronesiaSplitsPairedDatesAndVvds() throws Exception {
        File pdf = tmp.newFile("micronesiaSchedule.pdf");
        // A clone keeps ISLANDS unchanged for the Palau test and only replaces the first section
        // header.
        String[] lines = (String[]) ISLANDS.clone();
        lines[2] = "WESTBOUND GUAM VESSELS";
        new Micronesia().render(text(lines), pdf.getPath());
        String s = content(pdf);
        assertShows(s, new String[] {"Micronesian Islands Schedule", "WESTBOUND GUAM VESSELS",
                                     "WESTBOUND CONNECTIONS FOR GUAM VESSELS", "NORTH WIND",
                                     "ATOLL", "6W", "Sat 03/30", "Sun 03/31", "KOROR", "Tue 03/26"});
        assertTrue(s.indexOf("(Sat 03/30;Sun 03/31)") < 0);
    }

    @Test
    public void midpacPrintsConnectionVesselsUnderHeader() throws Exception {
        File pdf = tmp.newFile("midpac.pdf");
        // MATSONIA and 204 must appear, so the second VESSEL/VOYAGE pair under WESTBOUND
        // CONNECTIONS is printed.
        new Midpac().render(text(MIDPAC), pdf.getPath());
        String s = content(pdf);
        assertShows(s, new String[] {"MID-PACIFIC SCHEDULE", "WESTBOUND CONNECTIONS", "ISLAND MAID",
                                     "MAJURO", "Sat 03/23", "MATSONIA", "204", "LOS ANGELES", "Sat 02/24"});
    }

    @Test
    public void generateProformaRoutesByPdfName() throws Exception {
        // generate writes into OutputDirectory from the PdfConfig bundle, not the temporary
        // folder. The file is deleted before and after so that neither an earlier run nor this one
        // leaves a file that affects the next.
        File pdf = new File(ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig")
                            .getString("OutputDirectory"), "guam_s.pdf");
        pdf.delete();
        try {
            // Only the output name guam_s.pdf tells GenerateProforma to use the Guam program.
            new GenerateProforma().generate(text(GUAM), "guam_s.pdf", "GUAM SERVICE");
            // Guam's own footer, not the default one ShortReport uses
            assertShows(content(pdf), new String[] {"GUAM SERVICE", "WWW.SHIPPING-LINE.EXAMPLE", "NORTH WIND"});
        } finally {
            pdf.delete();
        }
    }

    @Test
    public void generateProformaReportsAMissingInputFile() throws Exception {
        // A path inside the temporary folder that is never created.
        String missing = new File(tmp.getRoot(), "absent.txt").getPath();
        try {
            new GenerateProforma().generate(missing, "haw_s.pdf", "HAWAII SERVICE");
            fail("a missing input file must fail");
        } catch (ProformaException e) {
            // The expected message is the prefix "Could not generate Internet Schedules: "
            // followed by the PDF library's no-pages message, not a file-not-found message.
            assertEquals("Could not generate Internet Schedules: The document has no pages.", e.getMessage());
        } finally {
            // Deleted in finally because the output file may have been created before the failure.
            new File(ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig")
                     .getString("OutputDirectory"), "haw_s.pdf").delete();
        }
    }

    private String text(String[] lines) throws IOException {
        // Every call makes a new uniquely named file. Each line, the last included, ends in CRLF,
        // written in the default charset.
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        for (int i = 0; i < lines.length; i++) {
            w.write(lines[i] + "\r\n");
        }
        w.close();
        return f.getPath();
    }

    /** Every page's content stream, where iText writes shown text as "(text)Tj". */
    public static String content(File pdf) throws IOException {
        // PdfReader numbers pages from 1. Each page is decoded one char per byte and appended, so
        // a string is found whatever page it is on.
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuffer sb = new StringBuffer();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            sb.append(new String(reader.getPageContent(p), "ISO-8859-1"));
        }
        return sb.toString();
    }

    public static void assertShows(String content, String[] shown) {
        for (int i = 0; i < shown.length; i++) {
            // The parentheses make a match cover a whole literal, so "(GUAM)" does not match
            // inside "(GUAM SERVICE)".
            assertTrue("PDF shows " + shown[i], content.indexOf("(" + shown[i] + ")") >= 0);
        }
    }
}
