/*
 * Reads MIB-II tables from the local snmpd into SnmpTableModel objects and checks their shape,
 * values, batching and polling. One session and one agent serve the whole class. loadMib2 runs
 * before any request so that names such as ifTable and ifNumber resolve to OIDs. Row counts are
 * checked against the agent's own ifNumber. Request counts come from the snmpInGetNexts counter,
 * read before and after a fetch.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.Snmpd;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import static org.junit.Assert.*;

/**
 * MIB-II names and tables against Debian's snmpd on 127.0.0.1.
 */
public class SnmpTableModelTest
{
	static Snmpd agent;
	static SnmpSession session;

	@BeforeClass
	public static void start() throws Exception
	{
		agent = Snmpd.agent();
		SnmpSession.loadMib2();
		session = new SnmpSession("127.0.0.1", agent.port, "public", "private", 1);
		session.setTimeout(2000);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		session.close();
		agent.stop();
	}

	static int ifNumber() throws Exception
	{
		// The bare scalar name resolves to its .0 instance, as with sysName below.
		return Integer.parseInt(session.snmpGetRequest("ifNumber").getFirstVarBind().getValue().toString());
	}

	/** The row of the loopback interface, which every Linux host has. */
	static int loopbackRow(SnmpTableModel t)
	{
		for (int row = 0; row < t.getRowCount(); row++)
			if ("lo".equals(t.getValueAt(row, 1)))
				return row;
		fail("no loopback row");
		return -1;
	}

	@Test
	public void getByMib2Name() throws Exception
	{
		SnmpVarBind vb = session.snmpGetRequest("sysName").getFirstVarBind();
		assertEquals(".1.3.6.1.2.1.1.5.0", vb.getName().toString());
		assertEquals("fenbetix-test", vb.getValue().toString());
	}

	@Test
	public void tableByNameAndByOid() throws Exception
	{
		SnmpTableModel t = session.snmpGetTable("ifTable");
		assertEquals(ifNumber(), t.getRowCount());
		assertEquals(22, t.getColumnCount());
		assertEquals("ifDescr", t.getColumnName(1));
		assertEquals(".1.3.6.1.2.1.2.2.1.2", t.getColumnOID(1));
		int lo = loopbackRow(t);
		// Column 2 is ifType; untranslated it is the raw number, and once translation is on it
		// becomes the enumeration label.
		assertEquals("24", t.getValueAt(lo, 2));
		t.setTranslateValue(true);
		assertEquals("softwareLoopback", t.getValueAt(lo, 2));

		SnmpTableModel byOid = session.snmpGetTable("1.3.6.1.2.1.2.2");
		assertEquals("ifTable", byOid.getTableName());
		assertEquals(".1.3.6.1.2.1.2.2", byOid.getTableOID().toString());
		assertEquals(t.getRowCount(), byOid.getRowCount());
		// several GetNext requests of at most 5 columns each give the same table
		SnmpTableModel batched = session.snmpGetTable("ifTable", 5);
		assertEquals(t.getRowCount(), batched.getRowCount());
		assertEquals("lo", batched.getValueAt(lo, 1));
		// A name that is not a known table gives null instead of an empty model.
		assertNull(session.snmpGetTable("noSuchTable"));
	}

	/** snmpInGetNexts.0: the GetNext requests the agent has received. */
	static long getNexts() throws Exception
	{
		// The counter is read with a Get, so reading it does not add to the GetNext count it
		// holds.
		return Long.parseLong(session.snmpGetRequest("1.3.6.1.2.1.11.16.0").getFirstVarBind().getValue().toString());
	}

	@Test
	public void batchesThatFillTheirRequestsSendNoEmptyOne() throws Exception
	{
		// ifTable's 22 columns go in two requests of 11, or in one when 30 is cut down to 22, for
		// each row and for the step that leaves the table
		long before = getNexts();
		int rows = session.snmpGetTable("ifTable", 11).getRowCount();
		// For example, with 2 rows, 11 columns per request means 2 requests for each of 3 steps,
		// so 6 GetNexts.
		assertEquals(2 * (rows + 1), getNexts() - before);
		before = getNexts();
		session.snmpGetTable("ifTable", 30);
		assertEquals(rows + 1, getNexts() - before);
	}

	@Test
	public void pollingRefreshesTheTable() throws Exception
	{
		SnmpTableModel t = session.snmpGetTable("ifTable");
		final CountDownLatch refreshed = new CountDownLatch(1);
		t.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				refreshed.countDown();
			}
		});
		// a long interval: only refreshNow makes it refresh within the test
		t.startPolling(60);
		// Retries for at most 30 × 100 ms = 3 s, since a refresh request may land while a fetch is
		// already running.
		for (int i = 0; i < 30 && refreshed.getCount() > 0; i++)
		{
			t.refreshNow();
			refreshed.await(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, refreshed.getCount());
		assertEquals(ifNumber(), t.getRowCount());
		assertEquals(22, t.getColumnCount());
		t.stopPolling();
		// The polling thread must really end after stopPolling, not just stop refreshing.
		t.pollingThread.join(2000);
		assertFalse(t.pollingThread.isAlive());
	}

	@Test
	public void restartedPollingStillKeepsTheSessionOpen() throws Exception
	{
		SnmpSession own = new SnmpSession("127.0.0.1", agent.port, "public", "private", 1);
		own.setTimeout(2000);
		final SnmpTableModel t = own.snmpGetTable("ifTable");
		final BlockingQueue<Integer> rows = new ArrayBlockingQueue<Integer>(10);
		t.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				rows.offer(t.getRowCount());
			}
		});
		t.startPolling(5);
		// The second start replaces the 5-second interval with 1 second, so a refresh is due well
		// within the 5 s wait below.
		t.startPolling(1);
		own.close();                                   // ignored while the table polls
		assertEquals(Integer.valueOf(ifNumber()), rows.poll(5, TimeUnit.SECONDS));
		t.stopPolling();
		// With polling stopped, this close is the one that takes effect.
		own.close();
	}
}
