package com.fenbetix.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateTime holds a point in time as milliseconds since 1970 and offers
 * calendar-style accessors and arithmetic on it.
 *
 * Time units used in this class are millisecond and day.
 */
public class DateTime implements Serializable, Cloneable, Comparable
{
    public static final long	ONE_SECOND		= 1000;
    public static final long	ONE_MINUTE		= 60000;
    public static final long	ONE_HOUR		= 3600000;
    /**
     * ONE_DAY = 24 × 3,600,000 ms = 86,400,000; ONE_WEEK is seven of these.
     */
    public static final long	ONE_DAY			= 86400000;
    public static final long	ONE_WEEK		= 604800000;
    
    /**
     * Read once at class load. A later TimeZone.setDefault does not change this value, or the zone
     * given to objects created afterwards.
     */
    public static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();
    public static final Locale DEFAULT_LOCALE	= Locale.getDefault();
    public static final int DEFAULT_DATE_FORMAT = DateFormat.MEDIUM;
    
    public final static int DATE_STYLE_FULL = DateFormat.FULL;
    public final static int DATE_STYLE_LONG = DateFormat.LONG;
    public final static int DATE_STYLE_MEDIUM = DateFormat.MEDIUM;
    public final static int DATE_STYLE_SHORT = DateFormat.SHORT;
    
    
    /**
     * Field value indicating year.
     */
    public final static int YEAR		= Calendar.YEAR;

    /**
     * Field value indicating month, 0-based.
     */
    public final static int MONTH		= Calendar.MONTH;

    /**
     * Field value indicating weekOfYear
     */
    public final static int WEEK_OF_YEAR	= Calendar.WEEK_OF_YEAR;

    /**
     * Field value indicating weekOfMonth
     */
    public final static int WEEK_OF_MONTH	= Calendar.WEEK_OF_MONTH;

    public final static int DATE			= Calendar.DATE;
    public final static int DAY_OF_MONTH	= Calendar.DAY_OF_MONTH;
    public final static int DAY_OF_YEAR	= Calendar.DAY_OF_YEAR;
    public final static int DAY_OF_WEEK	= Calendar.DAY_OF_WEEK;
    public final static int DAY_OF_WEEK_IN_MONTH = Calendar.DAY_OF_WEEK_IN_MONTH;
    public final static int AM_PM		= Calendar.AM_PM;
    public final static int HOUR		= Calendar.HOUR;
    public final static int HOUR_OF_DAY	= Calendar.HOUR_OF_DAY;
    public final static int MINUTE		= Calendar.MINUTE;
    public final static int SECOND		= Calendar.SECOND;
    public final static int MILLISECOND	= Calendar.MILLISECOND;
    
    /**
     * Only this field holds the time; equals, hashCode and compareTo look at nothing else.
     */
    private long	millis;	// milliseconds from 1970

    /**
     * Shared by every DateTime. Calendar keeps mutable state, so each use sets its time first and
     * runs inside synchronized(calendar). It also keeps whatever time zone the last user set.
     */
    private static TimeAccessibleCalendar	calendar = new TimeAccessibleCalendar();  // calendar instance that supports
													      // set time via long.  All
													      // accesses to the calendar is
													      // through synchronized block.
    private TimeZone	timeZone = DEFAULT_TIMEZONE;
    private Locale		locale	= DEFAULT_LOCALE;
    private int			dateStyle = DEFAULT_DATE_FORMAT;

    public DateTime()
    {
        millis = System.currentTimeMillis();
    }
    
    public DateTime(long time)
    {
        millis = time;
    }

    public DateTime(Date date)
    {
        millis = date.getTime();
    }

    /**
     * Sets time to the same as the specified DateTime object.
     *
     * @param t the specified DateTime object
     */
    public void setTime(DateTime t)
    {
        millis = t.getTime();
    }

    /**
     * Sets time to the specified time.
     *
     * @param t time that is since 1970, 00:00:00, GMT
     */
    public void setTime(long t)
    {
        millis = t;
    }
    
    /**
     * Sets time with year, month, and date.
     * 00:00:00 is the default for time
     *
     * year: the year is counted from 1900, so 100 means 2000.
     *
     *
     * @param year year of date
     * @param month month of date (0-11)
     * @param date day of date
     */
    public void setTime(int year , int month , int date)
    {
        setTime(year, month, date, 0, 0, 0);
    }

    
    /**
     * setTime(int, int, int) plus hour and minute of time
     */
    public void setTime(int year, int month, int date, int hour, int minute)
    {
        setTime(year, month, date, hour, minute, 0);
    }

    
    /**
     * setTime(int, int, int) plus hour, minute, and second of time.
     * Access to the shared calendar is synchronized.
     */
    public void setTime(int year, int month, int date, int hour, int minute, int second)
    {
        synchronized (calendar)
        {
            // clear() comes first so fields not passed here, such as milliseconds, are zero
            // instead of left over from an earlier use.
            calendar.clear();
            // The fields are read in this object's zone, not the one the shared calendar last
            // held.
            calendar.setTimeZone(timeZone);
            // Year is an offset from 1900 and month is 0-based: (101, 1, 5) means 5 February 2001.
            calendar.set(year+ 1900, month, date, hour, minute, second);
            millis = calendar.getTimeInMillis();
        }
    }

    public void setTime(String date) throws ParseException
    {
        // Parses a date only, using dateStyle, locale and timeZone. On ParseException millis stays
        // unchanged.
        DateFormat	formatter =  DateFormat.getDateInstance(dateStyle, locale);
        formatter.setTimeZone(timeZone);
        millis = formatter.parse(date).getTime();
    }
    
    /**
     * Sets time to current system time.
     */
    public void setCurrentTime()
    {
        millis = System.currentTimeMillis();
    }
    
    /**
     *  Clone a complete copy of this object
     *
     * @return A complete replica of this DateTime
     */
    public Object clone()
    {
        // This is a shallow copy: millis is copied, while the timeZone and locale references are
        // shared.
        DateTime	t = null;
        try
        {
            t = (DateTime) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        
        return t;
    }

    /**
     * Returns milliseconds since 1970.
     */
    public long getTime()
    {
        return millis;
    }

    
    /**
     * Returns system current DateTime.
     */
    public static DateTime getCurrentTime()
    {
        return new DateTime();
    }

    
    /**
     * Print a string in the format like "Thu Feb 25 10:01:35 GMT 2002",
     * using this object's locale and time zone.
     */
    public String toString()
    {
        Object	obj = null;
        
        // A new formatter is made on each call, because SimpleDateFormat is not safe to share
        // across threads.
        DateFormat	simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", locale);
        synchronized (simpleDateFormat)
        {
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat.format(new Date(millis));
        }
    }
    
    /**
     * Returns the time in the GMT time zone, in the format like
     * "25 Feb 2002 10:01:35 GMT".
     */
    public String toGMTString()
    {
        DateFormat	dateFormat = null;
        
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", locale);
            // Always GMT, whatever timeZone holds; locale still picks the month name.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        
        return dateFormat.format(new Date(millis));
    }
    
    /**
     * Returns a string in the date-time format of the JVM default locale.
     * The method invokes Java API DateFormat.getDateTimeInstance.
     */
    public String toLocaleString()
    {
        // Uses the JVM default locale and zone; the locale and timeZone fields are ignored.
        return DateFormat.getDateTimeInstance().format(new Date(millis));
    }
    
    /**
     * Sets locale. Default value is locale of the JVM.
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Sets time zone.
     * Default is the default time zone of JVM.
     */ 
    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    /**
     * Sets date style when parsing date string.
     * Available options are:
     *   DATE_STYLE_FULL
     *   DATE_STYLE_LONG
     *   DATE_STYLE_MEDIUM
     *   DATE_STYLE_SHORT
     * Default value: DATE_STYLE_MEDIUM.
     */
    public void setDateStyle(int dateStyle)
    {
        this.dateStyle = dateStyle;
    }
    
    /**
     *  Tests if this date is before t
     *
     * @param t The date you want to compare with this one
     * @return  True if this date is before t
     */
    public boolean before(DateTime t)
    {
        return this.getTime() < t.getTime();
    }
    
    /**
     *  Tests if this date is after t
     *
     * @param t The date you want to compare with this one
     * @return  True if this date is after t
     */
    public boolean after(DateTime t)
    {
        return getTime() > t.getTime();
    }

    /**
     * Sets the value specified by a field of the Calendar.
     * Access to the shared calendar is synchronized.
     */
    private final void setCalendarField(int field, int value)
    {
        synchronized (calendar)
        {
            // The field is applied in this object's zone, the one getCalendarField reads in.
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(millis);
            calendar.set(field, value);
            millis = calendar.getTimeInMillis();
        }
    }
    
    /**
     * Adds specified amount of time to the given time field, based on the
     * calendar's rules.
     *
     * @param field The field to be modified.
     * @param amount Amout of time to be added to the field.
     */
    public void add(int field, int amount)
    {
        synchronized (calendar)
        {
            // The same zone rule as setCalendarField applies. add carries into larger fields and
            // clamps the day: adding 1 MONTH to 31 January gives the last day of February.
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(millis);
            calendar.add(field, amount);
            millis = calendar.getTimeInMillis();
        }
    }

    /**
     * Rolls the given field up or down by one unit without changing
     * larger fields.
     *
     * @param field The field to be modified.
     * @param up If true, roll up; otherwise roll down.
     */
    public void roll(int field, boolean up)
    {
        synchronized (calendar)
        {
            // Unlike add, roll changes only this field: rolling MONTH up from December gives
            // January of the same year.
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(millis);
            calendar.roll(field, up);
            millis = calendar.getTimeInMillis();
        }
    }
    
    /**
     * Rolls up or down to the specified amount time specified with
     * number for field. +1 means roll up by one, and -1 means roll down by one.
     *
     * @param field The field to be rolled.
     * @param number The amount for roll. Can be negative.
     */
    public void roll(int field, int number)
    {
        synchronized (calendar)
        {
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(millis);
            calendar.roll(field, number);
            millis = calendar.getTimeInMillis();
        }
    }
    
    /**
     * Returns the year of the DateTime.
     */
    public int getYear()
    {
        // Returns the full year, e.g. 2002, while setYear and setTime take the offset from 1900.
        return getCalendarField(YEAR);
    }

    /**
     * Sets the year of the DateTime, counted from 1900.
     */
    public void setYear(int year)
    {
        // An argument of 102 becomes 2002.
        setCalendarField(YEAR, year + 1900);
    }
    
    /**
     * Gets the month of the DateTime.
     */
    public int getMonth()
    {
        return getCalendarField(MONTH);
    }
    
    /**
     * Sets the month of the DateTime.
     */
    public void setMonth(int month)
    {
        setCalendarField(MONTH, month);
    }


    
    /**
     * Returns the day of the month.
     */
    public int getDate()
    {
        return getCalendarField(DATE);
    }

    /**
     * Modifies the month date.
     *
     * @param date the day of the month
     */
    public void setDate(int date)
    {
        setCalendarField(DATE, date);
    }
    
    /**
     * Gets the day of the week
     * 0 - Sunday
     * 1 - Monday
     * ......
     * 6 - Satuday
     *
     * @return the day of the week of the DateTime object
     */
    public int getDay()
    {
        // Calendar numbers Sunday 1 to Saturday 7; subtracting 1 gives 0 to 6.
        return getCalendarField(DAY_OF_WEEK) - 1;
    }


    /**
     * Returns the hours of the day of the DateTime.
     *
     * @return  The hour of the day, which is an integer from 0 to 23
     */
    public int getHours()
    {
        return getCalendarField(HOUR_OF_DAY);
    }

    /**
     * Sets the hour of the day of the DateTime.
     *
     * @param hours the hour in the day.
     */
    public void setHours(int hours)
    {
        setCalendarField(HOUR_OF_DAY, hours);
    }
    
    /**
     * @return   The minute within an hour, which is an integer from 0 to 59
     */
    public int getMinutes()
    {
        return getCalendarField(MINUTE);
    }

    /**
     * Sets the minute in DateTime object.
     */
    public void setMinutes(int minutes)
    {
        setCalendarField(MINUTE, minutes);
    }
    
    /**
     *  Returns the second within an minute, which is an integer from 0 to 59
     */
    public int getSeconds()
    {
        return getCalendarField(SECOND);
    }

    /**
     * Sets the second in the DateTime object.
     */
    public void setSeconds(int seconds)
    {
        setCalendarField(SECOND, seconds);
    }



    /**
     * Returns the millisecond within an second, which is an integer from 0 to 999
     */
    public int getMilliSeconds()
    {
        return getCalendarField(MILLISECOND);
    }

    /**
     * Sets the millisecond in the DateTime object.
     */
    public void setMilliSeconds(int milliSeconds)
    {
        setCalendarField(MILLISECOND, milliSeconds);
    }


    /**
     * Returns the absolute time difference in days.
     */
    public double getTimeDiffInDays(long givenTime)
    {
        // The difference is absolute, so argument order does not matter: times 36 hours apart give
        // 1.5.
        return (double) Math.abs(givenTime - millis) / ONE_DAY;
    }

    /**
     * Returns the absolute time difference in hours.
     */
    public double getTimeDiffInHours(long givenTime)
    {
        return (double) Math.abs(givenTime - millis) / ONE_HOUR;
    }

    /**
     * Returns the absolute time difference in minutes.
     */
    public double getTimeDiffInMinutes(long givenTime)
    {
        return (double) Math.abs(givenTime - millis) / ONE_MINUTE;
    }

    /**
     * Returns the time difference between the given time and this time. Result
     * is a TimeSpan that measures the precise time span.
     *
     * @return  Difference between this and the given time in a TimeSpan object
     */
    public TimeSpan getTimeDiff(DateTime givenTime)
    {
        return new TimeSpan(Math.abs(givenTime.getTime() - millis));
    }

    public TimeSpan getTimeDiff(long givenTime)
    {
        return new TimeSpan(Math.abs(givenTime - millis));
    }

    public DateTime parse(String text) throws ParseException
    {
        // Builds a new DateTime with the default zone, locale and style; this object is not
        // changed.
        DateFormat	formatter = java.text.DateFormat.getDateInstance(dateStyle, locale);
        Date	date = formatter.parse(text);
        if (date == null)
            return null;
        else
            return new DateTime(date);
    }
    
    /**
     * Compares if two DateTime's contain the same time. All other fields
     * are ignored.
     *
     * @return  True if this DateTime is the same as the given one
     */
    public boolean equals(Object obj)
    {
        // Zone, locale and date style are ignored, matching hashCode.
        return obj instanceof DateTime && this.getTime() == ((DateTime) obj).getTime();
    }

    /**
     * Orders DateTime objects by their time.
     */
    public int compareTo(DateTime dateTime)
    {
        long time = this.getTime();
        long otherTime = dateTime.getTime();
        // Explicit comparisons are used instead of subtracting, since a long difference cast to
        // int could change sign.
        return time < otherTime ? -1 : (time == otherTime) ? 0 : 1;
    }
    
    /**
     * Orders DateTime objects by their time.
     */
    public int compareTo(Object o)
    {
        // A non-DateTime argument throws ClassCastException.
        return compareTo((DateTime) o);
    }
    
    /**
     * Set the time to midnight(00:00:00). Year, month, and date all remain
     * unchanged.
     */
    public void setMidNight()
    {
        // Each setter is a separate locked round-trip through the shared calendar, in this
        // object's zone.
        setHours(0);
        setMinutes(0);
        setSeconds(0);
        setMilliSeconds(0);
    }

    /**
     * Set time to 24 hours ago.
     */
    public void set24HoursAgo()
    {
        // Goes back one calendar day at the same wall-clock time. Across a daylight-saving change
        // that is 23 or 25 hours, not always ONE_DAY.
        add(DAY_OF_MONTH, -1);
    }

    /**
     * Set datetime to 7 days ago
     */ 
    public void set7DaysAgo()
    {
        add(DAY_OF_MONTH, -7);
    }
    
    public int hashCode()
    {
        long time = getTime();
        // XORs the low and high 32 bits, giving the same result as Long.hashCode for this value.
        return (int) time ^ (int) (time >> 32);
    }
    
    
    public static void main(String s[])
    {
        DateTime	dt = new DateTime();
        System.out.println("GMT: " + dt.toGMTString());
        System.out.println(dt);
        
        System.out.println("Year=" + dt.getYear() + "\tMonth=" + dt.getMonth() +
                "\tDate=" + dt.getDate() + "\tDay=" + dt.getDay() +
                "\tMin=" + dt.getMinutes() + "\tSec=" + dt.getSeconds());
        
        System.out.println("MilliSec=" + dt.getMilliSeconds());
        
        dt.setHours(0);
        dt.setMinutes(0);
        dt.setSeconds(0);
        dt.setMilliSeconds(0);
        System.out.println(dt);
        
        System.out.println("MilliSec=" + dt.getMilliSeconds());
        
        
        
        DateTime dt1 = new DateTime();
        dt1.setTime(101, 1, 5, 11, 29);
        System.out.println(dt1);
        TimeSpan span = dt1.getTimeDiff(dt);
        System.out.println("span=" + span.getTimeSpan());
        System.out.println("Days=" + span.getDays());
        System.out.println("Hours=" + span.getHours());
        System.out.println("Mins=" + span.getMinutes());
        
        System.out.println("------------------------------");
        
        dt1.setTime(982872396325L);
        System.out.println(dt1);
        
        // 982872396325 − 982785996325 = 86,400,000, so the two times are exactly ONE_DAY apart.
        dt1.setTime(982785996325L);
        System.out.println(dt1);
    }

    
    /*
     * Reads a field of this time, in this object's time zone.
     */
    private final int getCalendarField(int field)
    {
        synchronized (calendar)
        {
            // Reads use this object's zone, the one setTime and the setters apply fields in. That
            // zone is left on the shared calendar for later users.
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(millis);
            return calendar.get(field);
        }
    }
}
