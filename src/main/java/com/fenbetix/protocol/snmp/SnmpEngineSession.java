package com.fenbetix.protocol.snmp;

import com.fenbetix.protocol.Session;
import com.fenbetix.protocol.Target;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

class SnmpEngineSession extends Session
{
	Map hostEngines = new HashMap();
	Map engineIdEngines = new HashMap();
	Map usmUsers = new HashMap();
	boolean connected = false;
	
	SnmpEngineSession(SnmpTarget target, int localport) throws IOException {
		super(target, localport);
	}
	
	SnmpEngineSession(int localport) throws SocketException {
		super(0);
	}

	SnmpEngineSession(){
		super();
	}

	/**Finds an <tt>SnmpEngine</tt> object cached in the table via host name and port number.
	 * @param host host name or IP address of the remote agent.
	 * @param port remote agent port.
	 * @return <tt>SnmpEngine</tt>, returns <tt>null</tt> if not found.
	 */
	public SnmpEngine lookupEngine(String host, int port)
	{
		// Empty hosts and non-positive ports are never stored, so they return null without a
		// lookup.
		if (host == null || host.length() == 0 || port <= 0)
			return null;
		String key = hostKey(host, port);
		return (SnmpEngine) hostEngines.get(key);
	}

	 /**Equivalent to <tt>lookupEngine(target.getHost(), target.getPort())</tt>.
	 * @param target remote agent information.
	 * @return <tt>SnmpEngine</tt>, returns <tt>null</tt> if not found.
	 */
	public SnmpEngine lookupEngine(Target target)
	{
		return lookupEngine(target.getHost(), target.getPort());
	}

	/**Finds an <tt>SnmpEngine</tt> object cached in the table via engine's ID.
	 * @param engineID octet array denoting the SNMP engine ID.
	 * @return <tt>SnmpEngine</tt>, returns <tt>null</tt> if not found.
	 */
	public SnmpEngine lookupEngine(byte[] engineID)
	{
		String key = toDottedString(engineID);
		return (SnmpEngine) engineIdEngines.get(key);
	}
	
	/**Adds an SnmpEngine object to the db.
	* @param engine The engine to be added.
	*/	
	public void addEngine(SnmpEngine engine)
	{
		String host = engine.getHost();
		int port = engine.getPort();
		// Only engines with a non-empty host and a positive port get a host entry, matching the
		// rule lookupEngine(String, int) applies.
		if (host != null && host.length() > 0 && port > 0)
		{
			hostEngines.put(hostKey(host, port), engine);
		}

		// Every engine is indexed by its engine ID, even when it has no usable host or port.
		engineIdEngines.put(toDottedString(engine.getEngineID()), engine);
	}
		
	/**Adds/updates an SNMP engine info to the db.
	* @param engineID The SNMP engineID of the engine.
	*/
	public void addEngine(byte[] engineID)
	{
		// Replaces any engine cached under this ID with a new one built from the ID alone, and
		// leaves the host table unchanged.
		engineIdEngines.put(toDottedString(engineID), new SnmpEngine(engineID));
	}

	/**Removes an SNMP engine from the db.
	* @param engineID SNMP engine ID.
	*/
	public SnmpEngine removeEngine(byte[] engineID)
	{
		// Only the engine-ID table is touched, so a host entry for the same engine stays reachable
		// through lookupEngine(host, port).
		return (SnmpEngine) engineIdEngines.remove(toDottedString(engineID));
	}

	/**Removes an SnmpEngine object.
	* @param target The remote SNMP agent
	*/
	public SnmpEngine removeEngine(Target target)
	{
		SnmpEngine engine = lookupEngine(target);
		if (engine != null)
			removeEngine(engine);
		return engine;
	}

	/**Removes an SnmpEngine object.
	* @param host host name or IP address of the remote agent.
	*/
	public SnmpEngine removeEngine(String host, int port)
	{
		SnmpEngine engine = lookupEngine(host, port);
		if (engine != null)
			removeEngine(engine);
		return engine;
	}

	/**Removes an SnmpEngine object.
	* @param engine the <tt>SnmpEngine</tt> object to be removed.
	* @return The engine removed, or null if not found.
	*/
	public SnmpEngine removeEngine(SnmpEngine engine)
	{
		if (engine == null)
		{
			return null;
		}
		else
		{
			// The engine-ID entry is removed first and its result returned; the host entry is
			// removed by the engine's own host and port even when no engine-ID entry existed.
			SnmpEngine removed = removeEngine(engine.getEngineID());
			hostEngines.remove(hostKey(engine.getHost(), engine.getPort()));
			return removed;
		}
	}

	/**Removes an USM user.
	* @param name username of a USM user.
	* @param engineID The SNMP engine ID.
	*/
	public void removeUsmUser(String name, byte[] engineID)
	{
		usmUsers.remove(userKey(name, engineID));
	}
	
	/**Checks if an USM user is cached in the db.
	* @param name username of a USM user.
	* @return The USM user in the db, or null if not found.
	* @param engineID The SNMP engine ID.
	*/
	UsmUser lookupUsmUser(String name, byte[] engineID)
	{
		String key = userKey(name, engineID);
		return (UsmUser) usmUsers.get(key);
	}

	/**Adds an USM user.
	* @param user The user to be added.
	*/
	void addUsmUser(UsmUser user)
	{
		// An existing user with the same name and engine ID is replaced.
		String userKey = userKey(user.getUserName(), user.getEngineID());
		usmUsers.put(userKey, user);
	}

	/**Adds a USM user.
	* @param user The user to be added.
	* @param authProtocol The authentication protocol.
	* @param authPassword The authentication password.
	* @param privPassword The privacy password.
	*/
	void configureUsmUser(UsmUser user, String authProtocol, String authPassword, String privPassword)
	{
		// The protocol and passwords are set before the user is stored, so a lookup never sees a
		// half-configured user.
		user.setAuthProtocol(authProtocol);
		user.setAuthPassword(authPassword);
		user.setPrivPassword(privPassword);
		// keys are derived from the passwords only in setEngineID
		user.setEngineID(user.getEngineID());

		addUsmUser(user);
	}

	/**
	 * Bytes are signed in Java, so {1, -2} gives "1.-2."; every byte, including the last, is
	 * followed by a dot.
	 */
	private static String toDottedString(byte[] bytes)
	{
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<bytes.length;i++)
		{
			buf.append(bytes[i]).append('.');
		}
			return buf.toString();
	}

	/**
	 * Engine ID bytes are appended with no separator, so "alice" with {1, -2} gives "alice:1-2".
	 */
	static String userKey(String username, byte[] engineID)
	{
		StringBuffer buf = new StringBuffer(username);
		buf.append(':');
		for (int i=0; i<engineID.length;i++)
		{
			buf.append(engineID[i]);
		}
		return buf.toString();
	}

	/**
	 * Host and port 161 give "host:161".
	 */
	private static String hostKey(String host, int port)
	{
		return new StringBuffer().append(host).append(":").append(port).toString();
	}

	protected Object receiveObject() throws IOException
	{
		throw new UnsupportedOperationException("receiveObject() is not supported in SnmpTrapSender class");
	}
}
