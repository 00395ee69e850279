package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpOID;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Hashtable;

/**
* MibRegistry loads MIBs and builds indexes for fast searches of MIB nodes.
*/
public class MibRegistry implements TraverseListener
{
	/**
	 * Parser of the first MIB registered; its root is what getRoot returns, and later MIBs attach
	 * their subtrees to it.
	 */
	static MibParser loader; 
	
	/**
	 * All indexes are static, so every registry instance fills the same shared maps.
	 */
	private static OidTable oidIndex = new OidTable(); 
	private static OidTable tableNodeIndex = new OidTable();
	private static Hashtable instanceOidIndex = new Hashtable();
    private static Hashtable nameToOid = new Hashtable();
    private static Hashtable otherNodeIndex = new Hashtable();
    private static HashSet scalarNames = new HashSet();
    
    // The first MIB becomes the registry's parser; later ones attach their subtree to it.
    private MibRegistry(MibParser mib)
    {
        // A skipped file's parser has no tree and is not registered.
        if (mib.getRoot() == null)
        {
            return;
        }
		if(loader == null)
		{	
        	loader = mib;
        	if(ControlFlags.branchFlag == 0)
        	{
         		MibTreeNode root = (MibTreeNode)mib.getRoot().getRoot();
                CTreeNode.traverse(root, this);
                return;
        	}
		}

        MibTreeNode other = null;
        // Only the root's grandchild is attached; a MIB without two levels below its root attaches
        // nothing but is still indexed below.
        if(mib.getRoot().getFirstChild() != null && mib.getRoot().getFirstChild().getFirstChild() != null )
        {
			other = (MibTreeNode)mib.getRoot().getFirstChild().getFirstChild();
			loader.addOtherSubTree(other);
		}
        MibTreeNode root = (MibTreeNode)mib.getRoot().getRoot();
        CTreeNode.traverse(root, this);
    }
    
    private static void clearIndexes()
    {
        oidIndex.clear();
        tableNodeIndex.clear();
        instanceOidIndex.clear();
        nameToOid.clear();
        otherNodeIndex.clear(); 
        scalarNames.clear();
    }

	/**
	* Load a list of MIBs and return a MibParser
	* which can be used to lookup MibTreeNode objects.
	* The subtrees of the following MIBs are added to the first one.
	*
	* @param mibFileNames array of MIB file names
	* @param verifyHash	passed on to MibParser.loadMib
	* @throws IOException	
	* @throws MibParseException
	* @return the MibParser of the first MIB
	*/
	public static MibParser loadMibs(String[] mibFileNames, boolean verifyHash)
		throws IOException, MibParseException
	{
		MibParser mib = MibParser.loadMib(mibFileNames[0], verifyHash);
        int len = mibFileNames.length;
        MibTreeNode other = null;
        // Index 0 is already loaded above; each later MIB's subtree is grafted onto the first
        // parser before indexing.
        int i = 1;
        boolean skipCheck = ControlFlags.branchFlag != 0;
        while(skipCheck || i < len)
        {
			skipCheck = false;
			MibParser next = MibParser.loadMib(mibFileNames[i], verifyHash);
			if(next.getRoot().getFirstChild() != null && next.getRoot().getFirstChild().getFirstChild() != null )
			{
				other = (MibTreeNode)next.getRoot().getFirstChild().getFirstChild() ;
				mib.addOtherSubTree(other);	
			}
			i++;
		}

		new MibRegistry(mib);
		return mib;
	}
	
	/**
	* Load a MIB and return a MibParser 
	* which can be used to lookup MibTreeNode objects.
	*
	* @param mibFileName MIB file name
	* @param strict	passed on to MibParser.loadMib
	* @throws IOException	
	* @throws MibParseException
	* @return    a MibParser object
	*/
	public static MibParser loadMib( String mibFileName, boolean strict)
		throws IOException, MibParseException
	{
		MibParser mib = MibParser.loadMib(mibFileName, strict);
		new MibRegistry(mib);
		return mib;  
	}
	
	
	/**
	 * Create a MibParser which can be used to lookup MibTreeNode objects in 
	 * the MIB.
     *
     * @param mibInput Reader for MIB input
     * @param fileName identifies the MIB 
	 * @return    a MibParser object
	 */
	public static MibParser loadMib(Reader mibInput, String fileName) throws IOException, MibParseException
	{
		MibParser mib =  MibParser.loadMib(mibInput, fileName);
		new MibRegistry(mib);
		return mib;
	}
	
	/**
	 * Unload one mib loaded
     * @param fileName identifies the MIB 
	 */
	public static void unloadMib(String fileName) 
	{
		MibParser.unloadMib(fileName);
	}

	/**
	 * Unload all mibs, clear the indexes and forget the loader, so the next MIB starts a new tree
	 */
	public static void unloadAllMibs() 
	{
		MibParser.unloadAllMibs();
		clearIndexes();
		loader = null;
	}
		
	/**
	 * Visitor callback in traversal
	 * @param node visited node
	 */
	public void handleNode(CTreeNode node)
	{
		// With flag 0 a table or scalar node is indexed only in its own category; otherwise it
		// also goes to the other-node index.
		int flag = ControlFlags.branchFlag;
		MibTreeNode n = (MibTreeNode)node;
		if(n.isTableNode())
		{
			putTableNode(n);
			if(flag == 0){return;}
		}
		if(n.isScalarNode())
		{
			putScalarNode(n);
			if(flag == 0){return;}
		}
		putOtherNode(n);
	}
	
	/**
	 * Add a table node
	 */
	private void putTableNode(MibTreeNode n)
	{
		SnmpOID oid = n.getOID();
		// Names are uppercased here and on every lookup, so name searches ignore case.
		String key = n.getName().toString().toUpperCase();
		
		tableNodeIndex.put(key, n);
		oidIndex.put(oid, n);
		nameToOid.put(key, oid);
	}
	
	/**
	 * Add a scalar node
	 */
	private void putScalarNode(MibTreeNode n)
	{
		SnmpOID oid = n.getOID();
		// Copied before the append below, so otherNodeIndex keeps the object OID while
		// instanceOidIndex gets the instance form.
		otherNodeIndex.put(new SnmpOID(oid), n);
		// A scalar's instance OID is its object OID plus ".0", e.g. 1.3.6.1.2.1.1.3 becomes
		// 1.3.6.1.2.1.1.3.0, and nameToOid maps the scalar name to that form.
		if(!oid.endsWith("0"))
			oid.append(".0");
		instanceOidIndex.put(oid, n);
		
		String key = n.getName().toString().toUpperCase();
		scalarNames.add(key);
		nameToOid.put(key, oid);
	}
	
	/**
	 * Add a node that is neither a table node nor a scalar node,
	 * e.g. row entries and columns in tables
	 */
	private void putOtherNode(MibTreeNode n)
	{
		SnmpOID oid = n.getOID();
		nameToOid.put(n.getName().toString().toUpperCase(), oid);
		otherNodeIndex.put(oid, n);	
	}
	
	/**
	 * check if a variable is a scalar variable
	 * e.g., sysName, sysUpTime
	 */
	public static boolean isScalarNode(String name)
	{
		name = name.toUpperCase();
		return scalarNames.contains(name);
	}
	
	/**
	 * Lookup the object OID of a variable name like "sysUptime" or "system".
	 * @param name variable name.
	 * @return Object OID or null if the variable is not found.
	 */
	public static SnmpOID lookupOID(String name)
	{
		// A copy is returned because SnmpOID can be changed in place with append, which would
		// corrupt the index.
		SnmpOID ret = (SnmpOID)nameToOid.get(name.toString().toUpperCase());
		if(ret != null)
		{
			return new SnmpOID(ret);	
		}
		return ret;
	}
	
	/**
	 * Lookup a varibale by object name like "system"
     * @param name Object name.
	 * @return MibTreeNode object or null if the variable is
	 *   not found.
	 */
	public static MibTreeNode lookupTableNode(String name)
	{
		name = name.toUpperCase();
		return (MibTreeNode)tableNodeIndex.get(name);
	}
	
	/**
	 * Lookup a varibale by name like "sysUptime.0"
     * @param fullName Fully Qualified Object Name.
	 * @return MibTreeNode object or null if the variable is
	 *   not found.
	 */
	public static MibTreeNode get(String fullName)
	{
		return get(new SnmpOID(fullName));
	}
	
	/**
	 * Lookup a varibale by OID like "1.3.6.1.2.1.1.3.0"
     * @param oid OID.
	 * @return MibTreeNode object or null if the variable is
	 *   not found.
	 */
	public static MibTreeNode get(SnmpOID oid)
	{
		// Scalar instances are tried first; a miss falls through to the object index.
		if(oid.endsWith(".0"))
		{
			MibTreeNode result = (MibTreeNode)instanceOidIndex.get(oid);
			if(result != null)
			{
				return result;
			}
		}
		MibTreeNode node = (MibTreeNode)oidIndex.get(oid);
		if(node == null)
		{
			return null;
		}
		
		// The node found may be shorter than the key, so OID lengths decide whether it is the node
		// itself, its first child, or a deeper descendant.
		int dotsInOid = node.getOID().getLength();
		int dotsInKey = oid.getLength();
		if(dotsInOid == dotsInKey)
		{
			return node;
		}
		else if(dotsInOid == dotsInKey - 1)
		{
			// One extra arc resolves only when it is ".1", which maps to the first child.
			if(oid.endsWith(".1")) 
			{
				return (MibTreeNode)node.getFirstChild();
			}
			else
			{
				return null;
			}
		}
		else // deeper descendant of the indexed node
		{
			return node.findGrandchildNode(oid);
		}
	}
	
	/**
	 * @return the root node of MIB Tree. 
	 */
	public static MibTreeNode getRoot()
	{
		if(loader == null)
			return null;
		return loader.getRoot();
	}
	
	/**
	 * search other subtree for a non standard OID
	 * @param oid OID to look up
	 */
	public static MibTreeNode searchOther(SnmpOID oid)
	{
		return (MibTreeNode)otherNodeIndex.get(oid);	
	}

}
