package com.fenbetix.protocol.snmp;

import com.fenbetix.core.network.TransportData;
import com.fenbetix.protocol.Listener;
import com.fenbetix.protocol.TimeoutException;
import com.fenbetix.util.BoolValue;
import com.fenbetix.util.IntHashMap;
import com.fenbetix.util.Logger;
import com.fenbetix.util.MibRegistry;
import com.fenbetix.util.MibTreeNode;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.text.ParseException;

/***
* SnmpSession represents a SNMP session between an agent and an
* SNMP manager.
* @see SnmpPdu
*/
public class SnmpSession extends SnmpEngineSession
{
	/**
	 * Maps request ID to PDU for requests sent without waiting. receiveObject removes an entry
	 * when its reply arrives, so a second reply with the same ID is dropped.
	 */
	IntHashMap pendingPdus = new IntHashMap();

	UsmUser securityParams;
	SnmpEngine engine;
	String contextName;
	byte[] contextEngineID;
	SnmpTarget target;

	/**
	 * Make a SNMP session.
	 * @param host the ip address of the host to communicate with. Can be an IP address such as "127.0.0.1" or a host name. If you use host name, name resolver has to have been set up correctly for local host.
	 * @param port the port number of the host 
	 * @param readCommunity the read community string 
	 * @param writeCommunity the write community string
	 * @param version the SNMP version
	 */
	public SnmpSession(String host, int port, String readCommunity, String writeCommunity, int version) throws IOException
	{
		this(new SnmpTarget(host, port, readCommunity, writeCommunity, version), 0);
	}

	/**
	 * Create an SNMP session with requested SNMP version
	 * @param host the ip address of the host to communicate with. Can be an IP address such as "127.0.0.1" or a host name. If you use host name, name resolver has to have been set up correctly for local host.
	 * @param port the port number of the host 
	 * @param readCommunity the read community string 
	 * @param writeCommunity the write community string
	 * @param version the SNMP version
	 * @param tries timeout tries
	 */
	public SnmpSession(String host, int port, String readCommunity, String writeCommunity, int version, int tries) throws IOException
	{
		this(new SnmpTarget(host, port, readCommunity, writeCommunity, version), tries);
	}

	/**
	 * Instantiate an SNMP session
	 * @param target Specifies the target device's IP address, port number, read community and write community. On the other hand, it also specifies what SNMP version the SnmpSession should use.
	 * @param tries timeout tries
	 */
	public SnmpSession(SnmpTarget target, int tries) throws IOException
	{
		super(target, UDP);
		this.target = target;
		if (tries > 0) _tries = tries;
	}

	/**
	 * Instntiate an SnmpSession that uses SNMP version specified in SnmpTarget object 
	 */
	public SnmpSession(SnmpTarget target) throws IOException
	{
		this(target, 0);
	}

	protected void sendPdu(SnmpPdu pdu, boolean storePending) throws IOException
	{
		if (target.getVersion() == SnmpConst.SNMPV3)
		{
			// Discovery runs only while engine is null, which is the case after setV3Params or
			// after a reply fails decoding with code 1003. The connected check keeps the
			// discovery's own request from discovering again.
			if (engine == null && !connected)
			{
				discoverEngine();
			}
		}

		TransportData pduData;

		try
		{
			pduData = getPduData(pdu);
		}
		catch (SnmpEncodingException e)
		{
			Logger.error(e);
			throw new IOException("Corrupted PDU data");
		}

		// Requests sent without waiting are registered before sending so receiveObject can match
		// the reply by request ID. send waits on the ID directly and does not use this map.
		if (storePending)
			pendingPdus.put(pdu.getRequestID(), pdu);

		// Hex dumps are written only when the logger level is 0.
		if (Logger.getLevelInt() == 0)
		{
			Logger.debug("SEND data length = " + pduData.getLength());
			Logger.hexDump(pduData.getData());
		}
		// connect to tcp port, reading with the session's current timeout
		if (_transportLayer.getType() == TCP && !_transportLayer.isConnected())
		{
			_transportLayer.setTimeout(_timeout);
			_transportLayer.open(target.getHost(), target.getPort());
		}

		_transportLayer.send(pduData);
	}

	public TransportData getPduData(SnmpPdu pdu) throws SnmpEncodingException
	{
		BerEncoder ber = null;
		byte[] pduBytes = null;
		int len = 0;
		if (target.getVersion() == SnmpConst.SNMPV3)
		{
			// Context name and context engine ID are filled in only when the PDU has no context
			// name; a PDU with its own context name keeps its own engine ID. A null or empty
			// contextEngineID falls back to the ID of the engine looked up for the target.
			if (pdu.getContextName() == null)
			{
				pdu.setContextName(contextName);
				if (contextEngineID == null || contextEngineID.length == 0)
				{
					pdu.setContextEngineID(lookupEngine(_target).getEngineID());
				}
				else
					pdu.setContextEngineID(contextEngineID);
			}
			SnmpMessage message = new SnmpMessage(pdu);
			len = message.encodeForTarget((SnmpTarget) _target, this, securityParams);
			pduBytes = message.getResult();
		}
		else
		{
			ber = new BerEncoder();
			ber.writeMessage(pdu, target.getVersion(), target.getReadCommunity(), target.getWriteCommunity());
			pduBytes = ber.toByteArray();
			len = ber.getLength();
		}
		return new TransportData(pduBytes, len);
	}

	/**
	 *  Sends the passed SnmpPdu without waiting and starts the receiving thread.
	 *  @param pdu the PDU to send
	 */
	public void asyncSend(SnmpPdu pdu) throws IOException
	{
		// The receiving thread starts after the send; the request is already registered in
		// pendingPdus by then.
		sendPdu(pdu, true);
		startThread();
	}

	/***
	 * Asynchronous SNMP Get request to obtain values of the variable specified 
	 * @param varbind the name of the variables specified using MIB names or numeric OIDs, such as "mib-2.1.1" or "1.3.6.1.2.1"  
	 */
	public void asyncSnmpGetRequest(String varbind) throws IOException
	{
		sendRequest(SnmpConst.GET, varbind, false);
	}

	/***
	 * Asynchronous SNMP Get request to obtain values of the variable specified 
	 * @param varbind the IDs of the variables specified  
	 */
	public void asyncSnmpGetRequest(SnmpOID varbind) throws IOException
	{
		sendRequest(SnmpConst.GET, varbind, false);
	}

	/***
	 * Asynchronous SNMP Get request to obtain values of the variables specified 
	 * @param varbinds the names of the variables specified 
	 */
	public void asyncSnmpGetRequest(String[] varbinds) throws IOException
	{
		sendRequest(SnmpConst.GET, varbinds, false);
	}

	/***
	 * Asynchronous SNMP Get request to obtain values of the variables specified 
	 * @param oid the IDs of the variables specified  
	 */
	public void asyncSnmpGetRequest(SnmpOID[] oid) throws IOException
	{
		sendRequest(SnmpConst.GET, oid, false);
	}

	/***
	 * Asynchronous SNMP Get next request which starts from the specified variable and retrives the value of next available variable
	 * @param varbind  name of the variable to start-with. It can be an object ID in textual format such as "mib-2.1" or "iso.org"  or any object descriptor such as "sysDescr"
	 */
	public void asyncSnmpGetNextRequest(String varbind) throws IOException
	{
		sendRequest(SnmpConst.GET_NEXT, varbind, false);
	}

	/***
	 * Asynchronous SNMP Get next request which starts from the specified variable and retrives the value of next available variable
	 * @param varbind ID of the variable to start-with
	 */
	public void asyncSnmpGetNextRequest(SnmpOID varbind) throws IOException
	{
		sendRequest(SnmpConst.GET_NEXT, varbind, false);
	}

	/***
	 * Asynchronous SNMP Get next request which starts from the specified variable and retrives the value of next available variable
	 * @param varbinds name of the variable to start-with. It can be an object ID in textual format such as "mib-2.1" or "iso.org"  or any object descriptor such as "sysDescr"
	 */
	public void asyncSnmpGetNextRequest(String[] varbinds) throws IOException
	{
		sendRequest(SnmpConst.GET_NEXT, varbinds, false);
	}

	/***
	 * Asynchronous SNMP Get next request which starts from the specified variable and retrives the values of next available variables
	 * @param varbinds IDs of the variable to start-with
	 */
	public void asyncSnmpGetNextRequest(SnmpOID[] varbinds) throws IOException
	{
		sendRequest(SnmpConst.GET_NEXT, varbinds, false);
	}

	public void asyncSnmpGetBulkRequest(String[] varbind, int nonrepeaters, int maxrepetitions) throws IOException
	{
		SnmpOID[] oid = toOIDs(varbind);
		SnmpPdu message = new SnmpPdu();
		message.setOIDs(oid);

		sendBulkRequest(message, nonrepeaters, maxrepetitions, false);
	}

	public void asyncSnmpGetBulkRequest(SnmpOID[] oid, int nonrepeaters, int maxrepetitions) throws IOException
	{
		SnmpPdu message = new SnmpPdu();
		message.setOIDs(oid);

		sendBulkRequest(message, nonrepeaters, maxrepetitions, false);
	}

	/***
	 * Send SnmpPdu as a write request without waiting for reply  
	 * @param snmppdu
	 */
	public void write(SnmpPdu snmppdu) throws IOException
	{
		// The request is registered as pending, but no reply is awaited. A type 1 transport is
		// closed right after sending.
		sendPdu(snmppdu, true);
		if (_transportLayer.getType() == TCP)
			_transportLayer.close();
	}

	protected Object receiveObject() throws IOException
	{
		// Blocks until a reply to a pending request arrives. Replies with unknown IDs are skipped,
		// and undecodable messages are skipped after logging.
		while (true)
		{
			try
			{
				SnmpDataType pdu = receiveData(-1);
				if (pdu instanceof SnmpPdu)
				{
					SnmpPdu spdu = (SnmpPdu) pdu;
					if (pendingPdus.get(spdu.getRequestID()) != null)
					{
						pendingPdus.remove(spdu.getRequestID());
						return pdu;
					}
				}
			}
			catch (SnmpDecodingException e)
			{
				Logger.error(e);
			}
		}
	}

	/**
	 * Sends an SnmpPdu to remote host and wait for reply.
	 * @return reply received
	 */
	public synchronized SnmpPdu send(SnmpPdu snmppdu) throws IOException
	{
		SnmpPdu ret = null;
		int id = snmppdu.getRequestID();
		// Each try resends the same PDU with the same request ID, and a receive timeout ends that
		// try. If _tries is 0 or less, nothing is sent and TimeoutException is thrown.
		for (int i = 0; i < _tries; i++)
		{
			sendPdu(snmppdu, false);
			System.currentTimeMillis();
			while (true)
			{
				SnmpDataType pdu = null;
				try
				{
					pdu = receiveData(id);
					// Type 1 transports are closed after every received message and reopened by
					// sendPdu on the next send.
					if (_transportLayer.getType() == TCP)
						_transportLayer.close();
				}
				catch (InterruptedIOException e)
				{
					Logger.info("receive time out.");
					break;
				}
				catch (SnmpDecodingException e)
				{
					// Decoding error 1003 drops the known engine so that the next try's sendPdu
					// rediscovers it. The reply is skipped and receiving continues within the same
					// try.
					if (e.getErrorCode() == 1003)
						engine = null;
					Logger.error(e);
					continue;
				}
				if (pdu != null)
				{
					if (pdu.getType() != -92 || VarBindContainer.flag != 0)
						ret = (SnmpPdu) pdu;

					// A reply with another request ID, such as a late answer to an earlier try,
					// does not use up a try. Receiving goes on until the timeout.
					if (id == ret.getRequestID())
					{
						return ret;
					}
					else
					{
						Logger.info("Request ID does NOT match. Go back to receive() again.");
						Logger.info("Send PDU's request ID = " + id + ", received PDU's request ID = " + ret.getRequestID());
					}
				}
			}
		}

		if (ret == null || ret.getRequestID() != id)
		{
			throw new TimeoutException("time out after retries");
		}
		return ret;
	}

	/**
	 * Decodes one incoming message. reqID is the expected request ID, or -1 when called from
	 * receiveObject. Every decoded PDU gets the target host as its IP address.
	 */
	private synchronized SnmpDataType receiveData(int reqID) throws IOException, SnmpDecodingException
	{
		TransportData pduData = new TransportData();
		_transportLayer.receive(pduData);
		byte[] pduBytes = pduData.getData();
		int len = pduData.getLength();
		SnmpDataType pdu = null;
		if (Logger.getLevelInt() == 0)
		{
			Logger.debug("RECV data length = " + len);
			Logger.hexDump(pduBytes);
		}
		if (target.getVersion() == SnmpConst.SNMPV3)
		{
			SnmpMessage message = SnmpMessage.decodePduMsg(reqID, pduBytes, len, this);
			pdu = message.getResultPdu();
			// When the security level is above 0, a reply with empty authentication parameters is
			// still returned, but flagged authFailed.
			if (pdu != null && this.securityParams != null && this.securityParams.getSecurityLevel() > 0)
			{
				if (message.getAuthenticationParameters().length == 0)
				{
					((SnmpPdu) pdu).authFailed = true;
				}
			}
		}
		else
		{
			pdu = new SnmpDecoder(pduData).readMessage(false);
		}
		//Save IP address
		if (pdu != null && (pdu instanceof SnmpPdu))
		{
			((SnmpPdu) pdu).setIpAddress(target.getHost());
		}
		return pdu;
	}

	/***
	 * Loads MIB class of the given name into the runtime.<br>
	 * Loaded MIB will be inserted into both OID tree and descriptor tree. It can be query using MIB OID as well as MIB name afterwards.
	 * @param  mibName  MIB class name
	 */
	public static void loadMib(String mibName) throws IOException, ParseException
	{
		MibUtil.loadMib(mibName);
	}

	/***
	 * 
	 * Loads MIB class of the given name into the runtime.<br>
	 * Loaded MIB will be inserted into both OID tree and descriptor tree. It can be query using MIB OID as well as MIB name afterwards.
	 * @param mibName  MIB class name
	 * @param bAsync  Set to true for asynchronous MIB loading 
	 * @throws java.io.IOException
	 * @throws java.text.ParseException
	 */
	public static void loadMib(String mibName, boolean bAsync) throws IOException, ParseException
	{
		MibUtil.loadMib(mibName, bAsync);
	}

	public static void loadMib2()
	{
		MibUtil.loadMib2();
	}

	/***
	 * Unloads MIB class of the given name from the runtime.<br>
	 * 
	 * @param  mibName  MIB class name
	 */
	public static void unloadMib(String mibName)
	{
		MibUtil.unloadMib(mibName);
	}

	/**
	 * This method is used to do SnmpGet operations and is normally used to
	 * obtain variable value related to a particular variable name.
	 *@param varName Name of the variables for which the value to be found
	 * @return the response PDU
	 */
	public SnmpPdu snmpGetRequest(String varName) throws IOException
	{
		return sendRequest(SnmpConst.GET, varName, true);
	}

	/***
	 * Sends SNMP GET request to obtain values of the variable specified 
	 * Returned SnmpPdu contains only one SnmpVarBind which has the name and value of the variable.
	 * You can access the name and value of the variable through SnmpVarBind.toString()
	 * @param varbind the name of the variables specified  
	 */
	public SnmpPdu snmpGetRequest(SnmpOID varbind) throws IOException
	{
		return sendRequest(SnmpConst.GET, varbind, true);
	}

	/***
	 * This method is used to do SnmpGet operations and is normally used to
	 * obtain variable values related to a particular variable name.
	 * @param varbinds Names of the variables for which the values to be found
	 * @return the response PDU
	 */
	public SnmpPdu snmpGetRequest(String[] varbinds) throws IOException
	{
		return sendRequest(SnmpConst.GET, varbinds, true);
	}

	/***
	 * Sends SNMP GET request to obtain values of the variables specified 
	 * @param varbinds the OIDs of the variables specified  
	 * @see SnmpVarBind
	 */
	public SnmpPdu snmpGetRequest(SnmpOID[] varbinds) throws IOException
	{
		return sendRequest(SnmpConst.GET, varbinds, true);
	}

	public void snmpGetRequest(SnmpOID oid, SnmpOID endoid, Listener listener) throws IOException
	{
		// Reads the start OID with Get and passes the result to the listener only when its error
		// status is 0. It then walks with GetNext from that name, sending a request only while the
		// last name is below endoid; a null endoid means no bound. When VarBindContainer.flag is
		// nonzero, at most one GetNext is made.
		boolean TOK = VarBindContainer.flag == 0;
		SnmpPdu pdu = snmpGetRequest(oid);
		if (pdu.getErrorStatus() == 0)
			listener.handleMsg(this, pdu);
		SnmpVarBind vb = pdu.getFirstVarBind();
		do
		{
			SnmpOID curoid = vb.getName();
			if (endoid == null || curoid.compareTo(endoid) < 0)
			{
				pdu = snmpGetNextRequest(curoid);
				listener.handleMsg(this, pdu);
				if (!pdu.hasMore() && TOK)
				{
					return;
				}
				vb = pdu.getFirstVarBind();
			}
			else
			{
				return;
			}
		}
		while (TOK);
	}

	/**
	 * Names starting with a digit, or with '.' followed by a digit, are parsed as numeric OIDs.
	 * Other names are looked up among loaded MIBs, and an unknown name throws
	 * IllegalArgumentException. An empty name throws from charAt(0), and "." alone throws from
	 * charAt(1).
	 */
	static SnmpOID toOID(String name)
	{
		char c = name.charAt(0);
		if (c >= '0' && c <= '9')
			return new SnmpOID(name);

		if (c == '.' && Character.isDigit(name.charAt(1)))
			return new SnmpOID(name);

		SnmpOID oid = MibUtil.lookupOID(name);
		if (oid == null)
			throw new IllegalArgumentException("Passed MIB node name can't be translated to numeric OID. " + "Either the corresponding MIB is not loaded (call loadMib method to load) or OID name is not spelled correctly");
		return oid;
	}

	static SnmpOID[] toOIDs(String[] names)
	{
		SnmpOID[] ret = new SnmpOID[names.length];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = toOID(names[i]);
		}
		return ret;
	}

	private SnmpPdu sendRequest(int snmpCommand, String varbind, boolean waitResponse) throws IOException
	{
		SnmpOID oid = toOID(varbind);
		SnmpPdu snmppdu = new SnmpPdu();
		snmppdu.setOID(oid);
		snmppdu.setCommand(snmpCommand);

		if (waitResponse)
			return send(snmppdu);
		else
		{
			asyncSend(snmppdu);
			return null;
		}
	}

	private SnmpPdu sendRequest(int snmpCommand, SnmpOID oid, boolean waitResponse) throws IOException
	{
		SnmpPdu snmppdu = new SnmpPdu();
		snmppdu.setCommand(snmpCommand);
		snmppdu.setOID(oid);

		if (waitResponse)
			return send(snmppdu);
		else
		{
			asyncSend(snmppdu);
			return null;
		}
	}

	private SnmpPdu sendRequest(int snmpCommand, String[] varbinds, boolean waitResponse) throws IOException
	{
		SnmpOID[] oids = new SnmpOID[varbinds.length];
		for (int i = 0; i < oids.length; i++)
		{
			oids[i] = toOID(varbinds[i]);
		}

		SnmpPdu snmppdu = new SnmpPdu();
		snmppdu.setCommand(snmpCommand);
		snmppdu.setOIDs(oids);

		if (waitResponse)
			return send(snmppdu);
		else
		{
			asyncSend(snmppdu);
			return null;
		}
	}

	private SnmpPdu sendRequest(int snmpCommand, SnmpOID[] oids, boolean waitResponse) throws IOException
	{
		SnmpPdu snmppdu = new SnmpPdu();
		snmppdu.setCommand(snmpCommand);
		snmppdu.setOIDs(oids);

		if (waitResponse)
			return send(snmppdu);
		else
		{
			asyncSend(snmppdu);
			return null;
		}
	}

	/***
	 * Sends SNMP GETNEXT request to obtain values of next OIDs
	 * @param varbind starting point for GETNEXT
	 */
	public SnmpPdu snmpGetNextRequest(String varbind) throws IOException
	{
		return sendRequest(SnmpConst.GET_NEXT, varbind, true);
	}

	/***
	 * Sends SNMP GETNEXT request to obtain values of next OIDs
	 * @param varbind starting point for GETNEXT
	 */
	public SnmpPdu snmpGetNextRequest(SnmpOID varbind) throws IOException
	{
		return sendRequest(SnmpConst.GET_NEXT, varbind, true);
	}

	/**
	 * This method is used for performing multiple GetNext queries
	 * 
	 * @param varbinds the names of the variables specified
	 * @return the response PDU
	 */
	public SnmpPdu snmpGetNextRequest(String[] varbinds) throws IOException
	{
		return sendRequest(SnmpConst.GET_NEXT, varbinds, true);
	}

	/***
	 * Sends SNMP GETNEXT request to obtain values of next OIDs
	 * @param varbinds starting points for GETNEXT
	 */
	public SnmpPdu snmpGetNextRequest(SnmpOID[] varbinds) throws IOException
	{
		return sendRequest(SnmpConst.GET_NEXT, varbinds, true);
	}

	/***
	 * Sets variable value in Agent's MIB  
	 * 
	 * @param destpdu contains the names of variables and values to be set
	 * @return response pdu, which info about the var bind success or failure (error message)
	 */
	public SnmpPdu snmpSetRequest(SnmpPdu destpdu) throws IOException
	{
		destpdu.setCommand(SnmpConst.SET);
		// A fresh request ID lets the same PDU object be sent again without its reply being taken
		// for an earlier one.
		destpdu.nextRequestID();
		return send(destpdu);
	}

	/***
	 * Performs SnmpGetBulk request to obtain multiple GetBulk queries
	 * 
	 * @param varbinds the names of the variables specified
	 * @param non_repeaters non-repeaters
	 * @param max_repetitions max-repetitions
	 * 
	 * @return the response PDU
	 */
	public SnmpPdu snmpGetBulkRequest(String[] varbinds, int non_repeaters, int max_repetitions) throws IOException
	{
		SnmpPdu destpdu = new SnmpPdu();
		destpdu.setOIDs(toOIDs(varbinds));
		return sendBulkRequest(destpdu, non_repeaters, max_repetitions, true);
	}

	/***
	 * Performs SnmpGetBulk request to obtain multiple GetBulk queries
	 * 
	 * @param varbinds the OIDs of the variables specified
	 * @param non_repeaters non-repeaters
	 * @param max_repetitions max-repetitions
	 * 
	 * @return the response PDU
	 */
	public SnmpPdu snmpGetBulkRequest(SnmpOID[] varbinds, int non_repeaters, int max_repetitions) throws IOException
	{
		SnmpPdu message = new SnmpPdu();
		message.setOIDs(varbinds);
		return sendBulkRequest(message, non_repeaters, max_repetitions, true);
	}

	private SnmpPdu sendBulkRequest(SnmpPdu destpdu, int non_repeaters, int max_repetitions, boolean waitResponse) throws IOException
	{
		ensureVersion1();

		destpdu.setCommand(SnmpConst.GET_BULK);
		destpdu.setNonRepeaters(non_repeaters);
		destpdu.setMaxRepetitions(max_repetitions);

		if (waitResponse)
			return send(destpdu);
		else
		{
			asyncSend(destpdu);
			return null;
		}
	}

	/**
	 * GetBulk and Inform are sent with a version of at least 1. A target at 0 is raised to 1 and
	 * stays so for every later request on this session.
	 */
	private void ensureVersion1()
	{
		if (target.getVersion() < 1)
			target.setVersion(1);
	}

	/**
	 * Do GetNextRequest walk and tell Listener once per GetNextRequest call<br>
	 * Not very efficient. Consider to use snmpBulkWalk if the Agent supports SNMP v2c
	 * @param varbind the start OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpWalk(String varbind, Listener listener) throws IOException
	{
		snmpWalk(toOID(varbind), listener);
	}

	/**
	 * Do GetNextRequest walk and tell Listener once per GetNextRequest call<br>
	 * Not very efficient. Consider to use snmpBulkWalk if the Agent supports SNMP v2c
	 * @param oid the start OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpWalk(SnmpOID oid, Listener listener) throws IOException
	{
		// Each GetNext starts from the first varbind name of the previous reply. The listener sees
		// every reply, including the last one with no more. When VarBindContainer.flag is nonzero,
		// the loop runs once.
		boolean TOK = VarBindContainer.flag == 0;
		SnmpPdu pdu = snmpGetNextRequest(oid);
		listener.handleMsg(this, pdu);
		if (!pdu.hasMore())
			return;
		SnmpVarBind vb = pdu.getFirstVarBind();
		do
		{
			pdu = snmpGetNextRequest(vb.getName());
			listener.handleMsg(this, pdu);
			if (!pdu.hasMore() && TOK)
				return;
			vb = pdu.getFirstVarBind();
		}
		while (TOK);
	}

	/**
	 * Do GetBulkRequest walk and tell Listener once per GetBulkRequest call
	 * @param oid the start OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpBulkWalk(String oid, Listener listener) throws IOException
	{
		snmpBulkWalk(toOID(oid), listener);
	}

	/**
	 * Do GetBulkRequest walk and tell Listener once per GetBulkRequest call
	 * @param oid the start OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpBulkWalk(SnmpOID oid, Listener listener) throws IOException
	{
		// Continues from the last varbind of each reply, with non-repeaters 0 and max-repetitions
		// 50.
		boolean TOK = VarBindContainer.flag == 0;
		SnmpPdu pdu = snmpGetBulkRequest(new SnmpOID[] { oid }, 0, 50);
		listener.handleMsg(this, pdu);
		if (!pdu.hasMore())
			return;
		SnmpVarBind vb = pdu.getLastVarBind();

		do
		{
			pdu = snmpGetBulkRequest(new SnmpOID[] { vb.getName() }, 0, 50);
			listener.handleMsg(this, pdu);
			if (!pdu.hasMore() && TOK)
				return;
			vb = pdu.getLastVarBind();
		}
		while (TOK);
	}

	/**
	 * Do GetNextRequest walk and tell Listener once per GetNextRequest call
	 * @param oid the subtree OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpGetSubtree(String oid, Listener listener) throws IOException
	{
		snmpGetSubtree(toOID(oid), listener);
	}

	/**
	 * Do GetNextRequest walk and tell Listener once per GetNextRequest call
	 * @param oid the subtree OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpGetSubtree(SnmpOID oid, Listener listener) throws IOException
	{
		// A reply whose first name lies outside the subtree is passed to the listener emptied and
		// with hasMore false, which ends the walk.
		SnmpPdu pdu = snmpGetNextRequest(oid);
		SnmpVarBind vb = pdu.getFirstVarBind();
		if (!vb.getName().startsWith(oid))
		{
			pdu.removeAllVarBinds();
			pdu.setHasMore(false);
		}
		listener.handleMsg(this, pdu);
		if (!pdu.hasMore())
			return;
		do
		{
			pdu = snmpGetNextRequest(vb.getName());
			vb = pdu.getFirstVarBind();
			if (!vb.getName().startsWith(oid))
			{
				pdu.setHasMore(false);
				pdu.removeAllVarBinds();
			}
			listener.handleMsg(this, pdu);
		}
		while (pdu.hasMore());
	}

	/**
	 * Do GetBulkRequest walk and tell Listener once per GetBulkRequest call. Only returned SnmpVarBind objects within the subtree is passed to Listener.
	 * @param oid the subtree OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpBulkGetSubtree(String oid, Listener listener) throws IOException
	{
		snmpBulkGetSubtree(toOID(oid), listener);
	}

	/**
	 * Do GetBulkRequest walk and tell Listener once per GetBulkRequest call. Only returned SnmpVarBind objects within the subtree is passed to Listener.
	 * @param oid the subtree OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 */
	public void snmpBulkGetSubtree(SnmpOID oid, Listener listener) throws IOException
	{
		snmpBulkGetSubtree(oid, listener, -1);
	}

	/**
	 * Do GetBulkRequest walk and tell Listener once per GetBulkRequest call. Only returned SnmpVarBind objects within the subtree is passed to Listener.
	 * @param oid the subtree OID
	 * @param listener a Listener object which is notified whenever a GetResponse PDU is received
	 * @param maxrepetitions max-repetitions, or a negative value for 50
	 */
	public void snmpBulkGetSubtree(SnmpOID oid, Listener listener, int maxrepetitions) throws IOException
	{
		boolean TOK = VarBindContainer.flag == 0;
		int max_rep = 50;
		// A negative value means the default of 50; 0 is passed on as given.
		if (maxrepetitions >= 0)
			max_rep = maxrepetitions;
		SnmpPdu pdu = trimToSubtree(oid, snmpGetBulkRequest(new SnmpOID[] { oid }, 0, max_rep));
		listener.handleMsg(this, pdu);
		if (!pdu.hasMore())
			return;
		SnmpVarBind vb = pdu.getLastVarBind();
		do
		{
			pdu = trimToSubtree(oid, snmpGetBulkRequest(new SnmpOID[] { vb.getName() }, 0, max_rep));
			listener.handleMsg(this, pdu);
			if (!pdu.hasMore() && TOK)
				break;
			vb = pdu.getLastVarBind();
		}
		while (TOK);
	}

	/**
	 * Only the last varbind is checked, and if it is inside the subtree the reply is returned
	 * untouched. Otherwise hasMore is set false and removeAllVarBinds is called at the first
	 * varbind outside the subtree.
	 */
	private SnmpPdu trimToSubtree(SnmpOID oid, SnmpPdu pdu)
	{
		boolean TOK = VarBindContainer.flag == 0;
		if (pdu.getLastVarBind().getName().startsWith(oid))
			return pdu;

		pdu.setHasMore(false);
		for (int i = 0; i < pdu.getVarBindCount(); i++)
		{
			if (!pdu.getVarBind(i).getName().startsWith(oid))
			{
				pdu.removeAllVarBinds(i);
				if (TOK)
					break;
			}
		}
		return pdu;
	}

	/**
	 * Return an array of SnmpVarBind objects within the specified subtree
	 * @param oid the name of the subtree
	 */
	public SnmpVarBind[] snmpGetSubtree(String oid) throws IOException
	{
		return snmpGetSubtree(toOID(oid));
	}

	/**
	 * Return an array of SnmpVarBind objects within the specified subtree
	 * @param oid the name of the subtree
	 */
	public SnmpVarBind[] snmpGetSubtree(SnmpOID oid) throws IOException
	{
		boolean TOK = VarBindContainer.flag == 0;
		SnmpVarBindList vbs = new SnmpVarBindList();

		SnmpPdu pdu = snmpGetNextRequest(oid);
		SnmpVarBind vb = pdu.getFirstVarBind();
		// If even the first reply is outside the subtree, the result is empty. Later, when
		// VarBindContainer.flag is 0, the first name outside the subtree ends the loop and is not
		// added.
		if (!vb.getName().startsWith(oid))
		{
			pdu.setHasMore(false);
			return vbs.toArray();
		}
		vbs.add(pdu.getFirstVarBind());
		do
		{
			pdu = snmpGetNextRequest(vb.getName());
			if (!pdu.hasMore() && TOK)
				break;

			vb = pdu.getFirstVarBind();
			if (!vb.getName().startsWith(oid))
			{
				pdu.setHasMore(false);
				if (TOK)
					break;
			}
			vbs.add(pdu.getFirstVarBind());
		}
		while (TOK);

		return vbs.toArray();
	}

	/**
	 * Get SNMP table and store its content to an SnmpTableModel
	 * @param tableOid the OID of the table, eg, "ifTable"
	 * @param t the SnmpTableModel where table content to be stored
	 * @return true means table content obtained successfully, otherwise false.
	 */
	public boolean snmpGetTable(String tableOid, SnmpTableModel t) throws IOException
	{
		return snmpGetTable(tableOid, t, -1);
	}

	/**
	 * Get SNMP table and store its content to an SnmpTableModel
	 * @param tableOid the OID of the table, eg, "ifTable"
	 * @param t the SnmpTableModel where table content to be stored
	 * @param pollType a value &lt;= 0 requests all columns in one GetNext; a positive value is the number of column OIDs sent per GetNext request
	 * @return true means table content obtained successfully, otherwise false.
	 */
	public boolean snmpGetTable(String tableOid, SnmpTableModel t, int pollType) throws IOException
	{
		boolean TOK = VarBindContainer.flag == 0;
		String tblName = toTableName(tableOid);
		// Obtain snmp table entry
		MibTreeNode tbl = MibRegistry.lookupTableNode(tblName);

		// false is returned only when no table node is found in the MIB registry.
		if (tbl == null)
			return false;

		// Store table name
		t._tableName = tblName;
		t._tableOID = new SnmpOID(tbl.getOID());
		t.pollType = pollType;

		// Find number of columns in the table
		int colCount = tbl.getFirstChild().getChildNodeCount();
		// Get node for first column
		MibTreeNode col = (MibTreeNode) tbl.getFirstChild().getFirstChild();
		MibTreeNode firstCol = col;

		int[] colStatus = new int[colCount]; // 0: in range; -1: not readable;
												// 2: just left the table's range;
												// 1: left the table's range
		int[] displacement = new int[colCount]; // Index displacement
		t.session = this;
		int invalidColCount = 0;

		// Non-readable columns are marked -1, and every later column is shifted one position left.
		// displacement[i] is therefore minus the number of earlier columns left out of the
		// request. Example: with 4 columns and column 1 not readable, displacement is [0, 0, -1,
		// -1], and columns 0, 2 and 3 go to requestOids positions 0, 1 and 2.
		for (int i = 0; i < colCount; i++)
		{
			String access = col.getAccess(); // null is accessible for columnar
												// data objects
			if (access != null && access.indexOf("read") < 0)
			{
				colStatus[i] = -1;
				for (int j = i + 1; j < colCount; j++)
				{
					displacement[j]--;
				}
				invalidColCount++;
			}
			col = (MibTreeNode) col.getNextSibling();
			if (col == null)
				break;
		}

		int validCount = colCount - invalidColCount;

		SnmpOID[] requestOids = new SnmpOID[validCount];
		SnmpOID[] columnOids = new SnmpOID[colCount];

		// Create array of SnmpOID objects for SnmpGetNext
		col = firstCol;
		for (int i = 0; i < colCount; i++)
		{
			if (colStatus[i] == 0)
				requestOids[i + displacement[i]] = col.getOID();
			columnOids[i] = col.getOID();
			// Add data type information to SnmpTableModel
			t.addColumnName(col.getName().toString());
			t.addColumnOID(col.getOID().toString());
			t.addColumnDataType(col.getSyntaxType());
			col = (MibTreeNode) col.getNextSibling();
			if (col == null)
				break;
		}

		SnmpVarBind[] var;

		while (true)
		{
			var = null;
			SnmpPdu pdu = null;
			BoolValue moreVarBinds = new BoolValue(true);

			if (pollType <= 0)
			{
				pdu = snmpGetNextRequest(requestOids);
				int errcode = pdu.getErrorStatus();
				// Error status 1 retries the same OIDs in batches of 10. Any other nonzero status
				// ends the walk, keeps the rows already added, and still returns true.
				if (errcode > 0)
				{
					if (errcode == 1)
					{
						pdu = null;
						var = getVarBindsBatched(requestOids, 10, moreVarBinds);
					}
					else
						break;
				}
				else
					var = pdu.getVarBinds();
			}
			else
			{
				var = getVarBindsBatched(requestOids, pollType, moreVarBinds);
			}

			// Okay, can't get any more valid oids to get
			if (var == null || var.length == 0)
				break;

			// After a single request, that PDU's hasMore decides whether to continue; after
			// batches, the value left by the last batch is used.
			if (pdu != null)
				moreVarBinds.setValue(pdu.hasMore());

			// Columns that are not readable or have left their range stay null in the row.
			SnmpVarBind[] row = new SnmpVarBind[colCount];

			// Mark columns whose returned OID is out of the table column's range
			for (int i = 0; i < colCount; i++)
			{
				// Column i's value sits at i + displacement[i] in the reply, the same order as in
				// requestOids. A column whose next OID leaves its own column subtree is marked 2 and
				// stays empty in this row.
				if (colStatus[i] == 0 && !var[i + displacement[i]].getName().startsWith(columnOids[i]))
				{
					colStatus[i] = 2;
					invalidColCount++;
				}
			}

			// if OID of every column is out of range, break loop;
			if (invalidColCount == colCount)
				break;

			// Re-arrange oids to be retrieved by snmpGetNextRequest if any
			// column's oid is out of table's range
			if (colCount - invalidColCount != validCount)
			{
				validCount = colCount - invalidColCount;
				requestOids = new SnmpOID[validCount];
			}
			int k = 0;
			for (int i = 0; i < colCount; i++)
			{
				if (colStatus[i] == 0)
				{
					int index = i + displacement[i];
					requestOids[k++] = new SnmpOID(var[index].getName());
					row[i] = var[index];
				}
			}

			// Move successive columns ahead for the next snmpGetNextRequest
			for (int i = 0; i < colCount; i++)
			{
				if (colStatus[i] == 2)
				{
					for (int m = i + 1; m < colCount; m++)
					{
						displacement[m]--;
					}
					colStatus[i] = 1;
				}
			}

			// Add row to table
			t.addRow(row);

			if (!moreVarBinds.getValue() || !TOK)
				break;
		}

		return true;
	}

	/**
	 * 
	 * @param tableName
	 *            table name or OID, such as ifTable or 1.3.6.1.2.1.2.1
	 * @return a table model
	 * @throws java.io.IOException
	 */
	public SnmpTableModel snmpGetTable(String tableName) throws IOException
	{
		return snmpGetTable(tableName, -1);
	}

	/**
	 * 
	 * @param tableName
	 *            table name or OID, such as ifTable or 1.3.6.1.2.1.2.1
	 * @return table model
	 * @throws java.io.IOException
	 */
	public SnmpTableModel snmpGetTable(String tableName, int pollType) throws IOException
	{
		tableName = toTableName(tableName);
		SnmpTableModel table = new SnmpTableModel(tableName);
		if (!snmpGetTable(tableName, table, pollType))
			return null;
		return table;
	}

	private String toTableName(String tableName)
	{
		// Convert if oid was passed to snmpGetTable
		if (tableName.indexOf(".") >= 0)
		{
			tableName = MibUtil.translateOID(tableName, false);
			if (tableName == null)
			{
				throw new IllegalArgumentException("Passed OID can't be translated to table name");
			}
		}
		return tableName;
	}

	// Sends GetNext requests for the given OIDs, at most pollType OIDs per request
	private SnmpVarBind[] getVarBindsBatched(SnmpOID[] oids, int pollType, BoolValue moreVarBinds) throws IOException
	{
		SnmpVarBind[] var = null;
		// A pollType larger than the number of OIDs is reduced to that number, so one request
		// carries them all.
		if (pollType > oids.length)
		{
			pollType = oids.length;
		}
		SnmpOID[] batch = new SnmpOID[pollType];

		SnmpVarBindList list = new SnmpVarBindList();
		boolean _break = false;
		// Example: 7 OIDs with pollType 3 are sent as requests of 3, 3 and 1 OIDs, and their
		// varbinds are joined in request order. moreVarBinds ends up holding hasMore of the last
		// request only.
		for (int i = 0; true; i += pollType)
		{
			int n = pollType;
			if (oids.length - i <= pollType)
			{
				n = oids.length - i;
				batch = new SnmpOID[n];
				_break = true;
			}

			System.arraycopy(oids, i, batch, 0, n);

			SnmpPdu pdu = snmpGetNextRequest(batch);
			moreVarBinds.setValue(pdu.hasMore());

			list.add(pdu.getVarBinds());
			if (VarBindContainer.flag != 0 || _break)
				break;
		}
		var = list.toArray();
		return var;
	}

	/***
	 * Retrieves whole subtree of the table column
	 * @param columnName OID of the table column
	 */
	public SnmpVarBind[] snmpGetTableColumn(SnmpOID columnName) throws IOException
	{
		return snmpGetSubtree(columnName);
	}

	/***
	 * Retrieves whole subtree of the table column
	 * @param columnName name or OID of the table column
	 */
	public SnmpVarBind[] snmpGetTableColumn(String columnName) throws IOException
	{
		SnmpOID oid = toOID(columnName);
		if (oid == null)
			return null;
		return snmpGetSubtree(oid);
	}

	/**
	 * A notification-originator application in an SNMPv2 or SNMPv3 entity may 
	 * send an Inform message to another of the above applications, expecting 
	 * a response. This method is used to send SNMP Inform message to the specified application. 
	 * @param requestID the ID the of SNMP request or response message that 
	 * 			would report on the status of the transfer 
	 * 			of the SNMP information being sent.
	 * @param enterpriseID - Specifies the enterpriseID of the inform message
	 * @param varBindList the list of any SNMP variable-value pairs which 
	 * 			are to be included in the
	 * 			variable-bindings field, or null if none.
	 * @return the response from the remote computer
	 * @see SnmpTrap
	 * @see SnmpInform
	 */
	public SnmpPdu snmpInformRequest(long requestID, SnmpOID enterpriseID, SnmpVarBind[] varBindList) throws IOException
	{
		ensureVersion1();
		SnmpInform inform = new SnmpInform(requestID, enterpriseID, varBindList);

		return send(inform);
	}

	/***
	 * Sets the amount of time in milliseconds that socket wil wait for receiving a packet before it throws an interrupted IO exception
	 * @param timeout the timeout value in milliseconds
	 */
	public void setTimeout(int timeout) throws SocketException
	{
		super.setTimeout(timeout);
		// Passes _timeout, the value the superclass stored, so the transport uses the same timeout
		// as the session.
		_transportLayer.setTimeout(_timeout);
	}

	static final byte[] EMPTY = new byte[0];

	/***
	 * Sets v3 security parameters for this session.
	 * For this function to have effects, SNMP version of the session must be set to v3
	 * @param userName the user name
	 * @param authen_password the authentication password
	 * @param priv_password the privacy password
	 * @param engine_ID the engine ID
	 */
	public void setV3Params(String userName, String authen_password, String priv_password, String engine_ID)
	{
		// Uses an empty context name and an empty context engine ID, so getPduData takes the
		// engine ID from the looked-up engine.
		setV3Params(userName, authen_password, priv_password, engine_ID, "", EMPTY);
	}

	/***
	 * Sets v3 security parameters for this session.
	 * For this function to have effects, SNMP version of the session must be set to v3
	 * @param userName the user name
	 * @param authen_password the authentication password
	 * @param priv_password the privacy password
	 * @param engine_ID the engine ID
	 * @param contextName the context name
	 * @param contextEngineID the context engine ID
	 */
	public void setV3Params(String userName, String authen_password, String priv_password, String engine_ID, String contextName, byte[] contextEngineID)
	{
		UsmCrypto.ensureCryptoProvider();
		// Clearing engine forces discovery with the new user on the next v3 send. Discovery then
		// replaces the user's engine ID with the one the agent reports.
		engine = null;
		this.contextName = contextName;
		this.contextEngineID = contextEngineID;
		this.securityParams = new UsmUser(userName, authen_password, priv_password, engine_ID, new byte[0]);
	}

	/***
	 * Sets v3 security parameters for this session.
	 * For this function to have effects, SNMP version of the session must be set to v3
	 * @param userName the user name
	 * @param authen_password the password
	 * @param authStk preset key for authentication
	 * @param prStk preset key for encryption
	 * @param contextName the context name
	 * @param contextEngineID the context engine ID
	 */
	public void setV3Params(String userName, String authen_password, byte[] authStk, byte[] prStk, String contextName, byte[] contextEngineID)
	{
		UsmCrypto.ensureCryptoProvider();
		engine = null;
		this.contextName = contextName;
		this.contextEngineID = contextEngineID;
		this.securityParams = new UsmUser(userName, authen_password, authStk, prStk, new byte[0]);
	}

	/**
	 * Runs SNMPv3 discovery as the "initial" user, with no security and an empty engine ID, then
	 * learns the agent's engine from the reply. While it runs, connected is true, so sendPdu
	 * (called by send) does not start discovery again.
	 */
	private synchronized SnmpEngine discoverEngine() throws IOException
	{
		//Temporarily save level and user name; use the "initial" user without security
		byte level = securityParams.getSecurityLevel();
		String userName = securityParams.getUserName();
		connected = true;
		SnmpEngine info = new SnmpEngine(_target.getHost(), _target.getPort());
		try
		{
			byte[] engineID = new byte[0];
			securityParams.setEngineID(engineID);
			securityParams.setSecurityLevel((byte) 0);
			securityParams.setUserName("initial");

			addEngine(info);
			send(new SnmpPdu(SnmpConst.GET, null));
			// send returns only after a reply is decoded. The discovered engine is read from the
			// engine field, not from the returned PDU.
			info = engine;
			addEngine(info);

			securityParams.setSecurityLevel(level);
			securityParams.setUserName(userName);
			securityParams.setEngineID(info.getEngineID());
			addUsmUser(securityParams);

			// If the engine time is still 0 after the first exchange and the configured level is
			// above 0, a second request goes out at security level 1 with boots and time reset to
			// 0. The configured level is restored afterwards in both cases.
			if (info.getEngineTime() == 0)
			{
				//Resend the msg with secure level.
				if (level > 0)
				{
					securityParams.setSecurityLevel((byte) 1);
					info.setEngineTime(0);
					info.setEngineBoots(0);
					send(new SnmpPdu(SnmpConst.GET, null));
					info = engine;
					addEngine(info);
				}
				securityParams.setSecurityLevel(level);
			}
		}
		finally
		{
			// The saved level and user name are put back and connected is cleared even when
			// discovery throws, so the next v3 send with no engine tries discovery again as the
			// configured user.
			securityParams.setSecurityLevel(level);
			securityParams.setUserName(userName);
			connected = false;
		}
		return info;
	}

	public int getVersion()
	{
		return target.getVersion();
	}

	/***
	 * Sets SNMP version for this session.
	 * @param version the SNMP version
	 */
	public void setVersion(int version)
	{
		target.setVersion(version);
	}

	boolean closed = false;

	/**
	 * Close the session. 
	 */
	public void close()
	{
		// close is forwarded to the superclass only while closed is false.
		if (!closed)
			super.close();
	}
}
