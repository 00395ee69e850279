package com.fenbetix.util;

/**
 * Encapsulates the interval between two time points in milliseconds.
 * Day, hour, minute, second components can be extracted.
 */
public class TimeSpan
{
    /**
     * Constructs from time span in milliseconds
     * @param timeSpanMillis long
     */
    public TimeSpan(long timeSpanMillis)
    {
        this.timeSpan = timeSpanMillis;
    }

    /**
     * Constructs from another span
     * @param other TimeSpan
     */
    public TimeSpan(TimeSpan other)
    {
        this.timeSpan = other.getTimeSpan();
    }

    /**
     * Constructs a time span with the given day, hour, minute, second parts.
     * For example, TimeSpan(1, 0, 0, 100) means 1 day and 100 seconds.
     * @param days int
     * @param hours int
     * @param minutes int
     * @param seconds int
     */
    public TimeSpan(long days, int hours, int minutes, int seconds)
    {
        // The constants are long, so each product is long. TimeSpan(1, 0, 0, 100) = 86,400,000 +
        // 100,000 = 86,500,000 ms. Parts may exceed their usual range: 90 minutes adds 5,400,000.
        this.timeSpan =
            days * ONE_DAY +
            hours * ONE_HOUR +
            minutes * ONE_MINUTE +
            seconds * ONE_SECOND;
    }

    /**
     * Long.MAX_VALUE marks "not computed". Every change to timeSpan must clear the caches, or the
     * getters return stale values.
     */
    private void clearCache()
    {
        cachedDays = Long.MAX_VALUE;
        cachedHours = Long.MAX_VALUE;
        cachedMinutes = Long.MAX_VALUE;
        cachedSeconds = Long.MAX_VALUE;

        cachedTotalHours = Long.MAX_VALUE;
        cachedTotalMinutes = Long.MAX_VALUE;
        cachedTotalSeconds = Long.MAX_VALUE;
    }

    /**
     * Returns the total milliseconds represented by this object
     * @return long
     */
    public long getTimeSpan()
    {
        return this.timeSpan;
    }

    /**
     * Sets the time span in milliseconds
     * @param timeSpan long
     */
    public void setTimeSpan(long timeSpan)
    {
        clearCache();
        this.timeSpan = timeSpan;
    }

    /**
     * Returns the day component of the time span.
     * For example, if the time span represents 1 day and 3000 seconds,
     * getDays() returns 1, getMinutes() returns 50.
     * @return long
     */
    public long getDays()
    {
        // Group 0 means no modulus: whole days in the entire span.
        cachedDays = computeComponent(cachedDays, 0, ONE_DAY);
        return cachedDays;
    }

    /**
     * Returns the hour component of the time span.
     * For example, if the time span represents 1 day and 3000 seconds,
     * getHours() returns 0, getMinutes() returns 50.
     * @return long
     */
    public long getHours()
    {
        // Hours left after whole days. 1 day 3000 s = 89,400,000 ms; 89,400,000 % 86,400,000 =
        // 3,000,000; / 3,600,000 = 0.
        cachedHours = computeComponent(cachedHours, ONE_DAY, ONE_HOUR);
        return cachedHours;
    }

    /**
     * Returns the total whole hours represented by the time span.
     * For example, if the timespan represents 1 day and 3000 seconds,
     * getTotalHours() returns 24.
     * @return long
     */
    public long getTotalHours()
    {
        cachedTotalHours = computeTotal(cachedTotalHours, ONE_HOUR);
        return cachedTotalHours;
    }

    /**
     * Returns the minute component of this time span. For example
     * for a time span of 1.5 hours, getHours() returns 1, getMinutes() returns 30.
     * @return long
     */
    public long getMinutes()
    {
        // 3,000,000 % 3,600,000 = 3,000,000; / 60,000 = 50.
        cachedMinutes = computeComponent(cachedMinutes, ONE_HOUR, ONE_MINUTE);
        return cachedMinutes;
    }

    /**
     * Returns the total whole minutes represented by this time span. For example
     * getTotalMinutes() returns 90 for a timespan of 1 hour 30 minutes.
     * @return long
     */
    public long getTotalMinutes()
    {
        cachedTotalMinutes = computeTotal(cachedTotalMinutes, ONE_MINUTE);
        return cachedTotalMinutes;
    }

    /**
     * Returns the second component of this time span. For example for a
     * time span of 90.5 seconds, getSeconds() returns 30.
     * @return long
     */
    public long getSeconds()
    {
        cachedSeconds = computeComponent(cachedSeconds, ONE_MINUTE, ONE_SECOND);
        return cachedSeconds;
    }

    /**
     * Returns total seconds represented by the time span.
     * @return long
     */
    public long getTotalSeconds()
    {
        cachedTotalSeconds = computeTotal(cachedTotalSeconds, ONE_SECOND);
        return cachedTotalSeconds;
    }

    /**
     * Returns the sum of this time span with another time span.
     * @param ts TimeSpan
     * @return TimeSpan
     */
    public TimeSpan add(TimeSpan ts)
    {
        // Math.abs makes every result non-negative.
        return new TimeSpan(Math.abs(this.timeSpan + ts.getTimeSpan()));
    }

    /**
     * Computes the time difference between this time span with the other.
     * @param ts TimeSpan
     * @return TimeSpan
     */
    public TimeSpan minus(TimeSpan ts)
    {
        // Absolute difference: 5 minutes minus 8 minutes gives 3 minutes.
        return new TimeSpan(Math.abs(this.timeSpan - ts.getTimeSpan()));
    }

    /**
     * Returns a string representation. For example, for a 1-day-10-minute time span,
     * it will return "24 hours 10 minutes".
     * @return String
     */
    public String toString()
    {
        // Spans under one second, including negative ones, print as milliseconds. 0 and 1 are
        // singular.
        if (timeSpan < ONE_SECOND)
        {
            String ret = "" + timeSpan + " millisecond";
            if (timeSpan > 1)
            {
                ret += "s";
            }
            return ret;
        }
        // Days fold into hours and leftover milliseconds are dropped: 1 day 10 minutes gives "24
        // hours 10 minutes".
        long seconds = timeSpan / ONE_SECOND;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = (seconds % 3600) % 60;
        String hourString = hours == 0 ? null : "" + hours + " hour";
        if (hours > 1)
        {
            hourString += "s";
        }
        String minuteString = minutes == 0 ? null : "" + minutes + " minute";
        if (minutes > 1)
        {
            minuteString += "s";
        }
        // Zero parts are left out, so exactly one hour prints "1 hour".
        String secondString = seconds == 0 ? null : ("" + seconds + " second");
        if (seconds > 1)
        {
            secondString += "s";
        }
        String ret = hourString == null ? "" : hourString;
        if (minuteString != null)
        {
            if (ret.length() != 0)
            {
                ret += " ";
            }
            ret += minuteString;
        }
        if (secondString != null)
        {
            if (ret.length() != 0)
            {
                ret += " ";
            }
            ret += secondString;
        }
        return ret;
    }

    private long computeTotal(long result, long numMillis)
    {
        if (result != Long.MAX_VALUE)
        {
            return result;
        }
        // Division truncates toward zero: 5,400,000 / 60,000 = 90.
        return (long) (this.timeSpan * 1.0 / numMillis);
    }

    private long computeComponent(long result, long numMillisInGroup,
                                     long numMillisInComponent)
    {
        if (result != Long.MAX_VALUE)
        {
            return result;
        }
        long msPart = this.timeSpan;
        if (numMillisInGroup != 0)
        {
            msPart = this.timeSpan % numMillisInGroup;
        }
        // Truncates toward zero, so a negative span gives negative components.
        return (long) (msPart * 1.0 / numMillisInComponent);
    }

    /**
     * All units in milliseconds.
     */
    private static final long ONE_SECOND = 1000L;
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;

    private long timeSpan = 0;

    private long cachedDays = Long.MAX_VALUE;
    private long cachedHours = Long.MAX_VALUE;
    private long cachedMinutes = Long.MAX_VALUE;
    private long cachedSeconds = Long.MAX_VALUE;

    private long cachedTotalHours = Long.MAX_VALUE;
    private long cachedTotalMinutes = Long.MAX_VALUE;
    private long cachedTotalSeconds = Long.MAX_VALUE;
}
