package com.fenbetix.protocol.snmp;

import java.io.Serializable;

/**
 * What is known of an SNMPv3 engine: its ID, boots and time, and the host and port it answers on.
 */
public class SnmpEngine implements Serializable
{
	private byte[] _engineID;
	private int _engineBoots;
	/**
	 * The engine time last set, in seconds.
	 */
	private int _engineTime;
	/**
	 * When _engineTime was set, in milliseconds.
	 */
	private long _engineTimeSetAt;
	private String _host;
	private int _port;

	/**
	 * An engine with no host, port 0, boots and time 0.
	 */
	public SnmpEngine(byte[] engineID)
	{
		this(engineID, 0, 0, null, 0);
	}

	/**
	 * An engine whose ID is not known yet: the ID is empty.
	 */
	public SnmpEngine(String host, int port)
	{
		this(host, port, new byte[0]);
	}

	public SnmpEngine(String host, int port, byte[] engineID)
	{
		this(engineID, 0, 0, host, port);
	}

	public SnmpEngine(byte[] engineID, int engineBoots, int engineTime, String host, int port)
	{
		_engineID = engineID;
		_engineBoots = engineBoots;
		setEngineTime(engineTime);
		_host = host;
		_port = port;
	}

	public byte[] getEngineID()
	{
		return _engineID;
	}

	public void setEngineID(byte[] engineID)
	{
		_engineID = engineID;
	}

	public int getEngineBoots()
	{
		return _engineBoots;
	}

	public void setEngineBoots(int engineBoots)
	{
		_engineBoots = engineBoots;
	}

	/**
	 * Estimates the engine's time now: the time last set plus the whole seconds passed since, so
	 * 100 set 30.5 seconds ago gives 130.
	 */
	public int getEngineTime()
	{
		return (int) (_engineTime + (System.currentTimeMillis() - _engineTimeSetAt) / 1000L);
	}

	/**
	 * Returns the time last set, as received from the engine.
	 */
	public int getLatestReceivedEngineTime()
	{
		return _engineTime;
	}

	public void setEngineTime(int engineTime)
	{
		_engineTime = engineTime;
		_engineTimeSetAt = System.currentTimeMillis();
	}

	public String getHost()
	{
		return _host;
	}

	public void setHost(String host)
	{
		_host = host;
	}

	public int getPort()
	{
		return _port;
	}
}
