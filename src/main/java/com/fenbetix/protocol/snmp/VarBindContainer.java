package com.fenbetix.protocol.snmp;

import java.io.Serializable;

public abstract class VarBindContainer implements Serializable
{
	SnmpVarBindList varBindList;

	VarBindContainer()
	{
		this.varBindList = new SnmpVarBindList();
	}

	/**
	 * The copy holds new SnmpVarBind objects built from the old ones, in the same order; an empty
	 * source gets the default capacity of 3.
	 */
	VarBindContainer(VarBindContainer oldInstance)
	{
		int varcount = oldInstance.varBindList.size();
		this.varBindList = new SnmpVarBindList(varcount);
		for (int i = 0; i < varcount; i++)
		{
			varBindList.add(new SnmpVarBind(oldInstance.varBindList.get(i)));
		}
	}

	public int getVarBindCount()
	{
		return varBindList.size();
	}

	/**Gets the <tt>SnmpVarBind</tt> object at the last position of the
	 * <tt>SnmpVarBind</tt> list. If there is no any <tt>SnmpVarBind</tt>
	 * object, null will be returned.
	 * @return the last <tt>SnmpVarBind</tt> object in the <tt>SnmpVarBind</tt>
	 * part, or null if no any <tt>SnmpVarBind</tt> exists.
	 */
	public SnmpVarBind getLastVarBind()
	{
		if (varBindList.size() == 0)
			return null;
		return varBindList.get(varBindList.size() - 1);

	}

	/**Gets the <tt>SnmpVarBind</tt> object at the first position of the
	 * <tt>SnmpVarBind</tt> list. If there is no any <tt>SnmpVarBind</tt>
	 * object, null will be returned.
	 * @return the first <tt>SnmpVarBind</tt> object in the <tt>SnmpVarBind</tt>
	 * list, or null if no any <tt>SnmpVarBind</tt> exists.
	 */
	public SnmpVarBind getFirstVarBind()
	{
		if (varBindList.size() == 0)
			return null;
		return varBindList.get(0);

	}

	/**Removes all variable bindings in this instance.
	 */
	public void removeAllVarBinds()
	{
		varBindList.clear();
	}

	public void removeAllVarBinds(int fromIndex)
	{
		// fromIndex must be an existing index, so at least one binding is removed; 0 removes them all.
		checkIndex(fromIndex);
		varBindList.clear(fromIndex);

	}

	/**Removes the <tt>SnmpVarBind</tt> object at the specific position.
	 * @param index the specific position.
	 * @return the removed <tt>SnmpVarBind</tt> object.
	 * @exception IndexOutOfBoundsException if the index specified is out of range.
	 */
	public SnmpVarBind removeVarBind(int index)
	{
		checkIndex(index);
		return varBindList.remove(index);
	}

	/**Gets the <tt>SnmpVarBind</tt> at the specific position of the <tt>SnmpVarBind</tt> list.
	 * If specific position is equal to or greater than the size of the <tt>SnmpVarBind</tt> list,
	 * an exception will occur.
	 * @param index the specific position.
	 * @return SnmpVarBind
	 * @exception IndexOutOfBoundsException if the position of <tt>SnmpVarBind</tt> object
	 * to be retrieved is out of range.
	 */
	public SnmpVarBind getVarBind(int index)
	{
		checkIndex(index);
		return varBindList.get(index);
	}

	private void checkIndex(int index)
	{
		if (index >= varBindList.size() || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + varBindList.size());
		}
	}

	/**Gets the <tt>SnmpVarBind</tt> list in array of <tt>SnmpVarBind</tt>.
	 * @return array of <tt>SnmpVarBind</tt>, not <tt>null</tt>.
	 */
	public SnmpVarBind[] getVarBinds()
	{
		return varBindList.toArray();
	}

	/**Appends a <tt>SnmpVarBind</tt> object to the end of the <tt>SnmpVarBind</tt> list.
	 * @param vb = a <tt>SnmpVarBind</tt> object to be appended.
	 */
	public void addVarBind(SnmpVarBind vb)
	{
		// Null bindings are silently ignored here, but addVarBinds appends null array elements as
		// they are.
		if (vb == null)
			return;
		varBindList.add(vb);
	}

	/**Appends specific <tt>SnmpVarBind</tt> objects to the end of the <tt>SnmpVarBind</tt> list.
	 * @param vbs - an array of <tt>SnmpVarBind</tt> objects to be appended.
	 */
	public void addVarBinds(SnmpVarBind[] vbs)
	{
		if (vbs == null)
			return;
		for (int i = 0; i < vbs.length; i++)
		{
			varBindList.add(vbs[i]);
		}
	}

	/**Appends specific <tt>SnmpVarBind</tt> objects to the end of the <tt>SnmpVarBind</tt> list.
	 * @param vbs - an instance of <tt>SnmpVarBindList</tt> object.
	 */
	public void addVarBinds(SnmpVarBindList vbs)
	{
		if (vbs == null)
			return;
		for (int i = 0; i < vbs.size(); i++)
		{
			varBindList.add(vbs.get(i));
		}
	}

	/**Resets the variable binding list of this <tt>SnmpPdu</tt> with specified variable bindings.
	 * @param vbs an array of <tt>SnmpVarBind</tt> objects.
	 */
	public void setVarBinds(SnmpVarBind[] vbs)
	{
		// The list is cleared before the null check, so a null argument leaves it empty.
		varBindList.clear();
		if (vbs == null)
			return;
		for (int i = 0; i < vbs.length; i++)
		{
			varBindList.add(vbs[i]);
		}
	}

	/**Resets the variable binding list of this <tt>SnmpPdu</tt> with specified variable bindings.
	 * @param vbs an <tt>SnmpVarBindList</tt> of variable bindings.
	 */
	public void setVarBinds(SnmpVarBindList vbs)
	{
		if (vbs == null)
		{
			varBindList.clear();
			return;
		}
		// The snapshot is taken before clearing, so passing this container's own list keeps its
		// contents.
		setVarBinds(vbs.toArray());
	}
       public static int flag;
}
