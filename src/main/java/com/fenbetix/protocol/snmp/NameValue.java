package com.fenbetix.protocol.snmp;

/**
 * A name and its value as text.
 */
public class NameValue
{
	private String name;
	private String value;

	public NameValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
