/*
 * Tests DateTime field access, arithmetic, serialization, formatting and parsing, the TimeSpan it
 * returns for differences, and the output of DateTime.main. at() builds a DateTime in the JVM's
 * default zone from a full year, a zero-based month, a day, an hour and a minute, and assertFields
 * reads those five fields back. One test interleaves calls on a second object in another zone with
 * calls on the first, to show that each object reads and writes its fields in its own zone.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Fields are written and read in each object's zone, set here to the JVM's default or chosen
 * to differ from it, and formats are pinned to GMT, so no result depends on the zone of the
 * machine.
 */
public class DateTimeTest
{
    /**
     * setTime takes the year minus 1900 and a zero-based month, as java.util.Date does, while
     * getYear is expected to return the full year.
     */
    private static DateTime at(int year, int month, int date, int hour, int minute)
    {
        DateTime dt = new DateTime();
        dt.setTimeZone(TimeZone.getDefault());
        dt.setTime(year - 1900, month, date, hour, minute);
        return dt;
    }

    private static void assertFields(DateTime dt, int year, int month, int date, int hours, int minutes)
    {
        assertEquals(year, dt.getYear());
        assertEquals(month, dt.getMonth());
        assertEquals(date, dt.getDate());
        assertEquals(hours, dt.getHours());
        assertEquals(minutes, dt.getMinutes());
    }

    @Test
    public void fieldsSettersAndArithmetic()
    {
        DateTime dt = at(2001, 0, 31, 11, 29);
        assertFields(dt, 2001, 0, 31, 11, 29);
        assertEquals(0, dt.getSeconds());
        assertEquals(0, dt.getMilliSeconds());
        assertEquals(3, dt.getDay());                  // a Wednesday

        dt.add(DateTime.MONTH, 1);                     // clamps to the end of February
        assertFields(dt, 2001, 1, 28, 11, 29);
        // From February, -2 months wraps to December of 2001.
        dt.roll(DateTime.MONTH, -2);                   // the year does not change
        assertFields(dt, 2001, 11, 28, 11, 29);
        // Rolling up from December wraps to January, and the year stays 2001.
        dt.roll(DateTime.MONTH, true);
        assertFields(dt, 2001, 0, 28, 11, 29);

        // Like setTime, setYear takes the year minus 1900, so 102 is 2002.
        dt.setYear(102);
        dt.setMonth(5);
        dt.setDate(15);
        dt.setHours(23);
        dt.setMinutes(59);
        dt.setSeconds(30);
        dt.setMilliSeconds(500);
        assertFields(dt, 2002, 5, 15, 23, 59);
        assertEquals(30, dt.getSeconds());
        assertEquals(500, dt.getMilliSeconds());

        // The copy keeps 23:59:30.500, so the value set to midnight can be compared with a later
        // time.
        DateTime copy = (DateTime) dt.clone();
        dt.setMidNight();
        assertFields(dt, 2002, 5, 15, 0, 0);
        assertEquals(0, dt.getMilliSeconds());
        assertTrue(dt.before(copy) && copy.after(dt) && dt.compareTo(copy) < 0);
        // Both step back from midnight of the 15th: one day to the 14th, then seven more to the
        // 7th, keeping 00:00.
        dt.set24HoursAgo();
        assertFields(dt, 2002, 5, 14, 0, 0);
        dt.set7DaysAgo();
        assertFields(dt, 2002, 5, 7, 0, 0);
        // equals holds against a fresh DateTime built for the same instant.
        assertEquals(at(2002, 5, 7, 0, 0), dt);
    }

    @Test
    public void keepsTimeWhenSerializedAndFieldsReadBackAsSet() throws Exception
    {
        // A fixed instant in milliseconds; the copy read back must equal it.
        DateTime dt = new DateTime(982872396325L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(dt);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(dt, back);

        DateTime d = at(2001, 1, 5, 23, 0);
        DateTime away = new DateTime();                 // leaves another zone on the shared calendar
        // Picks a zone whose raw offset differs from the default's: Asia/Tokyo when the default
        // has offset 0, GMT otherwise.
        away.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() == 0 ? "Asia/Tokyo" : "GMT"));
        // 1 January 2024 at 00:00 in that zone.
        away.setTime(124, 0, 1);
        // 23:00 rolled by two hours gives 01:00 on the same day, not on the next.
        d.roll(DateTime.HOUR_OF_DAY, 2);
        assertFields(d, 2001, 1, 5, 1, 0);
        // Setting the other object again between the calls on d checks that d's setHours still
        // works in d's own zone.
        away.setTime(124, 0, 1);
        d.setHours(5);
        assertFields(d, 2001, 1, 5, 5, 0);

        assertFields(away, 2024, 0, 1, 0, 0);           // fields are set and read in its own zone
        away.setDate(31);
        away.add(DateTime.MONTH, 1);                    // clamps to 29 February in its own zone
        away.setHours(23);
        assertFields(away, 2024, 1, 29, 23, 0);
        away.roll(DateTime.HOUR_OF_DAY, true);          // to 0 and back, within the day
        away.roll(DateTime.HOUR_OF_DAY, -1);
        assertFields(away, 2024, 1, 29, 23, 0);
        away.setLocale(Locale.US);
        // With a US locale, the medium-style text parses to 5 February 2001 at midnight.
        away.setTime("Feb 5, 2001");
        assertFields(away, 2001, 1, 5, 0, 0);
    }

    @Test
    public void formatsAndParsing() throws ParseException
    {
        DateTime dt = new DateTime(982872396325L);
        dt.setLocale(Locale.US);
        dt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals("Thu Feb 22 20:06:36 GMT 2001", dt.toString());
        assertEquals("22 Feb 2001 20:06:36 GMT", dt.toGMTString());

        dt.setTimeZone(TimeZone.getDefault());         // the zone parse gives the DateTime it builds
        dt.setTime("Feb 5, 2001");                     // medium style of the locale
        assertFields(dt, 2001, 1, 5, 0, 0);
        // parse returns a DateTime equal to the one set from the same text.
        assertEquals(dt, dt.parse("Feb 5, 2001"));
        try
        {
            // This text is not in the US medium style, so it throws ParseException; the check
            // below shows the earlier value is kept.
            dt.setTime("5.2.2001");
            throw new AssertionError("no ParseException");
        }
        catch (ParseException expected)
        {
        }
        assertFields(dt, 2001, 1, 5, 0, 0);
    }

    @Test
    public void timeDiffAndTimeSpan()
    {
        DateTime start = new DateTime(1000L);
        // end is 1 day, 3000 s and 500 ms after start. 3000 s is 50 min, so the span is 1 day, 0 h
        // and 50 min: 24 total hours and 1440 + 50 = 1490 total minutes.
        long end = 1000L + DateTime.ONE_DAY + 3000 * DateTime.ONE_SECOND + 500;
        TimeSpan span = new DateTime(end).getTimeDiff(start);
        // getTimeDiff does not depend on order: both directions give the same length.
        assertEquals(span.getTimeSpan(), start.getTimeDiff(end).getTimeSpan());
        assertEquals(1, span.getDays());
        assertEquals(0, span.getHours());
        assertEquals(50, span.getMinutes());
        assertEquals(0, span.getSeconds());
        assertEquals(24, span.getTotalHours());
        assertEquals(1490, span.getTotalMinutes());
        // toString here uses the total hours and leaves out the 500 ms.
        assertEquals("24 hours 50 minutes", span.toString());
        // Measured in days, the fraction keeps the milliseconds: 3000.5 s out of 86400.
        assertEquals(1.0 + 3000.5 / 86400, start.getTimeDiffInDays(end), 1e-9);

        // 49 h 1 s is 2 days and 1 h; toString gives the 49 total hours and the remaining second.
        span.setTimeSpan(49 * DateTime.ONE_HOUR + 1000);    // the cached parts are recomputed
        assertEquals(2, span.getDays());
        assertEquals(1, span.getHours());
        assertEquals("49 hours 1 second", span.toString());

        TimeSpan five = new TimeSpan(0, 0, 5, 0), eight = new TimeSpan(0, 0, 8, 0);
        // minus gives the size of the difference, 3 minutes, even though eight is the larger; add
        // gives 13 min = 780 s.
        assertEquals(3, five.minus(eight).getTotalMinutes());
        assertEquals(13 * 60, five.add(eight).getTotalSeconds());
        // A single unit of 1 is written in the singular.
        assertEquals("1 millisecond", new TimeSpan(1).toString());
    }

    @Test
    public void mainPrintsDatesAndSpan()
    {
        // Captures System.out while main runs; the finally block restores it even if main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            DateTime.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        String text = out.toString();
        // main's output must start with the GMT line and include the span and a zero millisecond
        // field.
        assertTrue(text, text.startsWith("GMT: ") && text.contains("span=") && text.contains("MilliSec=0"));
    }
}
