/*
 * Builds and prints an 11-byte date-time octet string holding the year in two bytes, then month,
 * day, hour, minute, second, tenths of a second, a sign character and the zone's hour and minute.
 * The Calendar constructor packs these fields, and toString reads them back as
 * "year-month-day,h:m:s.d", adding ",+h:m" only when more than 8 bytes exist.
 */
package com.fenbetix.protocol.snmp;

import java.util.Calendar;

public class SnmpDateAndTime extends SnmpOctetString
{
	/**
	 * Creates a SnmpDateAndTime copy from Calendar object. The timezone information is included.
	 *
	 * @param calendar
	 */
	public SnmpDateAndTime(Calendar calendar)
	{
		bytes = new byte[11];

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		long millis = calendar.getTime().getTime() % 1000;
		int deciSecond = (int) (millis / 100);
		// Zone plus daylight offset in milliseconds; for example, -18000000 gives zone -18000,
		// zoneHour 5, zoneMinute 0 and a '-' sign.
		int rawOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		int zone = rawOffset / 1000; // in seconds
		int zoneMinute = Math.abs(zone / 60 % 60);
		int zoneHour = Math.abs(zone / 3600);

		// Big-endian year: 2024 is stored as 7 and 232.
		bytes[0] = (byte) (year / 256);
		bytes[1] = (byte) (year % 256);
		bytes[2] = (byte) month;
		bytes[3] = (byte) day;

		bytes[4] = (byte) hour;
		bytes[5] = (byte) minute;
		bytes[6] = (byte) second;
		bytes[7] = (byte) deciSecond;

		bytes[8] = rawOffset < 0 ? (byte) '-' : (byte) '+';
		bytes[9] = (byte) zoneHour;
		bytes[10] = (byte) zoneMinute;
	}

	public SnmpDateAndTime(byte[] date)
	{
		this.bytes = date;
	}

	public String toString()
	{
		int year = bytes[0] * 256 + bytes[1];
			// Java bytes are signed, so a stored 232 reads as -24, and 7*256-24 = 1768 needs 256
			// more to reach 2024.
			if (bytes[1] < 0)
		{
			year += 256;
		}
		String s = "" + year;
		s = s + "-" + bytes[2] + "-" + bytes[3] + "," + bytes[4] + ":" + bytes[5] + ":" + bytes[6] + "." + bytes[7];

		// don't forget timezone information
		if (bytes.length > 8)
		{
			int sign = bytes[8] == '-' ? '-' : '+';
			s += "," + ((char) sign) + bytes[9] + ":" + bytes[10];
		}

		return s;
	}
}
