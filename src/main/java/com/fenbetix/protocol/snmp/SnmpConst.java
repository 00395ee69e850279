package com.fenbetix.protocol.snmp;

import java.io.Serializable;

/**
 * SNMP constants.
 *
 */
public interface SnmpConst extends Serializable
{
	/**
	 * PDU type codes held as signed byte values: -96 is 0xA0 and the nine codes run consecutively
	 * up to -88 (0xA8).
	 */
	public final static int GET = -96;
	public final static int GET_NEXT = -95;
	public final static int RESPONSE = -94;
	public final static int SET = -93;
	public final static int V1TRAP = -92;
	public final static int GET_BULK = -91;
	public final static int INFORM = -90;
	public final static int V2TRAP = -89;
	public final static int REPORT = -88;
	/**
	 * Snmp v1 . (value 0)
	 */
	public final static int SNMPV1 = 0;
	/**
	 * Snmp v2c . (value 1)
	 */
	public final static int SNMPV2 = 1;
	/**
	 * Snmp v3 . (value 3)
	 */
	public final static int SNMPV3 = 3;

	/** Default port of SNMP Manager */
	public final static int DEFAULT_SNMP_MANAGER_PORT = 162;

	/** Default port of SNMP Agent */
	public final static int DEFAULT_SNMP_AGENT_PORT = 161;
	
	/**
	 * Security model numbers: v1 and v2c community models, then USM.
	 */
	public static final int V1_SECURITY_MODEL = 1;
	public static final int V2C_SECURITY_MODEL = 2;
	public static final int USM_SECURITY_MODEL = 3;
	
	public static final String SHA = "HMAC-SHA-1";
    public static final String MD5 = "HMAC-MD5";

}
