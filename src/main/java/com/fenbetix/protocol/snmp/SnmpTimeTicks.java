/*
 * Represents an SNMP TimeTicks value, an unsigned count in hundredths of a second, using SnmpUInt
 * for storage and parsing. It prints as a plain number or, through getTimeString, as a TimeSpan.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.TimeSpan;

// Referenced classes of package com.fenbetix.protocol.snmp:
//			SnmpUInt, SnmpDataType, BerEncoder

public class SnmpTimeTicks extends SnmpUInt
{

	public SnmpTimeTicks()
	{
	}

	public SnmpTimeTicks(long l)
	{
		super(l);
	}

	public SnmpTimeTicks(String s)
	{
		super(s);
	}

	public SnmpTimeTicks(SnmpTimeTicks ticks)
	{
		super(ticks);
	}

	public int getType()
	{
		// 67 (0x43) is the SMI application tag for TimeTicks.
		return 67;
	}

	public String toString()
	{
		return (new StringBuffer()).append("").append(getValue()).toString();
	}

	public String getTimeString()
	{
		return getTimeString(getValue());
	}

	public static String getTimeString(long l)
	{
		// Multiplying by ten turns hundredths of a second into milliseconds: 150 ticks become
		// 1500.
		return (new StringBuffer()).append("").append(new TimeSpan(l * 10L)).toString();
	}

	public String getTypeString()
	{
		return "TimeTicks";
	}

	public SnmpDataType copy()
	{
		return new SnmpTimeTicks(this);
	}

	public int encode(BerEncoder encoder)
		throws SnmpEncodingException
	{
		return encoder.writeTimeTicks(this);
	}
}
