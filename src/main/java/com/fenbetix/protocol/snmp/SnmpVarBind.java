package com.fenbetix.protocol.snmp;

import java.io.Serializable;

/**
 * A variable binding: an object identifier and its value.
 */
public class SnmpVarBind implements Serializable
{
	SnmpOID _name;
	SnmpDataType _value;

	/**
	 * Name and value are never null: an empty OID and a null value.
	 */
	public SnmpVarBind()
	{
		this(new SnmpOID(), new SnmpNull());
	}

	/**
	 * The value is a null value, as in a Get request.
	 */
	public SnmpVarBind(SnmpOID name)
	{
		this(name, new SnmpNull());
	}

	public SnmpVarBind(SnmpOID name, SnmpDataType value)
	{
		_name = name;
		_value = value;
	}

	/**
	 * @param name the numeric OID in text form, such as ".1.3.6.1.2.1.1.1.0".
	 */
	public SnmpVarBind(String name, SnmpDataType value)
	{
		this(new SnmpOID(name), value);
	}

	/**
	 * Copies name and value into new objects.
	 */
	public SnmpVarBind(SnmpVarBind vb)
	{
		this(new SnmpOID(vb._name), vb._value.copy());
	}

	public SnmpOID getName()
	{
		return _name;
	}

	public SnmpDataType getValue()
	{
		return _value;
	}

	public void setValue(SnmpDataType value)
	{
		_value = value;
	}

	/**
	 * Returns "name: value".
	 */
	public String toString()
	{
		return _name + ": " + _value;
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (o == null || !(o instanceof SnmpVarBind))
			return false;
		SnmpVarBind vb = (SnmpVarBind) o;
		return _name.equals(vb._name) && _value.equals(vb._value);
	}

	public int hashCode()
	{
		return 31 * _name.hashCode() + _value.hashCode();
	}
}
