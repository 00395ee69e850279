package com.fenbetix.protocol.snmp;

import com.fenbetix.protocol.ListenerManager;
import com.fenbetix.protocol.Msg;
import com.fenbetix.util.Logger;

import java.io.IOException;

// Referenced classes of package com.fenbetix.protocol.snmp:
//			SnmpSession, SnmpOID, SnmpPdu, VarBindContainer

public class SnmpPoller extends ListenerManager
	implements Runnable
{

	/**
	 * Repeats a get or get-next request on its own thread and passes each response PDU to the
	 * listeners.
	 */
	public SnmpPoller(SnmpSession snmpSession)
	{
		started = false;
		waiting = true;
		stopped = false;
		paused = false;
		session = snmpSession;
	}

	public void snmpGetPoll(SnmpOID pollOids[], long seconds)
	{
		// -96 and -95 are the values pollOnce compares pollType against to choose get or get-next.
		startPoll(pollOids, seconds, SnmpConst.GET);
	}

	public void snmpGetPoll(String names[], long seconds)
	{
		snmpGetPoll(SnmpSession.toOIDs(names), seconds);
	}

	public void snmpGetNextPoll(SnmpOID pollOids[], long seconds)
	{
		startPoll(pollOids, seconds, SnmpConst.GET_NEXT);
	}

	public void snmpGetNextPoll(String names[], long seconds)
	{
		snmpGetNextPoll(SnmpSession.toOIDs(names), seconds);
	}

	private synchronized void startPoll(SnmpOID pollOids[], long seconds, int command)
	{
		oids = pollOids;
		// The interval is given in seconds and stored in milliseconds; 0 or less ends the run
		// loop.
		interval = seconds * 1000L;
		pollType = command;
		// Only the first call starts the thread; it is marked started here, under the lock, so a
		// second call cannot start another. Later calls just swap oids, interval and type, then
		// wake the thread.
		if(!started)
		{
			started = true;
			waiting = false;
			startThread();
                        int flag=VarBindContainer.flag;
                        if(flag==0)
			    return;
		}
		notifyWaiters();
	}

	void startThread()
	{
		Thread thread = new Thread(this);
		thread.start();
	}

	public void run()
	{
                int flag=VarBindContainer.flag;

		started = true;

                // with a non-zero flag the first poll after waiting skips the interval check
                boolean skipIntervalCheck = false;
                if(waiting)
                {
                  // startPoll clears waiting before it starts the thread, so this wait happens
                  // only when run is started some other way.
                  awaitResume();
                  skipIntervalCheck = flag != 0;
                }

                while((skipIntervalCheck || interval > 0L) && !stopped)
                {
                  skipIntervalCheck = false;
                  try
                  {
                    pollOnce();
                  }
                  catch(IOException e)
                  {
                    lastException = e;
                    Logger.error(e);
                  }
                  // Pause takes effect only between polls; resume or stop wakes the thread.
                  if(paused)
                    awaitResume();
                  try
                  {
                    Thread.sleep(interval);
                  }
                  catch(InterruptedException e)
                  {
                    Logger.error(e);
                  }
                  if(paused)
                    awaitResume();
                }
        }

	private synchronized void awaitResume()
	{
		try
		{
			// The waiting start waits for one wake-up. A pause is waited out while it lasts,
			// checked under the lock, so a resume that comes before the wait is not missed.
			if(waiting)
				wait();
			waiting = false;
			while(paused)
				wait();
		}
		catch(InterruptedException e)
		{
			Logger.error(e);
		}
	}

	private synchronized void notifyWaiters()
	{
		notifyAll();
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
		notifyWaiters();
	}

	/**
	 * The sleep is not interrupted, so the loop ends only after the current interval has passed.
	 */
	public void stop()
	{
		paused = false;
		stopped = true;
		notifyWaiters();
	}

	public Exception getLastException()
	{
		return lastException;
	}

	private void pollOnce()
		throws IOException
	{
		SnmpPdu pdu = null;
		if(pollType == SnmpConst.GET)
			pdu = session.snmpGetRequest(oids);
		else
		if(pollType == SnmpConst.GET_NEXT)
			pdu = session.snmpGetNextRequest(oids);
		// Cleared only after a poll succeeds, so getLastException keeps the latest failure until
		// the next success.
		lastException = null;
		notifyListeners(new Msg[] {
			pdu
		});
	}

	SnmpSession session;
	long interval;
	int pollType;
	SnmpOID oids[];
	Exception lastException;
	private volatile boolean started;
	private volatile boolean waiting;
	private volatile boolean stopped;
	private volatile boolean paused;
}
