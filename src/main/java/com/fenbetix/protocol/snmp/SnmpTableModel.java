/*
 * Swing table model over an SNMP table, with one SnmpVarBindList per column that holds that
 * column's cells in row order. Names, OIDs and data types sit in parallel vectors indexed by
 * column; package code fills them with the add methods in the same order as the columns.
 * getValueAt turns a cell into text by the column's data type, then optionally through MIB
 * translation and a per-column value map. Polling hands the session, table name, interval and poll
 * type to a TableRefreshThread, which startPolling, stopPolling and refreshNow drive through its
 * monitor.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.ByteUtils;
import com.fenbetix.util.StrUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

// Referenced classes of package com.fenbetix.protocol.snmp:
//			SnmpVarBind, SnmpVarBindList, SnmpDataType, SnmpOID, 
//			MibUtil, SnmpSession, VarBindContainer, SnmpOpaque, 
//			SnmpDateAndTime, SnmpOctetString

public class SnmpTableModel extends AbstractTableModel
{

	public SnmpTableModel()
	{
		_columns = new Vector();
		_columnNames = new Vector();
		_columnOIDs = new Vector();
		_columnDataTypes = new Vector();
		_isToTranslateValue = false;
		// -1 is the poll type handed to the refresh thread unless package code sets another.
		pollType = -1;
	}

	public SnmpTableModel(String tableName)
	{
		_columns = new Vector();
		_columnNames = new Vector();
		_columnOIDs = new Vector();
		_columnDataTypes = new Vector();
		_isToTranslateValue = false;
		pollType = -1;
		_tableName = tableName;
	}

	public void setTableName(String tableName)
	{
		_tableName = tableName;
	}

	public String getTableName()
	{
		return _tableName;
	}

	public SnmpOID getTableOID()
	{
		return _tableOID;
	}

	public void setTableOID(SnmpOID oid)
	{
		_tableOID = oid;
	}

	/**
	 * Collects cell i from each column in turn. getColumn builds a fresh array for every column,
	 * so each call costs about rows times columns.
	 */
	public SnmpVarBind[] getRow(int i)
        {
          SnmpVarBindList list = new SnmpVarBindList();
          // with a non-zero flag each loop body runs once before its bound is checked
          int flag=VarBindContainer.flag;

          if (flag!=0)
          {
            int j = 0;
            do
            {
              list.add(getColumn(j)[i]);
              j++;
            } while(j < _columns.size());

          }

        if (flag==0)
        {
          for(int j = 0; j < _columns.size(); j++)
          {
            list.add(getColumn(j)[i]);
          }

        }

        return list.toArray();
        }

	public SnmpVarBind[] getColumn(int column)
	{
		return ((SnmpVarBindList)_columns.get(column)).toArray();
	}

	public void addRow(SnmpVarBind binds[])
        {
          int j = binds.length;
          int flag=VarBindContainer.flag;

          // The first row decides the column count: one empty list per bind.
          if(_columns.size() == 0)
          {
            if (flag!=0)
            {
              int k = 0;
              do
              {
                _columns.add(new SnmpVarBindList());
                k++;
              } while(k < j);
            }

            if (flag==0)
            {
              for(int k = 0; k < j; k++)
                _columns.add(new SnmpVarBindList());
            }
          }

          // Later rows are matched to columns by index. A longer row makes _columns.get throw, and
          // a shorter one leaves the remaining columns a row behind.
          if (flag!=0)
          {
            int i = 0;
            do
            {
              SnmpVarBindList list = (SnmpVarBindList)_columns.get(i);
              if(binds[i] == null)
              {
                list.add(emptyBind);
                list.add(binds[i]);
              }
              else
                list.add(binds[i]);
              i++;
            } while(i < j);
          }

          if (flag==0)
          {
            for(int i = 0; i < j; i++)
            {
              SnmpVarBindList list = (SnmpVarBindList)_columns.get(i);
              // A null cell is stored as the shared emptyBind, so setValueAt on any such cell
              // changes that one object for every such cell.
              if(binds[i] == null)
                list.add(emptyBind);
              else
                list.add(binds[i]);
            }
          }

        }

	/**
	 * Octet-string values are rendered by the column's declared data type.
	 */
	public Object getValueAt(int row, int column)
	{
		SnmpVarBind bind = ((SnmpVarBindList)_columns.get(column)).get(row);
		Object value = null;
		// Only octet strings (type 4) are rendered by data type. For them the column must have a
		// data type entry, or Vector.get throws.
		if(bind.getValue().getType() == 4)
		{
			String dataType = getColumnDataType(column);
			if(dataType.equals("DisplayString"))
				value = StrUtil.byteToString(ByteUtils.updateNonDisplayable(((SnmpOctetString)bind.getValue()).getValue(), true));
			else
			if(dataType.equals("Opaque"))
				value = ((SnmpOpaque)bind.getValue()).toHexString();
			else
			if(dataType.equals("DateAndTime"))
			{
				value = (new SnmpDateAndTime(((SnmpOctetString)bind.getValue()).getValue())).toString();
			} else
			{
				value = bind.getValue().toString();
			}
		} else
		{
			value = bind.getValue().toString();
		}
		if(_isToTranslateValue)
			value = MibUtil.translateValue(bind.getName().toString(), (String)value);
		if(valueMap != null)
		{
			// The key is the column, "!#" and the text, as built in setValueMap: column 2 with
			// text "1" looks up "2!#1". A hit replaces the text.
			Object mapped = valueMap.get((new StringBuffer()).append("").append(column).append("!#").append(value).toString());
			if(mapped != null)
				value = mapped;
		}
		return value;
	}

	/**
	 * value must be an SnmpDataType. Only the one changed cell is reported to listeners.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		((SnmpVarBindList)_columns.get(column)).get(row).setValue((SnmpDataType)value);
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}

	public void setTranslateValue(boolean translateValue)
	{
		_isToTranslateValue = translateValue;
	}

	public void setValueMap(int column, String value, String mappedValue)
	{
		if(valueMap == null)
			valueMap = new Hashtable();
		valueMap.put((new StringBuffer()).append("").append(column).append("!#").append(value).toString(), mappedValue);
	}

	public SnmpVarBind get(int row, int column)
	{
		return ((SnmpVarBindList)_columns.get(column)).get(row);
	}

	public int getRowCount()
	{
		// The row count is taken from column 0 alone.
		if(_columns.size() > 0)
			return ((SnmpVarBindList)_columns.get(0)).size();
		else
			return 0;
	}

	public int getColumnCount()
	{
		return _columns.size();
	}

	public String getColumnName(int column)
	{
		return (String)_columnNames.get(column);
	}

	void addColumnName(String name)
	{
		_columnNames.add(name);
	}

	public String getColumnOID(int column)
	{
		return (String)_columnOIDs.get(column);
	}

	void addColumnOID(String oid)
	{
		_columnOIDs.add(oid);
	}

	void addColumnDataType(String dataType)
	{
		_columnDataTypes.add(dataType);
	}

	public String getColumnDataType(int column)
	{
		return (String)_columnDataTypes.get(column);
	}

	public void setColumnDataType(int column, String dataType)
	{
		// Replaces an existing entry only; the column index must already be filled.
		_columnDataTypes.set(column, dataType);
	}

	public long getPollingInterval()
	{
		return pollingInterval;
	}

	public void startPolling(long interval)
	{
		pollingInterval = interval;
		// Any earlier thread is stopped before the new one starts. session must be set here, since
		// it is used without a null check.
		if(pollingThread != null)
			stopPolling();
		session.closed = true;
		pollingThread = new TableRefreshThread(this, session, _tableName, interval, pollType);
		pollingThread.start();
	}

	public void stopPolling()
	{
		// Resets the session flag that startPolling set. The thread reference is kept after the
		// interrupt.
		if(session != null)
			session.closed = false;
		if(pollingThread != null)
		{
			synchronized(pollingThread)
			{
				pollingThread.interrupt();
			}
		}
	}

	public void refreshNow()
	{
		if(pollingThread != null)
		{
			// notify may only be called while holding the thread's monitor, hence the synchronized
			// block. It wakes the thread if it is waiting on itself.
			synchronized(pollingThread)
			{
				pollingThread.notify();
			}
		}
	}

	public void removeAll()
	{
		// Clears the cells and all column metadata; the value map, table name and polling stay as
		// they are.
		_columnNames.clear();
		_columns.clear();
		_columnOIDs.clear();
		_columnDataTypes.clear();
	}

	protected Vector _columns;
	protected Vector _columnNames;
	protected Vector _columnOIDs;
	protected Vector _columnDataTypes;
	protected String _tableName;
	protected SnmpOID _tableOID;
	protected boolean _isToTranslateValue;
	Map valueMap;
	SnmpSession session;
	long pollingInterval;
	TableRefreshThread pollingThread;
	int pollType;
	/**
	 * One instance stands in for every null cell in every table.
	 */
	static final SnmpVarBind emptyBind = new SnmpVarBind();

}
