package com.jalretra.sched.view;

import static org.junit.Assert.assertEquals;

import com.jalretra.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.h2.tools.RunScript;
import org.junit.Test;

/**
 * C3: WebVoyageView's main on the README's demo data (stubs/sample/fss.sql) prints the web
 * bookable voyages from HON to LAX in the next 60 days, in departure order.
 */
public class WebVoyageViewTest {

    private static String at(int day, int hour) {
        Calendar c = new GregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, day);
        return new Timestamp(c.getTimeInMillis()).toString();
    }

    @Test
    public void printsTheVoyagesFromHonoluluToLosAngeles() throws Exception {
        Connection c = StandIn.connect("fss");
        try {
            RunScript.execute(c, new FileReader("stubs/sample/fss.sql"));
        } finally {
            c.close();
        }
        // a voyage that is not web bookable is not shown
        StandIn.sql("fss", "update mt_voyage set is_web_book_port = 'N' where vessel_id = 2 and number_code = '202'");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            WebVoyageView.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String n = System.getProperty("line.separator");
        assertEquals("101E HON - " + at(2, 16) + n + "     LAX - " + at(7, 8) + n + n
                + "102E HON - " + at(14, 16) + n + "     LAX - " + at(19, 8) + n + n, out.toString());
    }
}
