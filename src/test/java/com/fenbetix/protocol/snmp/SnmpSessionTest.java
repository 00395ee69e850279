/*
 * Sends SNMP v1 and v2c requests through SnmpSession to a local snmpd that is started once for the
 * class. A fresh session with version 1 is opened before each test and closed after it. Tests that
 * need another version, port or transport close that session first and store their own in s, so
 * the @After close reaches whichever session is current. Collector keeps both whole PDUs and their
 * var binds, so walk tests can compare PDU counts, var bind counts and the last PDU's hasMore flag
 * against a synchronous subtree fetch. Further tests cover async replies, timeouts over UDP and
 * TCP, failed v3 discovery and replies carrying another request ID.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.Snmpd;
import com.fenbetix.protocol.ErrorMsg;
import com.fenbetix.protocol.Listener;
import com.fenbetix.protocol.Msg;
import com.fenbetix.protocol.Session;
import com.fenbetix.protocol.TimeoutException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * SnmpSession against Debian's snmpd on 127.0.0.1, v1 and v2c.
 */
public class SnmpSessionTest
{
	static final String SYSTEM = "1.3.6.1.2.1.1";
	static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";
	static final String SYS_CONTACT = "1.3.6.1.2.1.1.4.0";
	static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
	/** The last column of snmpd's MIB tree: a walk from here meets the end of the MIB view. */
	static final String LAST_COLUMN = "1.3.6.1.6.3.16.1.5.2.1.6";

	static Snmpd agent;

	@BeforeClass
	public static void start() throws Exception
	{
		agent = Snmpd.agent();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		agent.stop();
	}

	/**
	 * The current session; a test may replace it, and close() ends whichever one it holds.
	 */
	SnmpSession s;

	@Before
	public void open() throws IOException
	{
		s = session(1);
	}

	@After
	public void close()
	{
		s.close();
	}

	static SnmpSession session(int version) throws IOException
	{
		SnmpSession s = new SnmpSession("127.0.0.1", agent.port, "public", "private", version);
		s.setTimeout(2000);
		return s;
	}

	static String value(SnmpPdu pdu, int i)
	{
		return pdu.getVarBind(i).getValue().toString();
	}

	/** Collects what a walk hands to its listener. */
	static class Collector implements Listener
	{
		/**
		 * Each reply in arrival order; vbs flattens their var binds, so a walk's total can be
		 * compared with snmpGetSubtree's array length.
		 */
		List<SnmpPdu> pdus = new ArrayList<SnmpPdu>();
		List<SnmpVarBind> vbs = new ArrayList<SnmpVarBind>();

		public void handleMsg(Object source, Msg msg)
		{
			SnmpPdu pdu = (SnmpPdu) msg;
			pdus.add(pdu);
			for (int i = 0; i < pdu.getVarBindCount(); i++)
				vbs.add(pdu.getVarBind(i));
		}
	}

	@Test
	public void getOneAndSeveralV1AndV2c() throws IOException
	{
		// Version 0 is v1 and 1 is v2c, as the GetBulk test's version check shows.
		for (int version = 0; version <= 1; version++)
		{
			s.close();
			s = session(version);
			SnmpPdu pdu = s.snmpGetRequest(SYS_NAME);
			assertEquals(0, pdu.getErrorStatus());
			assertEquals("fenbetix-test", value(pdu, 0));
			pdu = s.snmpGetRequest(new SnmpOID[] { new SnmpOID(SYS_DESCR), new SnmpOID(SYS_NAME) });
			assertEquals(2, pdu.getVarBindCount());
			assertTrue(value(pdu, 0).startsWith("Linux"));
			// The agent answers the var binds in the requested order, so index 1 is sysName.
			assertEquals(new SnmpOID(SYS_NAME), pdu.getVarBind(1).getName());
			assertEquals("fenbetix-test", value(pdu, 1));
		}
	}

	@Test
	public void getNextOneAndSeveral() throws IOException
	{
		SnmpPdu pdu = s.snmpGetNextRequest("1.3.6.1.2.1.1.5");
		assertEquals(new SnmpOID(SYS_NAME), pdu.getFirstVarBind().getName());
		// Each OID gets its own successor in one request: SYSTEM gives sysDescr.0, and
		// 1.3.6.1.2.1.1.4 gives sysContact.0.
		pdu = s.snmpGetNextRequest(new String[] { SYSTEM, "1.3.6.1.2.1.1.4" });
		assertEquals(new SnmpOID(SYS_DESCR), pdu.getVarBind(0).getName());
		assertEquals(new SnmpOID(SYS_CONTACT), pdu.getVarBind(1).getName());
	}

	@Test
	public void setWithWriteCommunityReadsBack() throws IOException
	{
		// A Set of sysContact.0, sent with the write community "private"; the following Get reads
		// the new value back.
		SnmpPdu set = new SnmpPdu(-93, new SnmpVarBind[] { new SnmpVarBind(new SnmpOID(SYS_CONTACT), new SnmpOctetString("ops@example.org")) });
		assertEquals(0, s.snmpSetRequest(set).getErrorStatus());
		assertEquals("ops@example.org", value(s.snmpGetRequest(SYS_CONTACT), 0));
	}

	@Test
	public void getBulkRaisesV1SessionToV2c() throws IOException
	{
		s.close();
		s = session(0);
		// One non-repeater and 3 repetitions: 1.3.6.1.2.1.1.4 gets one successor, sysContact.0,
		// and SYSTEM gets three, from 1.1.0 to 1.3.0, giving 1 + 3 = 4 var binds.
		SnmpPdu pdu = s.snmpGetBulkRequest(new String[] { "1.3.6.1.2.1.1.4", SYSTEM }, 1, 3);
		// GetBulk does not exist in v1, so the session raised itself from version 0 to 1.
		assertEquals(1, s.getVersion());
		assertEquals(4, pdu.getVarBindCount());
		assertEquals(new SnmpOID(SYS_CONTACT), pdu.getVarBind(0).getName());
		assertEquals(new SnmpOID(SYS_DESCR), pdu.getVarBind(1).getName());
		assertEquals(new SnmpOID("1.3.6.1.2.1.1.3.0"), pdu.getVarBind(3).getName());
	}

	@Test
	public void walksEndAtSubtreeEnd() throws IOException
	{
		SnmpVarBind[] all = s.snmpGetSubtree(SYSTEM);
		assertTrue(all.length > 8);
		assertEquals(new SnmpOID(SYS_DESCR), all[0].getName());
		for (SnmpVarBind vb : all)
			assertTrue(vb.getName().startsWith(new SnmpOID(SYSTEM)));

		Collector walk = new Collector();
		s.snmpGetSubtree(SYSTEM, walk);
		// The listener form of the walk must hand over exactly the var binds that the array form
		// returns.
		assertEquals(all.length, walk.vbs.size());

		Collector bulk = new Collector();
		s.snmpBulkGetSubtree(new SnmpOID(SYSTEM), bulk, 5);
		assertEquals(all.length, bulk.vbs.size());
		// The bulk walk must stop at the same last name as the GetNext walk, without overshooting
		// the subtree.
		assertEquals(all[all.length - 1].getName(), bulk.vbs.get(all.length - 1).getName());

		// sysORTable's ID column 1.3.6.1.2.1.1.9.1.2
		SnmpVarBind[] column = s.snmpGetTableColumn("1.3.6.1.2.1.1.9.1.2");
		assertTrue(column.length > 0);
		for (SnmpVarBind vb : column)
			assertTrue(vb.getName().startsWith(new SnmpOID("1.3.6.1.2.1.1.9.1.2")));
		// The first entry of the .3 column's result lies outside the .2 column.
		assertFalse(s.snmpGetTableColumn("1.3.6.1.2.1.1.9.1.3")[0].getName().startsWith(new SnmpOID("1.3.6.1.2.1.1.9.1.2")));

		Collector bounded = new Collector();
		s.snmpGetRequest(new SnmpOID(SYS_DESCR), new SnmpOID("1.3.6.1.2.1.1.4.0"), bounded);
		// the Get of sysDescr.0, then GetNext up to sysContact.0
		assertEquals(4, bounded.pdus.size());
		assertEquals(new SnmpOID(SYS_CONTACT), bounded.vbs.get(3).getName());
	}

	@Test
	public void walksEndAtEndOfMibView() throws IOException
	{
		for (int version = 0; version <= 1; version++)
		{
			s.close();
			s = session(version);
			Collector walk = new Collector();
			s.snmpWalk(LAST_COLUMN, walk);
			// The last PDU's hasMore flag is false, which is how the walk knows it has ended.
			assertFalse(walk.pdus.get(walk.pdus.size() - 1).hasMore());
			// More than one PDU means the walk took at least one step before reaching the end.
			assertTrue(walk.pdus.size() > 1);

			Collector bulk = new Collector();
			s.snmpBulkWalk(LAST_COLUMN, bulk);
			assertFalse(bulk.pdus.get(bulk.pdus.size() - 1).hasMore());
			// The final var bind carries the EndOfMibView marker that ended the bulk walk.
			assertTrue(bulk.vbs.get(bulk.vbs.size() - 1).getValue() instanceof EndOfMibView);
		}
	}

	@Test
	public void asyncRepliesReachListenerOnReceiverThread() throws Exception
	{
		final BlockingQueue<Object[]> got = new ArrayBlockingQueue<Object[]>(10);
		s.addListener(new Listener()
		{
			public void handleMsg(Object source, Msg msg)
			{
				// The thread is recorded to prove that replies are delivered on the session's
				// receiver thread, not on the caller's.
				got.add(new Object[] { msg, Thread.currentThread() });
			}
		});
		s.asyncSnmpGetRequest(SYS_NAME);
		s.asyncSnmpGetNextRequest("1.3.6.1.2.1.1.5");
		// GetBulk with no non-repeaters and 2 repetitions of one OID gives the only two-var-bind
		// reply; the three other requests give one each.
		s.asyncSnmpGetBulkRequest(new String[] { SYSTEM }, 0, 2);
		s.asyncSend(new SnmpPdu(-96, new SnmpVarBind[] { new SnmpVarBind(new SnmpOID(SYS_DESCR)) }));
		int[] counts = new int[4];
		for (int i = 0; i < 4; i++)
		{
			Object[] reply = got.poll(3, TimeUnit.SECONDS);
			assertNotNull("reply " + i, reply);
			assertNotSame(Thread.currentThread(), reply[1]);
			SnmpPdu pdu = (SnmpPdu) reply[0];
			assertEquals(-94, pdu.getCommand());
			// Counts replies by var bind count, with 2 standing for two or more.
			counts[Math.min(pdu.getVarBindCount(), 2)]++;
		}
		assertEquals(3, counts[1]);
		assertEquals(1, counts[2]);
	}

	@Test
	public void asyncRepliesStillArriveAfterAReceiveTimeout() throws Exception
	{
		final BlockingQueue<SnmpPdu> got = new ArrayBlockingQueue<SnmpPdu>(10);
		// A short timeout makes the receiver give up soon after the first reply. The listener then
		// sends a second request, whose reply must still arrive, so the session must start
		// receiving again.
		s.setTimeout(600);
		s.addListener(new Listener()
		{
			public void handleMsg(Object source, Msg msg)
			{
				if (msg instanceof SnmpPdu)
					got.add((SnmpPdu) msg);
				else if (msg instanceof ErrorMsg)      // the receiver timed out and is ending
					try
					{
						s.asyncSnmpGetRequest(SYS_CONTACT);
					}
					catch (IOException e)
					{
						throw new RuntimeException(e);
					}
			}
		});
		s.asyncSnmpGetRequest(SYS_NAME);
		assertNotNull(got.poll(3, TimeUnit.SECONDS));
		assertNotNull(got.poll(3, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void silentTcpPeerEndsInTimeout() throws IOException
	{
		// the backlog accepts the connection, and nothing ever answers
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		s.close();
		s = new SnmpSession("127.0.0.1", silent.getLocalPort(), "public", "private", 1);
		s.setTimeout(300);
		// Over TCP the connection is accepted but never answered, so the Get must end in a
		// TimeoutException instead of blocking; the 10 s test timeout guards this.
		s.setTransportLayer(Session.TCP);
		try
		{
			s.snmpGetRequest(SYS_NAME);
			fail("the silent peer gave an answer");
		}
		catch (TimeoutException expected)
		{
		}
		finally
		{
			silent.close();
		}
	}

	@Test
	public void noAgentEndsInTimeoutAfterTries() throws IOException
	{
		s.close();
		// With 2 as the last argument and a 300 ms timeout, the check below expects at least 2 ×
		// 300 = 600 ms before the timeout.
		s = new SnmpSession("127.0.0.1", Snmpd.freePort(), "public", "private", 1, 2);
		s.setTimeout(300);
		long start = System.currentTimeMillis();
		try
		{
			s.snmpGetRequest(SYS_NAME);
			fail("no agent answered");
		}
		catch (TimeoutException expected)
		{
			assertTrue(System.currentTimeMillis() - start >= 600);
		}
	}

	@Test
	public void unansweredV3DiscoveryKeepsTheConfiguredUser() throws IOException
	{
		s.close();
		s = new SnmpSession("127.0.0.1", Snmpd.freePort(), "public", "private", 3, 1);
		s.setTimeout(300);
		s.setV3Params("md5user", SnmpConst.MD5, "md5password", null);
		// The level is kept before the request, so it can be compared after the failed discovery.
		byte level = s.securityParams.getSecurityLevel();
		try
		{
			s.snmpGetRequest(SYS_NAME);
			fail("no agent answered");
		}
		catch (TimeoutException expected)
		{
		}
		// The unanswered discovery must leave the configured user name and security level in
		// place.
		assertEquals("md5user", s.securityParams.getUserName());
		assertEquals(level, s.securityParams.getSecurityLevel());
	}

	@Test
	public void replyToAnotherRequestIdIsNotTheAnswer() throws IOException
	{
		// the reply to the written Get waits on the socket when the next request is sent
		s.write(new SnmpPdu(-96, new SnmpVarBind[] { new SnmpVarBind(new SnmpOID(SYS_DESCR)) }));
		// The Get must be matched to its own reply by request ID, not take the waiting sysDescr
		// reply.
		assertEquals("fenbetix-test", value(s.snmpGetRequest(SYS_NAME), 0));
		// snmpd drops the Get sent with an unknown read community; only the Set is answered
		s.close();
		s = new SnmpSession("127.0.0.1", agent.port, "unknown", "private", 1, 2);
		s.setTimeout(300);
		try
		{
			s.write(new SnmpPdu(-93, new SnmpVarBind[] { new SnmpVarBind(new SnmpOID(SYS_CONTACT), new SnmpOctetString("ops@example.org")) }));
			// The Set's reply arrives, but its request ID differs, so the Get must still time out.
			s.snmpGetRequest(SYS_NAME);
			fail("the reply to the Set was taken for the Get's");
		}
		catch (TimeoutException expected)
		{
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownMibNameIsRefused() throws IOException
	{
		// A string that is neither an OID nor a known MIB name is refused before anything is sent.
		s.snmpGetRequest("noSuchMibName");
	}

	@Test
	public void overTcp() throws IOException
	{
		// The transport can be switched on an open session; Get, GetNext and a subtree walk then
		// run over TCP.
		s.setTransportLayer(Session.TCP);
		s.setTimeout(2000);
		assertEquals("fenbetix-test", value(s.snmpGetRequest(SYS_NAME), 0));
		assertEquals(new SnmpOID(SYS_NAME), s.snmpGetNextRequest("1.3.6.1.2.1.1.5").getFirstVarBind().getName());
		assertTrue(s.snmpGetSubtree(SYSTEM).length > 8);
	}
}
