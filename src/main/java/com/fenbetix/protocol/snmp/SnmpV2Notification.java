package com.fenbetix.protocol.snmp;

import com.fenbetix.util.StrUtil;

import java.net.InetAddress;

public abstract class SnmpV2Notification extends SnmpPdu
{
	// OIDs of sysUpTime.0, snmpTrapOID.0, snmpTrapEnterprise.0 and the generic traps.
	public static final SnmpOID SYS_UP_TIME_OID = new SnmpOID(".1.3.6.1.2.1.1.3.0");
	public static final SnmpOID SNMP_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0");
	public static final SnmpOID SNMP_TRAP_ENTERPRISE_OID = new SnmpOID(".1.3.6.1.6.3.1.1.4.3.0");
	public static final SnmpOID COLD_START_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.5.1");
	public static final SnmpOID WARM_START_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.5.2");
	public static final SnmpOID LINK_DOWN_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.5.3");
	public static final SnmpOID LINK_UP_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.5.4");
	public static final SnmpOID AUTHENTICATION_FAILURE_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.5.5");
	public static final SnmpOID EGPNEIGHBOR_LOSS_OID = new SnmpOID(".1.3.6.1.6.3.1.1.5.6");


	SnmpV2Notification()
	{
	}

	/**Creates <tt>SnmpV2Notification</tt> object with the specific <tt>sysUpTime</tt>,
	 * <tt>snmpTrapOID</tt> and variable bindings.
	 * @param sysUpTime the value of <tt>sysUpTime.0</tt>.
	 * @param snmpTrapOID the value of <tt>snmpTrapOID.0</tt>.
	 * @param varbinds variable binds specified by the application.<p>
	 */
	public SnmpV2Notification(long sysUpTime, SnmpOID snmpTrapOID, SnmpVarBind[] varbinds)
	{
		this();
		// Clears the list so that sysUpTime.0 lands at index 0 and snmpTrapOID.0 at index 1; the
		// getters read those positions.
		this.removeAllVarBinds();
		this.addVarBind(new SnmpVarBind(SYS_UP_TIME_OID, new SnmpTimeTicks(sysUpTime)));
		this.addVarBind(new SnmpVarBind(SNMP_TRAP_OID, snmpTrapOID));
		this.addVarBinds(varbinds);
	}

	/**Creates <tt>SnmpV2Notification</tt> object with the specific <tt>sysUpTime</tt>,
	 * and <tt>snmpTrapOID</tt> .
	 * @param sysUpTime the value of <tt>sysUpTime.0</tt>.
	 * @param snmpTrapOID the value of <tt>snmpTrapOID.0</tt>.
	 */
	public SnmpV2Notification(long sysUpTime, SnmpOID snmpTrapOID)
	{
		// A null varbinds array is ignored by addVarBinds, so only the two fixed bindings are
		// present.
		this(sysUpTime, snmpTrapOID, null);
	}

	public SnmpV2Notification(SnmpV2Notification oldInstance)
	{
		super(oldInstance);
	}

	public long getSysUpTime()
	{
		// Relies on sysUpTime.0 being held at index 0, as the constructors arrange.
		return ((SnmpTimeTicks) varBindList.get(0).getValue()).getValue();
	}

	public void setSysUpTime(long sysUpTime)
	{
		varBindList.get(0).setValue(new SnmpTimeTicks(sysUpTime));
	}

	/**Gets the value of sysUpTime.0 printed in special format.
	 * @return String
	 */
	public String getSysUpTimeString()
	{
		return ((SnmpTimeTicks) varBindList.get(0).getValue()).getTimeString();
	}

	public SnmpOID getSnmpTrapOID()
	{
		// Relies on snmpTrapOID.0 being held at index 1.
		return (SnmpOID) varBindList.get(1).getValue();
	}

	/**Gets the variable bindings specified by the application.
	 * @return the objects specified by application.
	 */
	public SnmpVarBind[] getObjects()
	{
		// Skips the two fixed bindings: 5 bindings give 3 objects. With fewer than 2 bindings the
		// size is negative and the array allocation throws.
		int len = varBindList.size() - 2;
		SnmpVarBind[] objects = new SnmpVarBind[len];

		for (int i = 0; i < len; i++)
		{
			objects[i] = varBindList.get(i + 2);
		}

		return objects;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public void setIpAddress(InetAddress ipAddress)
	{
		// Stores the numeric text form of the address; a null argument throws
		// NullPointerException.
		this.ipAddress = ipAddress.getHostAddress();
	}

	/**Printout the trap information.<p>
	 * @return String
	 */
	public String toString()
	{
		String str = "";
		str += "Community:\t\t" + StrUtil.convertNull(community) + "\r\n";

		str += "sysUpTime.0:\t\t" + getSysUpTimeString() + "\r\n";
		str += "snmpTrapOID.0:\t\t" + getSnmpTrapOID() + "\r\n";

		// Only the bindings after sysUpTime.0 and snmpTrapOID.0 are printed here; lines end with
		// CRLF.
		if (getVarBindCount() > 2)
		{
			SnmpVarBind[] objects = getObjects();
			for (int i = 0; i < objects.length; i++)
			{
				str += objects[i].toString() + "\r\n";
			}
		}

		return str;
	}

}
