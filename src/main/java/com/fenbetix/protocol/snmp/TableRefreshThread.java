/*
 * Re-fills an SNMP table model on its own thread, over and over: each pass waits for the interval,
 * empties the model, has the session fetch the named table into it, then notifies the model's
 * listeners. An interrupt ends the loop; any other exception is logged and polling goes on.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.Logger;

import java.util.Date;

class TableRefreshThread extends Thread
{
    SnmpTableModel tableModel;
    long interval;
    SnmpSession session;
    String tableName;
    int pollType = -1;

    public TableRefreshThread(SnmpTableModel tableModel, SnmpSession session, String tableName, long interval, int pollType)
    {
        this.tableModel = tableModel;
        // The interval is given in seconds and kept in milliseconds, e.g. 30 becomes 30000.
        this.interval = interval * 1000;
        this.session = session;
        this.tableName = tableName;
        this.pollType = pollType;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                synchronized (this)
                {
                    // Waiting on this object's monitor lets a notify on the thread end the wait
                    // early and refresh at once; an interval of 0 waits until notified.
                    wait(interval);
                }
                tableModel.removeAll();
                Logger.info("Refresh table (" + tableName + ") @ " + new Date());
                session.snmpGetTable(tableName, tableModel, pollType);
                tableModel.fireTableDataChanged();
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (Exception e1)
            {
                Logger.error(e1);
            }
        }

    }

}
