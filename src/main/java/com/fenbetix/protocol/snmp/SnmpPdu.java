/*
 * Holds an SNMP PDU's header fields (version, community, command, request ID and error status and
 * index) on top of the varbind list kept by VarBindContainer. Constructors draw request IDs from
 * one static counter shared by every instance, and setOID and setOIDs draw a fresh ID each time
 * they replace the varbinds. decodePdu and encodePdu convert between this object and wire bytes
 * through SnmpDecoder and BerEncoder. The GetBulk fields non-repeaters and max-repetitions share
 * storage with error status and error index. hasMore combines a caller-set flag with the error
 * state.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.GeneralUtils;
import com.fenbetix.util.StrUtil;

import java.util.Random;

// Referenced classes of package com.fenbetix.protocol.snmp:
//			VarBindContainer, SnmpDataType, SnmpVarBind, 
//			BerEncoder, SnmpEncodingException

public class SnmpPdu extends VarBindContainer
	implements SnmpDataType
{

	public SnmpPdu(SnmpPdu pdu)
	{
		// Calls super(pdu) rather than this(), so nextRequestID is not called and the copy keeps
		// the source's request ID.
		super(pdu);
		// These defaults are overwritten by the source's values a few lines below.
		community = "public";
		pending = false;
		version = pdu.version;
		community = StrUtil.cloneString(pdu.community);
		command = pdu.command;
		requestID = pdu.requestID;
		errorStatus = pdu.errorStatus;
		errorIndex = pdu.errorIndex;
		contextEngineID = GeneralUtils.cloneArray(pdu.contextEngineID);
		contextName = StrUtil.cloneString(pdu.contextName);
		pending = pdu.pending;
	}

	public SnmpPdu(int command)
	{
		// this() draws a new request ID before the command is set.
		this();
		this.command = command;
	}

	public SnmpPdu(int command, SnmpVarBind binds[])
	{
		this(command);
		if(binds != null)
		{
                  // A null binds array leaves the PDU with no varbinds. Otherwise each bind is
                  // wrapped in a new SnmpVarBind built from it.
                  varBindList.ensureCapacity(binds.length);

                  // with a non-zero flag the loop body runs once before its bound is checked
                  int flag=VarBindContainer.flag;

                  if (flag!=0)
                  {
                    int j = 0;
                    do
                    {
                      SnmpVarBind bind = binds[j];
                      addVarBind(new SnmpVarBind(bind));
                      j++;
                    } while (j < binds.length);
                  }

                  if (flag == 0)
                  {
                    int j = 0;
                    while (true)
                    {
                      // Returning here ends the constructor once every bind has been added.
                      if (j >= binds.length)
                        return;

                      SnmpVarBind bind = binds[j];
                      addVarBind(new SnmpVarBind(bind));
                      j++;
                    }
                  }
                }

	}

	/**
	 * Replaces the generated request ID with requestID.
	 */
	public SnmpPdu(int command, SnmpVarBind binds[], int requestID)
	{
		this(command, binds);
		// Overwrites the ID that the chained constructors already drew, though the shared counter
		// has still advanced.
		this.requestID = requestID;
	}

	SnmpPdu()
	{
		// Used by this(): command and error fields start at 0, community at "public", and a
		// request ID is drawn.
		community = "public";
		pending = false;
		command = 0;
		nextRequestID();
		errorStatus = 0;
		errorIndex = 0;
	}

	public static SnmpPdu decodePdu(byte data[], int length)
		throws SnmpDecodingException
	{
		SnmpDecoder decoder = new SnmpDecoder(data, length);
		int version = SnmpDecoder.getSnmpVersion(data, length);
		// Only version values 0 and 1 (SNMPv1 and SNMPv2c on the wire) are read. Any other version
		// gives null without reading the message.
		if(version == 0 || version == 1)
			return (SnmpPdu)decoder.readMessage(false);
		else
			return null;
	}

	public static byte[] encodePdu(SnmpPdu pdu)
		throws SnmpEncodingException
	{
		BerEncoder encoder = new BerEncoder();
		encoder.writeMessage(pdu, pdu.getVersion(), pdu.getCommunity(), pdu.getCommunity());
		byte buffer[] = encoder.getBuffer();
		int length = encoder.getLength();
		byte result[] = new byte[length];
		// The encoder's buffer can be longer than what was written, so only getLength bytes are
		// copied and the result is exactly the message.
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}

	public boolean hasMore()
	{
		// A non-zero error status, a pending PDU or an authentication failure makes this false
		// whatever was set through setHasMore.
		return !hasError() && hasMore;
	}

	public void setHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
	}

	private boolean hasError()
	{
		return errorStatus != 0 || pending || authFailed;
	}

	/**
	 * The counter is static and shared by all PDUs. It is seeded at random from the clock while it
	 * is 0, and wrapped into range by negating and taking modulo 65535: 70000 becomes 4465. A
	 * result of 0 makes the next call reseed. The class lock guards the counter, so PDUs drawing
	 * at the same time get different IDs.
	 */
	void nextRequestID()
	{
		synchronized(SnmpPdu.class)
		{
			if(requestCounter == 0)
			{
				Random random = new Random(System.currentTimeMillis());
				requestCounter = random.nextInt();
			}
			requestCounter++;
			if(requestCounter > 65535 || requestCounter < 0)
			{
				if(requestCounter < 0)
					requestCounter = -requestCounter;
				requestCounter %= 65535;
			}
			requestID = requestCounter;
		}
	}

	public void setCommand(int command)
	{
		this.command = command;
	}

	public int getRequestID()
	{
		return requestID;
	}

	public void setRequestID(int requestID)
	{
		this.requestID = requestID;
	}

	public void setOID(String oid)
	{
		setOID(new SnmpOID(oid));
	}

	public void setOID(SnmpOID oid)
	{
		// Replaces every varbind with a single bind for oid and draws a new request ID.
		removeAllVarBinds();
		addVarBind(new SnmpVarBind(oid));
		nextRequestID();
	}

	public void setOIDs(String names[])
        {
          SnmpOID oids[] = new SnmpOID[names.length];

          int flag=VarBindContainer.flag;

          if (flag!=0)
          {
            int i = 0;
            do
            {
              oids[i] = new SnmpOID(names[i]);
              i++;
            } while (i < names.length);
          }


          if (flag==0)
          {
            int i = 0;
            while (true)
            {
              if (i>=names.length)
                break;
              oids[i] = new SnmpOID(names[i]);
              i++;
            }
          }

          // Converts the names first, then uses the SnmpOID[] overload, which also draws a new
          // request ID.
          setOIDs(oids);
        }

	public void setOIDs(SnmpOID oids[])
        {
          SnmpVarBind binds[] = new SnmpVarBind[oids.length];

          int flag=VarBindContainer.flag;

          if (flag!=0)
          {
            int i = 0;
            do
            {
              SnmpVarBind bind = new SnmpVarBind(oids[i]);
              binds[i] = bind;
              i++;
            } while (i < binds.length);
          }

          if (flag==0)
          {
            int i = 0;
            while (true)
            {
              if (i>=binds.length)
                break;
              SnmpVarBind bind = new SnmpVarBind(oids[i]);
              binds[i] = bind;
              i++;
            }
          }

          setVarBinds(binds);
          // The ID is drawn after the new varbinds are in place.
          nextRequestID();
        }

	public int getCommand()
	{
		// Keeps the low 8 bits and then casts to byte, so commands above 127 come back negative:
		// 0xA0 returns -96.
		return (byte)(255 & command);
	}

	public int getType()
	{
		return 320;
	}

	public String getTypeString()
	{
		return "PDU";
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public String getCommunity()
	{
		return community;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	public String getErrorString()
	{
		// An authentication failure takes precedence over any error status text.
		if(authFailed)
		{
			return "Authentication failure";
		} else
		{
			return getErrorStatusString();
		}
	}

	public String getErrorStatusString()
	{
		return getErrorStatusString(errorStatus);
	}

	public static String getErrorStatusString(int errorStatus)
	{
		// Values outside 0 to 18 fall back to errorNames[5], "General Error": both -1 and 19 give
		// it.
		if(errorStatus < 0 || errorStatus >= errorNames.length)
			return errorNames[5];
		else
			return errorNames[errorStatus];
	}

	public int getErrorStatus()
	{
		return errorStatus;
	}

	public void setErrorStatus(int errorStatus)
	{
		this.errorStatus = errorStatus;
	}

	public int getErrorIndex()
	{
		return errorIndex;
	}

	public void setErrorIndex(int errorIndex)
	{
		this.errorIndex = errorIndex;
	}

	public int getNonRepeaters()
	{
		// Non-repeaters share storage with errorStatus, so setting a non-zero value also makes
		// hasMore return false.
		return errorStatus;
	}

	public void setNonRepeaters(int nonRepeaters)
	{
		errorStatus = nonRepeaters;
	}

	public int getMaxRepetitions()
	{
		// Max-repetitions share storage with errorIndex.
		return errorIndex;
	}

	public void setMaxRepetitions(int maxRepetitions)
	{
		errorIndex = maxRepetitions;
	}

	public String getContextName()
	{
		return contextName;
	}

	public void setContextName(String contextName)
	{
		this.contextName = contextName;
	}

	public byte[] getContextEngineID()
	{
		// Returns the stored array itself. setContextEngineID likewise keeps the caller's array.
		return contextEngineID;
	}

	public void setContextEngineID(byte engineID[])
	{
		contextEngineID = engineID;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String toString()
	{
		// Only the version, command and community are shown; varbinds and the request ID are left
		// out.
		return (new StringBuffer("SNMP version:")).append(getVersion()).append("; SNMP command:").append(getCommand()).append("; Community:").append(getCommunity()).toString();
	}

	public SnmpDataType copy()
	{
		return new SnmpPdu(this);
	}

	public int encode(BerEncoder encoder)
		throws SnmpEncodingException
	{
		return encoder.writePdu(this);
	}

	int version;
	String community;
	int command;
	int requestID;
	String ipAddress;
	/**
	 * Starts true, so hasMore depends only on the error state until setHasMore is called.
	 */
	boolean hasMore = true;
	boolean authFailed;
	int errorStatus;
	int errorIndex;
	String contextName;
	byte contextEngineID[];
	boolean pending;
	/**
	 * Shared by every PDU and changed only inside nextRequestID, under the SnmpPdu.class lock.
	 */
	static int requestCounter = 0;
	/**
	 * Indexed by error-status value: 19 names, from 0 ("No Error") to 18.
	 */
	static final String errorNames[] = {
		"No Error", "Too Big", "No Such Name", "Bad Value", "Read Only", "General Error", "No Access", "Wrong Type", "Wrong Length", "Wrong Encoding", 
		"Wrong Value", "No Creation", "Inconsistent Value", "Resource Unavailable", "Commit Failed", "Undo Failed", "Authorization Error", "Not Writable", "Inconsistent Name"
	};



}
