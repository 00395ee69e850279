package com.fenbetix.protocol.snmp;

import com.fenbetix.protocol.Target;

/**
 * The agent an SnmpSession talks to: host, port, communities and SNMP version.
 */
public class SnmpTarget extends Target
{
	protected String _readCommunity;
	protected String _writeCommunity;
	/**
	 * One of SnmpConst.SNMPV1 (0), SNMPV2 (1) or SNMPV3 (3).
	 */
	protected int _version;

	/**
	 * @param writeCommunity the community sent with Set requests; readCommunity goes with all
	 *            other requests.
	 */
	public SnmpTarget(String host, int port, String readCommunity, String writeCommunity, int version)
	{
		super(host, port);
		_readCommunity = readCommunity;
		_writeCommunity = writeCommunity;
		_version = version;
	}

	/**
	 * Uses SNMPv1.
	 */
	public SnmpTarget(String host, int port, String readCommunity, String writeCommunity)
	{
		this(host, port, readCommunity, writeCommunity, SnmpConst.SNMPV1);
	}

	public int getVersion()
	{
		return _version;
	}

	public void setVersion(int version)
	{
		_version = version;
	}

	public String getReadCommunity()
	{
		return _readCommunity;
	}

	public String getWriteCommunity()
	{
		return _writeCommunity;
	}
}
