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
		pollType = -1;
	}

	public SnmpTableModel(String s)
	{
		_columns = new Vector();
		_columnNames = new Vector();
		_columnOIDs = new Vector();
		_columnDataTypes = new Vector();
		_isToTranslateValue = false;
		pollType = -1;
		_tableName = s;
	}

	public void setTableName(String s)
	{
		_tableName = s;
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
	 * Storage is column-major: row i is element i of every column list. An out-of-range i throws.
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

	public SnmpVarBind[] getColumn(int i)
	{
		return ((SnmpVarBindList)_columns.get(i)).toArray();
	}

	/**
	 * The first row fixes the column count at binds.length; later rows need at least that many
	 * entries.
	 */
	public void addRow(SnmpVarBind binds[])
        {
          int j = binds.length;
          int flag=VarBindContainer.flag;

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
              // A null cell holds the shared emptyBind, so all columns stay the same length.
              if(binds[i] == null)
                list.add(emptyBind);
              else
                list.add(binds[i]);
            }
          }

        }

	/**
	 * i is the row and j the column. Octet-string values are rendered by the column's declared
	 * data type.
	 */
	public Object getValueAt(int i, int j)
	{
		SnmpVarBind bind = ((SnmpVarBindList)_columns.get(j)).get(i);
		Object value = null;
		if(bind.getValue().getType() == 4)
		{
			String s = getColumnDataType(j);
			if(s.equals("DisplayString"))
				value = StrUtil.byteToString(ByteUtils.updateNonDisplayable(((SnmpOctetString)bind.getValue()).getValue(), true));
			else
			if(s.equals("Opaque"))
				value = ((SnmpOpaque)bind.getValue()).toHexString();
			else
			if(s.equals("DateAndTime"))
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
		// Translation runs before the value map, so map keys must match the translated text.
		if(_isToTranslateValue)
			value = MibUtil.translateValue(bind.getName().toString(), (String)value);
		if(valueMap != null)
		{
			// The key is the column index, "!#", then the shown text: column 2 with "1" gives
			// "2!#1". setValueMap builds keys the same way.
			Object mapped = valueMap.get((new StringBuffer()).append("").append(j).append("!#").append(value).toString());
			if(mapped != null)
				value = mapped;
		}
		return value;
	}

	/**
	 * obj must be an SnmpDataType. Only the one changed cell is reported to listeners.
	 */
	public void setValueAt(Object obj, int i, int j)
	{
		((SnmpVarBindList)_columns.get(j)).get(i).setValue((SnmpDataType)obj);
		fireTableChanged(new TableModelEvent(this, i, i, j));
	}

	public void setTranslateValue(boolean flag)
	{
		_isToTranslateValue = flag;
	}

	public void setValueMap(int i, String s, String s1)
	{
		if(valueMap == null)
			valueMap = new Hashtable();
		valueMap.put((new StringBuffer()).append("").append(i).append("!#").append(s).toString(), s1);
	}

	public SnmpVarBind get(int i, int j)
	{
		return ((SnmpVarBindList)_columns.get(j)).get(i);
	}

	/**
	 * The row count comes from column 0, which depends on addRow keeping all columns the same
	 * length.
	 */
	public int getRowCount()
	{
		if(_columns.size() > 0)
			return ((SnmpVarBindList)_columns.get(0)).size();
		else
			return 0;
	}

	public int getColumnCount()
	{
		return _columns.size();
	}

	public String getColumnName(int i)
	{
		return (String)_columnNames.get(i);
	}

	void addColumnName(String s)
	{
		_columnNames.add(s);
	}

	public String getColumnOID(int i)
	{
		return (String)_columnOIDs.get(i);
	}

	void addColumnOID(String s)
	{
		_columnOIDs.add(s);
	}

	void addColumnDataType(String s)
	{
		_columnDataTypes.add(s);
	}

	public String getColumnDataType(int i)
	{
		return (String)_columnDataTypes.get(i);
	}

	public void setColumnDataType(int i, String s)
	{
		_columnDataTypes.set(i, s);
	}

	public long getPollingInterval()
	{
		return pollingInterval;
	}

	/**
	 * Any earlier refresh thread is interrupted before the new one starts.
	 */
	public void startPolling(long l)
	{
		pollingInterval = l;
		if(pollingThread != null)
			stopPolling();
		session.closed = true;
		pollingThread = new TableRefreshThread(this, session, _tableName, l, pollType);
		pollingThread.start();
	}

	public void stopPolling()
	{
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

	/**
	 * Object.notify needs the monitor held, and it wakes the thread only if it is waiting on its
	 * own monitor.
	 */
	public void refreshNow()
	{
		if(pollingThread != null)
		{
			synchronized(pollingThread)
			{
				pollingThread.notify();
			}
		}
	}

	/**
	 * After this the next addRow sets a new column count.
	 */
	public void removeAll()
	{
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
	 * One shared instance, so a setValueAt on any empty cell changes every empty cell.
	 */
	static final SnmpVarBind emptyBind = new SnmpVarBind();

}
