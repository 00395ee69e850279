/*
 * Drives SnmpPoller over an SnmpSession to the local snmpd, which the class starts once and stops
 * at the end. The poller helper sends each poll reply into a blocking queue, and each test waits
 * on that queue with timeouts sized around the one-second poll interval. That way a test sees
 * whether a poll happened. The tests check pausing, resuming and stopping, that a second start
 * does not double the polls, GetNext polling, and that a failed poll is kept as the last exception
 * without reaching the listener.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.Snmpd;
import com.fenbetix.protocol.Listener;
import com.fenbetix.protocol.Msg;
import com.fenbetix.protocol.TimeoutException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * SnmpPoller against Debian's snmpd on 127.0.0.1. Poll intervals are whole seconds.
 */
public class SnmpPollerTest
{
	static final SnmpOID SYS_NAME = new SnmpOID("1.3.6.1.2.1.1.5.0");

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

	static SnmpPoller poller(int port, final BlockingQueue<SnmpPdu> replies) throws Exception
	{
		SnmpSession session = new SnmpSession("127.0.0.1", port, "public", "private", 1, 1);
		// A one-second timeout lets the poll to a dead port fail within the two seconds that the
		// failure test waits.
		session.setTimeout(1000);
		SnmpPoller poller = new SnmpPoller(session);
		poller.addListener(new Listener()
		{
			public void handleMsg(Object source, Msg msg)
			{
				replies.add((SnmpPdu) msg);
			}
		});
		return poller;
	}

	@Test
	public void getPollPausesResumesAndStops() throws Exception
	{
		BlockingQueue<SnmpPdu> replies = new LinkedBlockingQueue<SnmpPdu>();
		SnmpPoller poller = poller(agent.port, replies);
		poller.snmpGetPoll(new SnmpOID[] { SYS_NAME }, 1);
		// Two seconds leave room for the first reply even if it comes a full interval after the
		// poll starts.
		SnmpPdu pdu = replies.poll(2, TimeUnit.SECONDS);
		assertEquals("fenbetix-test", pdu.getFirstVarBind().getValue().toString());
		poller.pause();
		// 1300 ms is longer than one interval, so any poll that ran while paused would show up
		// here.
		assertNull(replies.poll(1300, TimeUnit.MILLISECONDS));
		poller.resume();
		// the next poll comes at once, or an interval later if the pause came before the poller
		// looked at it after its first poll
		assertNotNull(replies.poll(1500, TimeUnit.MILLISECONDS));
		poller.stop();
		// After stop, a wait longer than one interval must see no further reply.
		assertNull(replies.poll(1300, TimeUnit.MILLISECONDS));
		assertNull(poller.getLastException());
	}

	@Test
	public void secondPollCallStartsNoSecondPoller() throws Exception
	{
		BlockingQueue<SnmpPdu> replies = new LinkedBlockingQueue<SnmpPdu>();
		SnmpPoller poller = poller(agent.port, replies);
		poller.snmpGetPoll(new SnmpOID[] { SYS_NAME }, 1);
		// The second call on a running poller must not start another one; the next assertion shows
		// this by the gap between replies.
		poller.snmpGetPoll(new SnmpOID[] { SYS_NAME }, 1);
		try
		{
			assertNotNull(replies.poll(2, TimeUnit.SECONDS));
			// one poller answers again only an interval later
			assertNull(replies.poll(700, TimeUnit.MILLISECONDS));
		}
		finally
		{
			poller.stop();
		}
	}

	@Test
	public void getNextPoll() throws Exception
	{
		BlockingQueue<SnmpPdu> replies = new LinkedBlockingQueue<SnmpPdu>();
		SnmpPoller poller = poller(agent.port, replies);
		// GetNext of the bare sysName column gives its first instance, so each reply names
		// SYS_NAME.
		poller.snmpGetNextPoll(new String[] { "1.3.6.1.2.1.1.5" }, 1);
		try
		{
			assertEquals(SYS_NAME, replies.poll(2, TimeUnit.SECONDS).getFirstVarBind().getName());
		}
		finally
		{
			poller.stop();
		}
	}

	@Test
	public void failedPollIsKeptAsLastException() throws Exception
	{
		BlockingQueue<SnmpPdu> replies = new LinkedBlockingQueue<SnmpPdu>();
		// No agent listens on a free port, so every poll ends in a timeout.
		SnmpPoller poller = poller(Snmpd.freePort(), replies);
		poller.snmpGetPoll(new SnmpOID[] { SYS_NAME }, 1);
		try
		{
			// Waits at most 40 × 50 ms = 2 s, and stops early once an exception is recorded.
			for (int i = 0; i < 40 && poller.getLastException() == null; i++)
				Thread.sleep(50);
			assertTrue(poller.getLastException() instanceof TimeoutException);
			assertTrue(replies.isEmpty());
		}
		finally
		{
			poller.stop();
		}
	}
}
