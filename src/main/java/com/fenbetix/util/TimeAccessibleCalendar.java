/*
 * Re-declares GregorianCalendar's millisecond time getter and setter as public methods that only
 * call the inherited ones.
 */
package com.fenbetix.util;

import java.util.GregorianCalendar;

class TimeAccessibleCalendar extends GregorianCalendar
{
    public long getTimeInMillis()
    {
        return super.getTimeInMillis();
    }

    public void setTimeInMillis(long millis)
    {
        super.setTimeInMillis(millis);
    }
}
